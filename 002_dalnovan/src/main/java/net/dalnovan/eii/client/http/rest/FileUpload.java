/*
 * An OkHttp request body that streams FileUploadData into the request in 1024-byte segments and
 * reports percentage progress to the listener. It records the outcome in a volatile field that is
 * read after the response arrives. The state starts as ERROR and becomes SUCCESS when writeTo
 * begins. It changes to CANCELED or ERROR if the transfer stops early.
 */
package net.dalnovan.eii.client.http.rest;

import java.io.IOException;
import java.io.InputStream;

import net.dalnovan.eii.client.FileMedia;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;

class FileUpload extends RequestBody {

    private static final int SEGMENT_SIZE = 1024;

    private final FileUploadData mFile;
    private final String mContentType;
    private final FileTransferListener mListener;
    private final FileMedia mFileMedia;
    /**
     * Volatile, so a state written in writeTo is visible to a reader on another thread.
     */
    private volatile FileTransferState mFileTransferState = FileTransferState.ERROR;

    FileUpload(FileUploadData file, String contentType, FileMedia fileMedia, FileTransferListener listener) {
        mFile = file;
        mContentType = contentType;
        mListener = listener;
        mFileMedia = fileMedia;
    }

    @Override
    public MediaType contentType() {
        return MediaType.parse(mContentType);
    }

    @Override
    public long contentLength() {
        // OkHttp sends this as the part's length, so it should equal the bytes writeTo produces.
        return mFile.length();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // Set before the stream is opened, so a failure to open it is still caught below and
        // recorded as ERROR.
        mFileTransferState = FileTransferState.SUCCESS;
        InputStream fi = null;
        try {
            fi = mFile.inputStream();
            byte[] b = new byte[SEGMENT_SIZE];
            double fileSize = mFile.length();
            int read, previous = -1;
            long totalTransfered = 0;
            int percent;

            while ((read = fi.read(b)) != -1) {
                totalTransfered += read;
                // Cancellation is checked after a segment is read but before it is written, so the
                // canceled segment never reaches the sink.
                if (mFileMedia.isCanceled()) {
                    mFileTransferState = FileTransferState.CANCELED;
                    return;
                }

                sink.write(b, 0, read);

                // For example, a 3000-byte file reads 1024, 1024 and 952 bytes, which gives 34, 68
                // and 100 percent. A null listener receives nothing.
                if (totalTransfered > 0L && mListener != null) {
                    percent = (int) (((double) totalTransfered / fileSize) * 100d);
                    if (percent != previous) {
                        mListener.onProgress(percent);
                        previous = percent;
                    }
                }
            }
        } catch (IOException e) {
            // The exception is rethrown, so the call itself fails as well as the state showing
            // ERROR.
            mFileTransferState = FileTransferState.ERROR;
            throw e;
        } finally {
            if (fi != null) fi.close();
        }
    }

    public FileTransferState getFileTransferState() {
        return mFileTransferState;
    }
}
