package net.dalnovan.iws_desktop_context.backend.update;

import java.nio.file.Path;

/**
 * Called on the thread running TaskDirectDownload. progress is sent only when the server reports a
 * content length.
 */
public interface DownloadUpdateListener {
    void failed(UpdateFailed reason);

    /**
     * Indicates the download was successful.
     * @param downloadedFile Path to the file that was downloaded.
     */
    void success(Path downloadedFile);

    void canceled();

    /**
     * Indicates download progress
     * @param percentComplete Number between 0 - 100 indicating completion progress
     */
    void progress(int percentComplete);
}
