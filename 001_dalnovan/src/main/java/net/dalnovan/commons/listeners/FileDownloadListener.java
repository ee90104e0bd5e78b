/*
 * Callbacks that track an IncidentFile download through its update, failure, removal, cancellation
 * and ready outcomes, each one receiving the file concerned.
 */
package net.dalnovan.commons.listeners;

import net.dalnovan.commons.data.IncidentFile;

public interface FileDownloadListener {
	void onUpdate(IncidentFile incidentFile);
	void onFailed(IncidentFile incidentFile);
	void onFileRemoved(IncidentFile incidentFile);
	void onCanceled(IncidentFile incidentFile);
	void onReady(IncidentFile incidentFile);
}
