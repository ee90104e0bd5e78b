/*
 * Declares one method per incident event, each returning a String for that event. The events cover
 * files becoming available, unavailable, downloaded, shared or unshared; audio received or
 * transmitted and stopped; and members invited, accepted, rejected, declined or removed.
 */
package net.dalnovan.iws_desktop_context.context;

import net.dalnovan.commons.data.AudioType;
import net.dalnovan.commons.data.Endpoint;
import net.dalnovan.commons.data.IncidentFile;
import net.dalnovan.commons.data.IncidentMember;

public interface ActivityLogger {
	String fileAvailableLog(IncidentFile file);
	String fileUnavailable(IncidentFile file);
	String fileDownloaded(IncidentFile file, String path);
	String fileShared(String fileNames);
	String fileUnshared(String fileNames);
	String onAudioReceived(Endpoint endpoint, AudioType audioType);
	String onAudioReceivedStopped(Endpoint endpoint, AudioType audioType);
	/**
	 * Transmit events take the incident and endpoint names as strings, whereas receive events take
	 * an Endpoint.
	 */
	String onAudioTransmitting(String incidentName, String endPointName,
                               AudioType audioType);
	String onAudioTransmittingStopped(String incidentName, String endPointName,
                                      AudioType audioType);
	String incidentMemberAccepted(IncidentMember member);
	String incidentMemberRejected(IncidentMember member);
	String incidentMemberInvited(IncidentMember member);
	String incidentMemberRemoved(IncidentMember member);
	String incidentMemberDeclined(IncidentMember member);
}
