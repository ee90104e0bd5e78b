/*
 * Copies an HTTP response stream into a destination file in 1024-byte chunks, reports percentage
 * progress and honors cancellation through the FileMedia. download closes both the output file and
 * the input stream on every exit path. It returns SUCCESS, CANCELED or ERROR.
 */
package net.dalnovan.eii.client.http.rest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.dalnovan.eii.client.FileMedia;

import okhttp3.internal.Util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class FileDownload {

    private static final Logger LOG = LoggerFactory.getLogger(FileDownload.class);

    private final InputStream mInput;
    private final File mFile;
    private final FileTransferListener mListener;
    private final FileMedia mFileMedia;

    FileDownload(InputStream inputStream,
                 File destinationFile,
                 FileMedia fileMedia,
                 FileTransferListener listener) {

        mInput = inputStream;
        mFile = destinationFile;
        mListener = listener;
        mFileMedia = fileMedia;
    }

    /**
     * Each chunk is written before the cancel flag is checked, so a canceled download returns
     * CANCELED with the bytes read so far already in the file. The finally block still closes both
     * streams on that early return.
     */
    public FileTransferState download() {
        FileTransferState transferState;
        transferState = FileTransferState.SUCCESS;

        OutputStream outStream = null;
        try {
            outStream = new FileOutputStream(mFile);
            // previous starts at -1, so the first computed percentage, even 0, is always reported.
            int count, previous = -1;
            int percent;
            byte data[] = new byte[1024];
            double sumCount = 0;
            while ((count = mInput.read(data, 0, 1024)) != -1) {
                outStream.write(data, 0, count);
                if (mFileMedia.isCanceled()) {
                    transferState = FileTransferState.CANCELED;
                    return transferState;
                }

                sumCount += count;
                // Progress is skipped when the media size is zero or negative, which avoids
                // dividing by zero. For example, a size of 2048 read in two full chunks reports 50
                // and then 100.
                if (mFileMedia.getSize() > 0) {
                    percent = (int) ((sumCount / (double) mFileMedia.getSize()) * 100d);
                    if (percent != previous) {
                        mListener.onProgress(percent);
                        previous = percent;
                    }
                }
            }
        } catch (IOException ioe) {
            // An IOException from opening, reading or writing becomes ERROR instead of propagating
            // to the caller.
            transferState = FileTransferState.ERROR;
            if (LOG.isErrorEnabled())
                LOG.error("Error writing to destination file [" + mFile.getPath() + "] ", ioe);
        } finally {
            Util.closeQuietly(outStream);
            Util.closeQuietly(mInput);
        }
        return transferState;
    }
}
