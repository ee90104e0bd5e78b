/*
 * Performs one FTPS upload or download, connecting and logging in before the transfer and
 * disconnecting in finally whatever the outcome. Each transfer attaches a copy-stream listener
 * that turns byte counts into FileProgress updates, and data moves in binary mode. interrupt can
 * be called from another thread: it aborts the transfer and sets mAborted. After that, any later
 * transfer on this instance returns false at once.
 */
package net.dalnovan.commons.ftp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import net.dalnovan.commons.data.IncidentFile;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClientConfig;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.ftp.FTPSClient;

public class FtpsClient {

    private static final Log LOG = LogFactory.getLog(FtpsClient.class);

    private static final String TEMP_EXT = ".tmp";

    private final FTPSClient mClient;
    private final URL mUrl;
    private final String mPassword;
    /**
     * Once set it is never reset, which is why FtpClientImpl creates a new instance for each
     * transfer.
     */
    private boolean mAborted;

    public FtpsClient(FTPSClient client, URL url, String password) {
        mClient = client;
        mUrl = url;
        mPassword = password;
    }

    public boolean sendFile(File file, IncidentFile incidentFile, FileProgress fileProgress) {
        if (mAborted) {
            return false;
        }

        boolean success = false;

        InputStream inputStream = null;
        try {

            connect();

            mClient.setCopyStreamListener(new FtpCopyStreamShareImpl(file, incidentFile, fileProgress));
            inputStream = new FileInputStream(file);
            // The remote name is the local file's name, the same value FtpClientManager puts into
            // the share request.
            success = mClient.storeFile(file.getName(), inputStream);

        } catch (Exception er) {
            // Any exception, including a refused connection or failed login, leads to false after
            // cleanup.
            LOG.error("FtpClientImpl - Failed to send file", er);
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException er) {
                // Ignore
            }

            disconnect();
        }

        return success;
    }

    public boolean retrieveFile(IncidentFile incidentFile, File destination, FileProgress fileProgress) {

        if (mAborted) {
            return false;
        }

        boolean success = false;
        OutputStream outputStream = null;

        // Download into a temporary file first, then move it over the destination
        File tempFile = new File(destination.getParent() + "//" + incidentFile.getIdentifier() + TEMP_EXT);

        try {

            connect();

            mClient.setCopyStreamListener(new FtpCopyStreamRetrieveImpl(incidentFile, fileProgress));
            outputStream = new FileOutputStream(tempFile);
            // The remote name is the incident file identifier, which FtpClientManager sent as the
            // download destination.
            success = mClient.retrieveFile(incidentFile.getIdentifier(), outputStream);

        } catch (IOException er) {
            // Only IOException is caught here; other exceptions propagate after the finally block
            // runs.
            LOG.error("FtpClient failed to download file!", er);
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException er) {
                // Ignore
            }

            disconnect();

            // The temporary file is moved over the destination only after a successful transfer.
            // Any existing destination is deleted first, and a failed rename turns the result into
            // false.
            if (success) {
                if (destination.exists() && destination.delete() && LOG.isInfoEnabled()) {
                    LOG.info("destination file already exists. Removing for new file");
                }
                success = tempFile.renameTo(destination);
            }
        }

        return success;
    }

    public void interrupt() {
        mAborted = true;
        try {
            mClient.abort();
        } catch (IOException er) {
            // do nothing
        }
        // Make sure client disconnects until a new operation is called. Calling disconnect()
        // on a already disconnected client has no effect
        disconnect();
    }

    private FTPSClient connect() throws IOException {

        FTPClientConfig ftpClientConfig = new FTPClientConfig("UNIX");

        mClient.configure(ftpClientConfig);

        // A URL without an explicit port uses the client's default port.
        mClient.connect(mUrl.getHost(), mUrl.getPort() != -1 ? mUrl.getPort() : mClient.getDefaultPort());

        int reply = mClient.getReplyCode();

        if (!FTPReply.isPositiveCompletion(reply)) {
            throw new IOException("FTP server refused connection");
        }


        // PBSZ 0 and PROT P ask for a protected data channel, so the file data is encrypted as
        // well as the control connection.
        mClient.execPBSZ(0);
        mClient.execPROT("P");


        // The username is the user-info part of the URL; the password is the one stored at
        // registration.
        if (!mClient.login(mUrl.getUserInfo(), mPassword)) {
            throw new IOException("Unable to login with provided username and password");
        }

        mClient.enterLocalPassiveMode();


        mClient.setFileType(FTP.BINARY_FILE_TYPE);
        return mClient;
    }


    /**
     * Errors from logout and disconnect are ignored, so cleanup goes on even when the connection
     * is already closed or was never opened.
     */
    private void disconnect() {
        try {
            mClient.logout();
        } catch (IOException er) {
        }
        try {
            mClient.disconnect();
        } catch (IOException er) {
        }
    }

}
