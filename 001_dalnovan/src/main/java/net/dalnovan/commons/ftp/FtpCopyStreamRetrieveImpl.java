/*
 * Turns byte counts from a commons-net FTP download into whole-percent calls on FileProgress, made
 * only when the percentage changes. The expected total comes from the IncidentFile's size, not
 * from the stream.
 */
package net.dalnovan.commons.ftp;

import net.dalnovan.commons.data.IncidentFile;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.net.io.CopyStreamAdapter;

public class FtpCopyStreamRetrieveImpl extends CopyStreamAdapter {

    private static final Log LOG = LogFactory.getLog(FtpCopyStreamRetrieveImpl.class);

    private IncidentFile mIncidentFile;
    private FileProgress mFileProgress;
    private float mFileSize;
    private int mPreviousProgress;


    FtpCopyStreamRetrieveImpl(IncidentFile incidentFile, FileProgress fileProgress) {
        mIncidentFile = incidentFile;
        mFileProgress = fileProgress;
        try {
            // The size string is multiplied by 1024, so "10" becomes 10240 bytes. A size that
            // cannot be parsed falls back to 0.
            mFileSize = Long.parseLong(incidentFile.getSize()) * 1024;
        } catch (NumberFormatException er) {
            if (LOG.isErrorEnabled()) {
                LOG.error("FtpCopyStreamRetrieveImpl - failed to get a valid file size for " +
                        mIncidentFile +
                        " using 0", er);
            }
            mFileSize = 0;
        }
    }

    public void bytesTransferred(long totalBytesTransferred, int bytesTransferred, long streamSize) {

        // Example: 5120 of 10240 bytes gives 512000 / 10240 = 50. The division is done in float
        // and then truncated by the cast.
        int progress = (int) ((totalBytesTransferred * 100) / mFileSize);

        // mPreviousProgress starts at 0, so 0% is never reported, and the same value is never
        // reported twice in a row.
        if (progress != mPreviousProgress) {
            mPreviousProgress = progress;
            try {
                mFileProgress.onProgress(mIncidentFile, progress);
            } catch (Exception er) {
                if (LOG.isErrorEnabled()) {
                    LOG.error("FtpCopyStreamRetrieveImpl - failed to update file progress on " +
                            mFileProgress, er);
                }
            }
        }
    }
}
