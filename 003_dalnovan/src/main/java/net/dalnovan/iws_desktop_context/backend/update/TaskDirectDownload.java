/*
 * Downloads an update installer from the candidate's direct link over HTTPS and reports the
 * outcome to a listener. run streams the response into a '.unconfirmed' file in the save directory
 * while feeding a SHA-1 digest and sending percent progress; interrupting the running thread
 * cancels. Once the streams are closed, a complete download is renamed to the plain file name,
 * numbered on collision, and its hex digest is compared with the candidate's hash before success
 * is reported. Any exception during the download is reported as FAILED_GENERIC.
 */
package net.dalnovan.iws_desktop_context.backend.update;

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
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class TaskDirectDownload implements Runnable{
    private static final Log LOGGER = LogFactory.getLog(TaskDirectDownload.class);

    private boolean mIsLocalEpswRuntime;
    private String mSavePath;
    private UpdateCandidate mUpdateCandidate;
    private DownloadUpdateListener mListener;
    private String mCurrentVersion;

    public TaskDirectDownload(boolean isLocalEpswRuntime, String currentVersion, String savePath, UpdateCandidate updateCandidate, DownloadUpdateListener listener) {
        mIsLocalEpswRuntime = isLocalEpswRuntime;
        mSavePath = savePath;
        mUpdateCandidate = updateCandidate;
        mListener = listener;
        mCurrentVersion = currentVersion;
    }

    @Override
    public void run() {
        String downloadLink = null;
        if (mUpdateCandidate != null) {
            downloadLink = mUpdateCandidate.getDirectDownloadLink();
        }

        // The link must contain a slash because the file name is the text after the last one; e.g.
        // a link ending in '/setup.exe' gives 'setup.exe'.
        if (downloadLink != null && mSavePath!= null && StringUtils.contains(downloadLink, "/")) {
            InputStream in = null;
            FileOutputStream out = null;
            try {

                MessageDigest md = MessageDigest.getInstance("SHA-1");

                String fileName = downloadLink.substring(downloadLink.lastIndexOf('/') + 1);
                File installerFile = createUnconfirmedFile(fileName);

                LOGGER.debug("Saving update download to: "+ installerFile.getAbsolutePath());

                URL downloadUrl = new URL(downloadLink);
                // The cast means a link that doesn't open an HTTPS connection throws
                // ClassCastException, which the final catch reports as FAILED_GENERIC.
                HttpsURLConnection conn = (HttpsURLConnection) downloadUrl.openConnection();

                // The User-Agent names the runtime kind followed by the current version.
                if (mIsLocalEpswRuntime) {
                    conn.setRequestProperty("User-Agent", "Examplecorp-IWS." + mCurrentVersion);
                } else {
                    conn.setRequestProperty("User-Agent", "Examplecorp-Edge." + mCurrentVersion);
                }

                // getContentLength returns -1 when the length is unknown, which turns off the
                // progress reports below.
                int size = conn.getContentLength();

                in = conn.getInputStream();
                out = new FileOutputStream(installerFile);
                byte data[] = new byte[1024];
                double sumCount = 0.0;
                int count;

                int previous = -1;
                boolean complete = true;

                // Each chunk is hashed and written before the interrupt check, so a canceled
                // download leaves a partial file that verifyInstallerFile later deletes.
                while ((count = in.read(data, 0, 1024)) != -1) {
                    md.update(data, 0, count);
                    out.write(data, 0, count);
                    // Thread.interrupted also clears the interrupt flag. On cancel only canceled
                    // is sent; neither failed nor success follows.
                    if (Thread.interrupted()) {
                        complete = false;
                        sendCanceled();
                        break;
                    }

                    sumCount += count;

                    if (size > 0) {
                        // sumCount is a double, so the division keeps its fraction. Progress is
                        // sent only when the whole percent changes; e.g. 512,000 of 1,024,000
                        // bytes gives 50, and a next chunk that still gives 50 sends nothing.
                        int percent = (int) (sumCount / size * 100);
                        if (percent != previous) {
                            sendUpdate(percent);
                            previous = percent;
                        }
                    }
                }


                byte[] mdbytes = md.digest();

                StringBuilder shaHashBuilder = new StringBuilder();
                for (int i = 0; i < mdbytes.length; i++) {
                    // The & 0xff keeps negative bytes from sign-extending, so each byte becomes
                    // exactly two lowercase hex digits; e.g. -1 becomes 'ff'.
                    shaHashBuilder.append(String.format("%02x", mdbytes[i] & 0xff));
                }

                // The streams are closed before the file is renamed or deleted; the finally block
                // closes them again.
                closeStreams(in, out);
                verifyInstallerFile(installerFile, fileName, shaHashBuilder.toString(), complete);
            } catch (MalformedURLException e) {
                sendFailed(UpdateFailed.FAILED_GENERIC);
                LOGGER.debug("MalformedURLException: ", e);
            } catch (FileNotFoundException e) {
                sendFailed(UpdateFailed.FAILED_GENERIC);
                LOGGER.debug("FileNotFoundException: ", e);
            } catch (IOException e) {
                sendFailed(UpdateFailed.FAILED_GENERIC);
                LOGGER.debug("IOException: ", e);
            } catch (Exception e) {
                sendFailed(UpdateFailed.FAILED_GENERIC);
                LOGGER.debug("Critical uncaught error updating!", e);
            } finally {
                closeStreams(in, out);
            }
        } else {
            LOGGER.warn("Can't update, downloadPath:" + downloadLink + " savePath:" + mSavePath + " os:" + System.getProperty("os.name") + " arch:" + System.getProperty("os.arch"));
            sendFailed(UpdateFailed.FAILED_NO_BUILD);
        }
    }

    /**
     * Closes each non-null stream separately and logs a failure, so a failure on one doesn't skip
     * the other.
     */
    void closeStreams(InputStream in, OutputStream out) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                LOGGER.error("Unable to close inputStream", e);
            }
        }

        if (out != null) {
            try {
                out.close();
            } catch (IOException e) {
                LOGGER.error("Unable to close output stream", e);
            }
        }
    }

    /**
     * Reports at most one outcome: failed when the file is missing, the rename fails or the hash
     * differs, and success otherwise. An incomplete download is deleted with no report, because
     * canceled was already sent.
     */
    private void verifyInstallerFile(File installerFile, String fileName, String shaHash, boolean complete) throws IOException {
        if (installerFile.exists()) {
            if (complete) {
                File completedFile = createCompletedFile(fileName);
                // The rename happens before the hash check, so on a mismatch the renamed file is
                // deleted; the second delete targets the old path.
                if (!installerFile.renameTo(completedFile)) {
                    LOGGER.warn("Unable to rename file to " + completedFile.getAbsolutePath());
                    sendFailed(UpdateFailed.FAILED_GENERIC);
                } else if (!StringUtils.equals(shaHash, mUpdateCandidate.getShaHash())) {
                    LOGGER.error("Invalid hash, got: " + shaHash + " expected: " + mUpdateCandidate.getShaHash());
                    LOGGER.debug("Deleting files: " + completedFile.delete() + " " + installerFile.delete());
                    sendFailed(UpdateFailed.FAILED_FILE_VALIDATION);
                } else {
                    sendSuccess(completedFile);
                }
            } else {
                boolean deleted = installerFile.delete();
                LOGGER.debug("File was not downloaded completely, deleted: " + deleted);
            }
        } else {
            LOGGER.warn("Downloaded installer but it doesn't exist?!");
            sendFailed(UpdateFailed.FAILED_GENERIC);
        }
    }

    /**
     * Picks an unused path: '<name>.unconfirmed', then '<name>.unconfirmed(1)', '(2)' and so on.
     * Returns null when the directory is missing and mkdir fails; run's getAbsolutePath call then
     * throws and is reported as FAILED_GENERIC.
     */
    private File createUnconfirmedFile(String fileName) {
        int count = 1;
        File saveDirectory = new File(mSavePath);
        String filepath = mSavePath + "/" + fileName + ".unconfirmed";
        File installerFile = null;
        if (saveDirectory.exists() || saveDirectory.mkdir())
        {
            installerFile = new File(filepath);
            while (installerFile.exists())
            {
                installerFile = new File(filepath + "(" + count + ")");
                count ++;
            }
        }
        return installerFile;
    }

    /**
     * Picks an unused final path and inserts the counter before the extension: if 'setup.exe'
     * exists it tries 'setup(1).exe', then 'setup(2).exe'. A name with no dot is tried as-is
     * first, but its numbered forms end in '.unknown', e.g. 'setup(1).unknown'.
     */
    private File createCompletedFile(String fileName) {
        int count = 1;
        File completedFile = new File(mSavePath + "/" + fileName);
        String name = fileName;
        String extension = ".unknown";
        String directory = completedFile.getParent();

        if (StringUtils.contains(fileName, ".")) {
            int index = fileName.lastIndexOf('.');
            name = fileName.substring(0, index);
            extension = fileName.substring(index);
        }

        while (completedFile.exists())
        {
            completedFile = new File(((directory != null)?directory + "/":"") + name + "(" + count + ")"+extension);
            count ++;
        }

        return completedFile;
    }
    /**
     * This and the other send methods do nothing when no listener was given.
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
