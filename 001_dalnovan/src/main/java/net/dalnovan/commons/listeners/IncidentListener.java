/*
 * Notified as an Incident is added or removed, and each callback is passed that Incident.
 */
package net.dalnovan.commons.listeners;

import net.dalnovan.commons.data.Incident;

public interface IncidentListener {
	void onIncidentAdded(Incident incident);
	void onIncidentRemoved(Incident incident);
}
