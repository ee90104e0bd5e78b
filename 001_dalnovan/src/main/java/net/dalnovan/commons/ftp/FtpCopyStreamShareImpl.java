/*
 * Reports upload progress for a local file to FileProgress as whole percentages, only when the
 * value changes. The total is the local file's length, read once when the object is built.
 */
package net.dalnovan.commons.ftp;

import java.io.File;

import net.dalnovan.commons.data.IncidentFile;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.net.io.CopyStreamAdapter;

public class FtpCopyStreamShareImpl extends CopyStreamAdapter {

    private static final Log LOG = LogFactory.getLog(FtpCopyStreamShareImpl.class);

    private File mFile;
    private IncidentFile mIncidentFile;
    private FileProgress mFileProgress;
    private float mFileSize;
    private int mPreviousProgress;

    FtpCopyStreamShareImpl(File file, IncidentFile incidentFile, FileProgress fileProgress) {
        mFile = file;
        mIncidentFile = incidentFile;
        mFileProgress = fileProgress;
        mFileSize = mFile.length();

    }

    @Override
    public void bytesTransferred(long totalBytesTransferred, int bytesTransferred, long streamSize) {

        // The ratio is computed in float first. Example: 2048 of 4096 bytes gives 0.5 * 100 = 50,
        // truncated by the cast.
        int progress = (int) ((totalBytesTransferred / mFileSize) * 100);

        if (progress != mPreviousProgress) {
            mPreviousProgress = progress;
            // An exception from the progress callback is logged and does not end the transfer.
            try {
                mFileProgress.onProgress(mIncidentFile, progress);
            } catch (Exception er) {

                if (LOG.isErrorEnabled()) {
                    LOG.error("FtpCopyStreamShareImpl - failed to update file progress on " +
                            mFileProgress, er);
                }
            }
        }
    }
}
