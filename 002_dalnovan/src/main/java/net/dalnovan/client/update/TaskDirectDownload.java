/*
 * Downloads a chosen update candidate over HTTPS on whatever thread runs it, streaming bytes into
 * a temporary ".unconfirmed" file while hashing them and reporting whole-percent progress.
 * Interrupting that thread stops the copy and reports cancellation. Once the streams are closed,
 * the temporary file is renamed to a free final name and its hex digest is compared with the
 * candidate's hash. A match reports success with the final path; a mismatch deletes the file and
 * reports a validation failure. Each result goes through the optional listener, and unexpected
 * exceptions become FAILED_GENERIC.
 */
package net.dalnovan.client.update;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Paths;
import java.security.MessageDigest;

import javax.net.ssl.HttpsURLConnection;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Responsible for downloading the actual update itself once the user has selected and accepted.
 *
 */
class TaskDirectDownload implements Runnable {
    private static final Logger LOG = LoggerFactory.getLogger(TaskDirectDownload.class);
    private final UpdateCandidate mUpdateCandidate;
    /**
     * May be null; every send helper checks before calling it.
     */
    private final DownloadUpdateListener mListener;
    private final UpdateProperties mUpdateProperties;

    /**
     * Constructs a Direct Download of the communicated update.
     *
     * @param updateProperties properties defining the client
     * @param updateCandidate Selected candidate to download directly.
     * @param listener listener to relay status to a client implementation.
     */
    @SuppressWarnings("cyclomaticcomplexity")
    public TaskDirectDownload(UpdateProperties updateProperties, UpdateCandidate updateCandidate, DownloadUpdateListener listener) {
        mUpdateCandidate = updateCandidate;
        mListener = listener;
        mUpdateProperties = updateProperties;
    }

    @SuppressWarnings("checkstyle:IllegalCatch")
    @Override
    public void run() {
        String downloadLink = null;

        if (mUpdateCandidate != null) {
            downloadLink = mUpdateCandidate.getDirectDownloadLink();
        }
        // A download needs a link, a save location and at least one "/" in the link, because the
        // file name is taken from after the last slash; otherwise the else branch reports
        // FAILED_NO_BUILD.
        if (downloadLink != null && mUpdateProperties.getUpdateDownloadLocation() != null && StringUtils.contains(downloadLink, "/")) {
            final int bufSize = 1024;

            InputStream in = null;
            FileOutputStream out = null;

            try {
                // If the candidate has no hash type, this call throws a NullPointerException,
                // which the generic catch turns into FAILED_GENERIC.
                MessageDigest md = mUpdateCandidate.getHashType().getMessageDigest();

                int index = downloadLink.lastIndexOf('/');
                // For a link ending in "/setup.exe" this yields "setup.exe"; a link ending in "/"
                // yields an empty name.
                String fileName = downloadLink.substring(index + 1);
                File installerFile = createUnconfirmedFile(fileName);

                if (LOG.isDebugEnabled()) {
                    LOG.debug("Saving update download to: " + installerFile.getAbsolutePath());
                }

                URL downloadUrl = new URL(downloadLink);
                HttpsURLConnection conn = (HttpsURLConnection) downloadUrl.openConnection();
                // The User-Agent is variant and version joined by "-", unlike the header used when
                // fetching the JSON repo.
                conn.setRequestProperty("User-Agent", mUpdateProperties.getVariant() + "-" + mUpdateProperties.getVersion());

                // This is -1 when the server sends no length, which turns off progress reporting
                // below.
                int size = conn.getContentLength();

                // Progress is reported in whole percent, so there are at most about 100 progress events.
                final double onePercent = 100.0;

                in = conn.getInputStream();
                out = new FileOutputStream(installerFile);
                byte[] data = new byte[bufSize];

                double sumCount = 0;
                int previous = -1;
                // Cleared only by an interrupt, and read later to decide whether the file is kept
                // or deleted.
                boolean complete = true;

                for (int count; (count = in.read(data, 0, bufSize)) != -1;) {
                    // The digest and the file receive exactly the same bytes, so the final hash
                    // describes what is on disk.
                    md.update(data, 0, count);
                    out.write(data, 0, count);

                    // Checked after each chunk has been hashed and written, so a canceled file
                    // still holds that last chunk. interrupted() also clears the thread's
                    // interrupt flag.
                    if (Thread.interrupted()){
                        complete = false;
                        sendCanceled();
                        break;
                    }

                    sumCount += count;
                    if (size > 0) {
                        // Integer truncation gives whole percents. With size 2048, one 1024-byte
                        // read gives (1024/2048)*100 = 50.
                        int percent = (int) ((sumCount / size) * onePercent);
                        // Only a change in the percentage fires a callback, so at most about one
                        // event per percent.
                        if (percent != previous) {
                            sendUpdate(percent);
                            previous = percent;
                        }
                    }
                }
                byte[] mdBytes = md.digest();
                StringBuilder shaHashBuilder = new StringBuilder();
                for (int i = 0; i < mdBytes.length; i++) {
                    // Masking with 0xff makes the byte unsigned before formatting. For example, -1
                    // becomes "ff" and 10 becomes "0a". The result is lowercase hex, and the later
                    // comparison is case-sensitive.
                    shaHashBuilder.append(String.format("%02x", 0xff & mdBytes[i]));
                }
                // The file is closed before verification so its handle is released before the
                // rename or delete. The finally block closes again and also covers the exception
                // paths.
                closeStreams(in, out);

                verifyInstallerFile(installerFile, fileName, shaHashBuilder.toString(), complete);
            } catch (MalformedURLException e) {
                sendFailed(UpdateFailed.FAILED_GENERIC);
                LOG.error("MalformedURLException: ", e);
            } catch (FileNotFoundException e) {
                sendFailed(UpdateFailed.FAILED_GENERIC);
                LOG.error("FileNotFoundException: ", e);
            } catch (IOException e) {
                sendFailed(UpdateFailed.FAILED_GENERIC);
                LOG.error("IOException: ", e);
            } catch (Exception e) {
                sendFailed(UpdateFailed.FAILED_GENERIC);
                LOG.error("Critical uncaught error updating!", e);
            } finally {
                closeStreams(in, out);
            }
        } else {
            if (LOG.isWarnEnabled()) {
                LOG.warn("Can't update, downloadPath:" + downloadLink +
                        " savePath:" + mUpdateProperties.getUpdateDownloadLocation() +
                        " os:" + System.getProperty("os.name") +
                        " arch:" + System.getProperty("os.arch"));
            }
            // Reached when the candidate, its link or the save location is missing, or the link
            // has no "/".
            sendFailed(UpdateFailed.FAILED_NO_BUILD);
        }
    }

    /**
     * Closes fileOutputStream and inputStream in an efficient manner.
     *
     * @param in Input Stream
     * @param out File Output Stream
     */
    void closeStreams(InputStream in, OutputStream out) {
        // Each stream is closed separately, so a failure to close the input still lets the output
        // be closed. Errors are only logged.
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                LOG.error("Unable to close inputStream", e);
            }
        }
        if (out != null) {
            try {
                out.close();
            } catch (IOException e) {
                LOG.error("Unable to close output stream", e);
            }
        }
    }

    /**
     * When the download was canceled, the partial file is deleted and no further callback is sent,
     * because canceled() was already reported. On a complete download the rename happens before
     * the hash check, so the hash is compared against the renamed file's name slot.
     */
    private void verifyInstallerFile(File installerFile, String fileName, String shaHash, boolean complete) throws IOException {
        if (installerFile.exists()) {
            if (complete) {
                File completedFile = createCompletedFile(fileName);
                // If the rename fails, the ".unconfirmed" file stays on disk and a generic failure
                // is reported.
                if (!installerFile.renameTo(completedFile)) {
                    if (LOG.isWarnEnabled()) {
                        LOG.warn("Unable to rename file to " + completedFile.getAbsolutePath());
                    }
                    sendFailed(UpdateFailed.FAILED_GENERIC);
                } else if (!StringUtils.equals(shaHash, mUpdateCandidate.getHash())) {
                    if (LOG.isWarnEnabled()) {
                        LOG.warn("Invalid hash, got: " + shaHash + " expected: " + mUpdateCandidate.getHash());
                    }
                    boolean completedDeleted = completedFile.delete();
                    boolean installerDeleted = installerFile.delete();
                    if (LOG.isDebugEnabled()) {
                        LOG.debug("Deleting files: " + completedDeleted + " " + installerDeleted);
                    }
                    sendFailed(UpdateFailed.FAILED_FILE_VALIDATION);
                } else {
                    sendSuccess(completedFile);
                }
            } else {
                boolean deleted = installerFile.delete();
                if (LOG.isDebugEnabled()) {
                    LOG.debug("File was not downloaded completely, deleted: " + deleted);
                }
            }
        } else {
            if (LOG.isWarnEnabled()) {
                LOG.warn("Downloaded installer but it doesn't exist?!");
            }
            sendFailed(UpdateFailed.FAILED_GENERIC);
        }
    }

    /**
     * Picks an unused temporary path such as "setup.exe.unconfirmed", then
     * "setup.exe.unconfirmed(1)", "(2)" and so on. It returns null when the save directory neither
     * exists nor can be created; mkdir creates only the last directory level.
     */
    private File createUnconfirmedFile(String fileName) {
        int count = 1;
        File saveDirectory = new File(mUpdateProperties.getUpdateDownloadLocation());
        String filepath = mUpdateProperties.getUpdateDownloadLocation() + "/" + fileName + ".unconfirmed";

        File installerFile = null;
        if (saveDirectory.exists() || saveDirectory.mkdir()) {
            installerFile = new File(filepath);
            while (installerFile.exists()) {
                installerFile = new File(filepath + "(" + count + ")");
                count++;
            }
        }
        return installerFile;
    }

    /**
     * Picks an unused final path in the save directory by inserting a counter before the
     * extension. For example, "setup.exe" becomes "setup(1).exe", then "setup(2).exe".
     */
    private File createCompletedFile(String fileName) {
        int count = 1;
        File completedFile = new File(mUpdateProperties.getUpdateDownloadLocation() + "/" + fileName);
        String name = fileName;
        String extension = ".unknown";

        String directory = completedFile.getParent();
        // The split uses the last dot, so "a.tar.gz" gives name "a.tar" and extension ".gz". A
        // name without a dot keeps ".unknown", which appears only in the numbered alternatives and
        // not in the first candidate path.
        if (StringUtils.contains(fileName, ".")) {
            int index = fileName.lastIndexOf('.');
            name = fileName.substring(0, index);
            extension = fileName.substring(index);
        }
        while (completedFile.exists()) {
            completedFile = new File((directory != null ? directory + "/" : "") + name + "(" + count + ")" + extension);
            count++;
        }
        return completedFile;
    }

    /**
     * Each send helper silently does nothing when no listener was supplied.
     */
    private void sendFailed(UpdateFailed updateStatus) {
        if (mListener != null) {
            mListener.failed(updateStatus);
        }
    }

    private void sendUpdate(int percent) {
        if (mListener != null) {
            mListener.progress(percent);
        }
    }

    private void sendSuccess(File file) {
        if (mListener != null) {
            mListener.success(Paths.get(file.getAbsolutePath()));
        }
    }

    private void sendCanceled() {
        if (mListener != null) {
            mListener.canceled();
        }
    }

}
