/*
 * Reads an entire UTF-8 stream into one string, and closes resources while ignoring close
 * failures.
 */
package net.dalnovan.commons.util;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import net.dalnovan.commons.session.LoginException;

public class InputOutputImpl implements InputOutput {
    /**
     * readLine strips line terminators, so lines are joined with no separator. On any failure the
     * input stream is closed and the error is wrapped in a LoginException with code 0.
     */
    @Override
    public String readResponse(InputStream io) throws LoginException {
        StringBuilder responseBuilder = new StringBuilder();
        try{
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(io, "UTF-8"));
            String line = "";
            while((line = bufferedReader.readLine()) != null){
                responseBuilder.append(line);
            }
            close(bufferedReader);
            close(io);
        }catch (Exception er){
            close(io);
            throw new LoginException(0, "Error reading internal error!", er);
        }

        return responseBuilder.toString();
    }

    /**
     * A null argument is ignored, and any exception thrown by close is swallowed.
     */
    @Override
    public void close(AutoCloseable close) {
        try{
            if (close != null) {
                close.close();
            }
        }catch (Exception er){
        }
    }
}
