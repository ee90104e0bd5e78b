/*
 * Wraps an Apache Commons Net FTPSClient to upload or download one file per call, connecting fresh
 * for each transfer and always disconnecting in a finally block. Each connection uses a UNIX
 * config, the URL's host and port (or the client default), PBSZ 0 and PROT P, login with the URL's
 * user info and the stored password, passive mode and binary type. interrupt may be called from
 * another thread; it sets a volatile abort flag that is never cleared, so every later transfer
 * returns false at once. Downloads write to a temp file beside the destination and are renamed
 * only on success.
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
import org.apache.commons.net.ftp.FTPClient;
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
     * Volatile because interrupt sets it from another thread while a transfer reads it.
     */
    private volatile boolean mAborted;
    /**
     * Non-null only during an upload; interrupt closes it to break storeFile, and sendFile uses it
     * as a busy guard.
     */
    private InputStream mInputStream;

    public FtpsClient(FTPSClient client, URL url, String password) {
        mClient = client;
        mUrl = url;
        mPassword = password;
    }

    public boolean sendFile(File file, IncidentFile incidentFile, FileProgress fileProgress) {
        if (mInputStream != null) {
            throw new IllegalStateException("You can't upload a file while already uploading");
        }

        if (mAborted) {
            return false;
        }

        boolean flag = false;
        try {
            connect();

            // The listener receives progress callbacks while storeFile copies the stream.
            mClient.setCopyStreamListener(new FtpCopyStreamShareImpl(file, incidentFile, fileProgress));
            mInputStream = new FileInputStream(file);
            // The remote name is the bare local file name, with no directory.
            flag = mClient.storeFile(file.getName(), mInputStream);

        } catch (Exception er) {
            // Exceptions are expected once interrupt has closed the stream, so they are logged
            // only when not aborted.
            if (!mAborted) {
                LOG.error("FtpClientImpl - Failed to send file", er);
            }
        } finally {
            try {
                if (mInputStream != null) {
                    mInputStream.close();
                    // Reset to null so a later sendFile passes the busy guard.
                    mInputStream = null;
                }
            } catch (IOException ignore) {
            }
            disconnect();
        }
        return flag;
    }

    public boolean retrieveFile(IncidentFile incidentFile, File destinationFile, FileProgress fileProgress) {
        if (mAborted) {
            return false;
        }

        boolean flag = false;
        OutputStream out = null;
        // For a destination in /data/in and identifier abc, the temp file is /data/in//abc.tmp.
        File tempFile = new File(
            destinationFile.getParent() + "//" + incidentFile.getIdentifier() + TEMP_EXT);
        try {
            connect();
            mClient.setCopyStreamListener(new FtpCopyStreamRetrieveImpl(incidentFile, fileProgress));
            out = new FileOutputStream(tempFile);
            // A transfer that completes after the abort flag was set still counts as failed, so
            // the temp file is not renamed.
            flag = mClient.retrieveFile(incidentFile.getIdentifier(), out) && !mAborted;
        } catch (Exception er) {
            // An interrupt disconnects the client under the transfer, which can also end in a
            // runtime exception; it fails the download like an I/O error.
            LOG.error("FtpClient failed to download file!", er);
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException ignore) {
            }
            disconnect();
            // An existing destination is deleted first because File.renameTo may fail when the
            // target exists. The rename result becomes the return value.
            if (flag) {
                if (destinationFile.exists()) {
                    if (destinationFile.delete()) {
                        if (LOG.isInfoEnabled()) {
                            LOG.info("destination file already exists. Removing for new file");
                        }
                    }
                }
                flag = tempFile.renameTo(destinationFile);
            }
        }

        return flag;
    }

    public void interrupt() {
        // The flag is set before the stream is closed, so the failing transfer sees it and skips
        // its error log.
        mAborted = true;
        if(mInputStream != null) {
            try {
                mInputStream.close();
            } catch (IOException e) {
                LOG.error("Error closing stream", e);
            }
        }
        try {
            mClient.abort();
        } catch (Exception ignore) {
        }
        disconnect();
    }

    private FTPSClient connect() throws IOException {
        FTPClientConfig ftpClientConfig = new FTPClientConfig("UNIX");
        mClient.configure(ftpClientConfig);

        // connect
        mClient.connect(mUrl.getHost(), mUrl.getPort() != -1 ? mUrl.getPort() : mClient.getDefaultPort());
        // Any non-2xx reply to the connect becomes an IOException, which the transfer methods
        // catch as a failed transfer.
        int reply = mClient.getReplyCode();
        if (!FTPReply.isPositiveCompletion(reply)) {
            throw new IOException("FTP server refused connection");
        }

        // So we start with an empty buffer for the channel protection level
        mClient.execPBSZ(0);
        // Set the channel protection level, we want it protected.
        mClient.execPROT("P");

        if (!mClient.login(mUrl.getUserInfo(), mPassword)) {
            throw new IOException("Unable to login with provided username and password");
        }

        // Passive mode makes the client open the data connections.
        mClient.enterLocalPassiveMode();
        mClient.setFileType(FTPClient.BINARY_FILE_TYPE);

        return mClient;
    }

    /**
     * Logout fails if login never happened. Each step ignores its own exception so disconnect is
     * always attempted; when interrupt and a transfer disconnect at once, FTPSClient can also throw
     * a runtime exception, which must not escape the transfer either.
     */
    private void disconnect() {
        try {
            mClient.logout();
        } catch (Exception ignore) {
        }
        try {
            mClient.disconnect();
        } catch (Exception ignore) {
        }
    }
}
