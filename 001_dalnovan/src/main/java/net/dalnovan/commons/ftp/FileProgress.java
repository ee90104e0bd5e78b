/*
 * Callback that reports an incident file's transfer percentage and its state changes.
 */
package net.dalnovan.commons.ftp;

import net.dalnovan.commons.data.IncidentFile;

public interface FileProgress {

    void onProgress(IncidentFile file, int progress);
    void onStateChange(IncidentFile file);
}
