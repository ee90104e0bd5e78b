/*
 * Callbacks that report the progress, completion or failure of sharing an IncidentFile.
 */
package net.dalnovan.commons.listeners;

import net.dalnovan.commons.data.IncidentFile;

public interface FileShareListener {
	void onCompleted(IncidentFile f);
	void onFailed(IncidentFile f);
	void onUpdate(IncidentFile f);
}
