package net.dalnovan.client.update;

import java.nio.file.Path;

/**
 * Callback listener to return results from the DownloadUpdate service.
 *
 */
public interface DownloadUpdateListener {
    /**
     * The update downloaded and verified successfully!!!
     * @param path a Path to download location of the file
     */
    void success(Path path);

    /**
     * Called when the user has correctly canceled the download.
     */
    void canceled();

    /**
     * The update failed... the UpdateFailed Enum provides more insights into this.
     */
    void failed(UpdateFailed updateFailed);

    /**
     * A progress update as the downloader downloads the update.
     * This only updates approximately every 1% as a potential way to avoid overloading UI consumers or listeners.
     * Highly recommended to not call interrupt until the value has met 100%!!!
     *
     * @param percentComplete the percent through the download that is completed.
     */
    void progress(int percentComplete);
}
