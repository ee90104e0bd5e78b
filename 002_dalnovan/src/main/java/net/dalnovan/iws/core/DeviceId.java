/*
 * Builds a per-machine identifier from a platform-specific source and formats it as four
 * dash-separated groups. getId picks a reader by operating system, Base64-encodes the raw text,
 * pads or truncates it to 20 characters, and caches the result for the life of the JVM. Each
 * reader runs an external command and appends its output to a fixed tag. On a caught failure the
 * reader returns just the tag.
 */
package net.dalnovan.iws.core;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import net.dalnovan.client.os.OSValidator;

import okhttp3.internal.Util;

import org.apache.commons.codec.binary.Base64;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class DeviceId {

    private static final Logger logger = LogManager.getLogger (DeviceId.class);

    private DeviceId() {
    }

    /**
     * Set once, under the class lock, by getId and never cleared.
     */
    private static String cachedId;

    /**
     * Synchronized so that concurrent first calls run the external command only once.
     */
    public static synchronized String getId() {
        if ( cachedId == null ) {
            String id = "";
            if ( OSValidator.isMac () ) {
                id = readMacSerial ();
            } else if ( OSValidator.isWindows () ) {
                id = readWindowsSerial ();
            } else if ( OSValidator.isUnix () ) {
                id = readLinuxUser ();
            } else {
                logger.warn ("[WARN] DeviceId is not supported on this platform");
            }

            final String base64Device = Base64.encodeBase64String (id.getBytes (StandardCharsets.UTF_8));
            // Pad to at least 20 characters so the id can be split into its four groups
            final StringBuilder userBuilder = new StringBuilder (base64Device);
            while ( userBuilder.length () < 20 ) {
                userBuilder.append ('0');
            }

            final String base64MachineUser = userBuilder.toString ();
            // The groups are 7, 4, 4 and 5 characters long. For example, an 8-byte raw id encodes
            // to 12 Base64 characters, gets 8 zeros appended and is split at 7, 11 and 15; any
            // characters past the 20th are dropped.
            cachedId = String.format ("%s-%s-%s-%s", base64MachineUser.substring (0, 7), base64MachineUser.substring (7, 11),
                    base64MachineUser.substring (11, 15), base64MachineUser.substring (15, 20));
        }
        return cachedId;
    }

    @SuppressFBWarnings("DM_DEFAULT_ENCODING")
    private static String readMacSerial() {
        String id = "JavaFx";
        Process p = null;
        BufferedReader serialIn = null;
        try {

            // Runs the pipeline through bash so the shell handles the pipes; stderr is merged into
            // stdout, so any error text is appended as well.
            final String[] cmd = { "bash", "-c", "ioreg -l | grep IOPlatformSerialNumber | awk '/IOPlatformSerialNumber/ { print $4;}'" };
            final ProcessBuilder pb = new ProcessBuilder (cmd);
            pb.redirectErrorStream (true);
            p = pb.start ();
            serialIn = new BufferedReader (new InputStreamReader (p.getInputStream ()));

            final StringBuilder serialOut = new StringBuilder ();
            String currentLine;
            while ( (currentLine = serialIn.readLine ()) != null ) {
                serialOut.append (currentLine);
            }

            // All output lines are joined without separators and appended to the fixed prefix.
            id += serialOut;
        } catch ( Exception e ) {
            logger.error ("Unable to get device id", e);
        } finally {
            if ( serialIn != null ) {
                Util.closeQuietly (serialIn);
            }
            if ( p != null ) {
                Util.closeQuietly (p.getOutputStream ());
                Util.closeQuietly (p.getInputStream ());
                Util.closeQuietly (p.getErrorStream ());
            }
        }

        return id;
    }

    private static String readLinuxUser() {
        String id = "Linux";
        Process p = null;
        BufferedReader stdInput = null;
        try {
            // Uses the current user name rather than hardware data, so two users on one Linux
            // machine get different ids.
            p = Runtime.getRuntime ().exec ("whoami");
            stdInput = new BufferedReader (new InputStreamReader (p.getInputStream ()));
            final StringBuilder whoOut = new StringBuilder ();
            String currentLine;
            while ( (currentLine = stdInput.readLine ()) != null ) {
                whoOut.append (currentLine);
            }

            id += whoOut;
        } catch ( Exception e ) {
            logger.error ("Unable to get linux id", e);
        } finally {
            if ( stdInput != null ) {
                Util.closeQuietly (stdInput);
            }
            if ( p != null ) {
                Util.closeQuietly (p.getOutputStream ());
                Util.closeQuietly (p.getInputStream ());
                Util.closeQuietly (p.getErrorStream ());
            }
        }

        return id;
    }

    @SuppressFBWarnings("DM_DEFAULT_ENCODING")
    private static String readWindowsSerial() {
        String id = "JavaFX";
        BufferedReader stdInput;
        try {
            // Unlike the other readers, this one catches only IOException; the 'SerialNumber : '
            // label in the output is rewritten before being appended.
            final Process p = Runtime.getRuntime ().exec ("powershell \"Get-CimInstance win32_baseboard | format-list SerialNumber\"");
            stdInput = new BufferedReader (new InputStreamReader (p.getInputStream ()));
            final StringBuilder serialOut = new StringBuilder ();
            String currentLine;
            while ( (currentLine = stdInput.readLine ()) != null ) {
                serialOut.append (currentLine);
            }
            final String serialOutStr = serialOut.toString ();
            id += serialOutStr.replace ("SerialNumber : ", "SerialNumber              ");

            stdInput.close ();
        } catch ( IOException e ) {
            logger.error ("Unable to get device id", e);
        }

        return id;
    }

}
