/*
 * Declares file handling for an incident. It covers listing IncidentFiles, sharing a local File
 * and unsharing it, downloading to a path with cancel and lookup of the saved File, and tracking
 * unseen files.
 */
package net.dalnovan.iws_desktop_context.context;

import java.io.File;
import java.util.List;
import java.util.Set;

import net.dalnovan.commons.data.IncidentFile;

public interface FileManager {
	
	List<IncidentFile> getIncidentFiles();
	
	IncidentFile shareFile(File file);	
	void unshareFile(IncidentFile file);
	
	void downloadFile(IncidentFile file, File path);	
	void cancelFileDownload(final IncidentFile incidentFile);
	File getDownloadedFile(final IncidentFile file);
	
	void clearUnseenFiles();
	void fileIsSeen(IncidentFile file);
	int unseenFileCount();
	Set<IncidentFile> getUnseenFiles();
}
