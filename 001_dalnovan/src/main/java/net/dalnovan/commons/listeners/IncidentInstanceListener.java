/*
 * Callbacks for events inside one incident. They cover text messages, files becoming available or
 * unavailable, video availability and state, audio received from endpoints or transmitted locally,
 * member updates and removals, deletion of the incident, and requests for an external channel.
 */
package net.dalnovan.commons.listeners;

import java.util.List;

import net.dalnovan.commons.data.AudioType;
import net.dalnovan.commons.data.ChannelSelection;
import net.dalnovan.commons.data.Endpoint;
import net.dalnovan.commons.data.IncidentFile;
import net.dalnovan.commons.data.IncidentMember;
import net.dalnovan.commons.data.RemoveReason;
import net.dalnovan.commons.data.TextMessage;
import net.dalnovan.commons.xml.message.UpdateIncidentNetConduit;

public interface IncidentInstanceListener {
	void onNewTextMessage(TextMessage message);
	void onFileAvailable(IncidentFile incidentFile);
	/**
	 * Unlike the other file callbacks, this one is passed only the file name, not an IncidentFile.
	 */
	void onFileUnavailable(String fileName);
	void onFileUpdate(IncidentFile incidentFile);
	void onVideoAvailable(UpdateIncidentNetConduit updateIncidentNetConduit);
	void onVideoUnavailable(String msg);
	/**
	 * Reports one of the VideoState values for a member, together with the conduit involved.
	 */
	void onVideoStateChanged(IncidentMember member, UpdateIncidentNetConduit conduit, VideoState state);
	void onAudioReceived(Endpoint endpoint, AudioType audioType);
	void onAudioReceivedStopped(Endpoint endpoint, AudioType audioType);
	void onAudioTransmitting(AudioType audioType);
	void onAudioTransmittingStopped(AudioType audioType);
	void onUpdateMember(IncidentMember member);
	void onRemoveMember(IncidentMember member, RemoveReason reason);
	void onIncidentDeleted();
	void onRequestExternalChannel(Endpoint endpoint, List<ChannelSelection> channels);
}
