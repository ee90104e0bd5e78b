/*
 * Declares per-incident file sharing: listing files, sharing and unsharing them, downloading to a
 * chosen local file with cancellation, and tracking which files are still unseen.
 */
package net.dalnovan.iws_desktop_context.context;

import java.io.File;
import java.util.List;
import java.util.Set;

import net.dalnovan.commons.data.IncidentFile;

public interface FileManager {

    List<IncidentFile> getIncidentFiles();
    IncidentFile shareFile(File f);
    void unshareFile(IncidentFile f);
    void downloadFile(IncidentFile incidentFile, File saveToFile);
    void cancelFileDownload(IncidentFile incidentFile);
    File getDownloadedFile(IncidentFile appFile);
    void fileIsSeen(IncidentFile incidentFile);
    int unseenFileCount();
    /**
     * Because this returns a Set, each IncidentFile appears at most once, as decided by its
     * equals.
     */
    Set<IncidentFile> getUnseenFiles();

}
