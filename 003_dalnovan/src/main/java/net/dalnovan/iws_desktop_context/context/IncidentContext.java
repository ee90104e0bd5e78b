/*
 * Declares everything tied to one incident. That includes a link back to its WorkspaceContext, the
 * video, file, map and message managers, and its activity logs and color. It also covers member
 * lookup and filtered, ordered listing, and member actions such as invite, remove, move, DTMF
 * digits and radio monitoring. Audio mute, selection and transmission are set per AudioType.
 */
package net.dalnovan.iws_desktop_context.context;

import java.util.List;

import net.dalnovan.commons.dao.EndpointFilter;
import net.dalnovan.commons.dao.EndpointOrderBy;
import net.dalnovan.commons.data.AudioType;
import net.dalnovan.commons.data.ChannelSelection;
import net.dalnovan.commons.data.Endpoint;
import net.dalnovan.commons.data.Incident;
import net.dalnovan.commons.data.IncidentMember;
import net.dalnovan.commons.xml.message.UpdateIncidentNetConduit;
import net.dalnovan.iws_desktop_context.context.extra.ActivityLog;
import net.dalnovan.iws_desktop_context.context.extra.IncidentColor;
import net.dalnovan.iws_desktop_context.context.extra.Talker;

public interface IncidentContext {

	WorkspaceContext getWorkspaceContext();

	VideoManager getVideoManager();
	FileManager getFileManager();
	MapManager getMapManager();
	
	List<ActivityLog> getActivityLogs();
	IncidentColor getIncidentColor();
	void setIncidentColor(IncidentColor color);

	/**
	 * Two membership checks, one without arguments and one for a given endpoint id; getMember
	 * takes the same id.
	 */
	boolean isMember();
	boolean isMember(String endpointId);
	IncidentMember getMember(String endpointId);
	Incident getIncident();
	Talker getLastTalker();
	List<Talker> getCurrentTalkers();
	MessageManager getMessageManager();
	
	void appendLog(String txt);
	
	void leaveIncident();
	void moveMember(String currentUri, String priorityUri);
	void inviteEndpoint(String endpointID);
	void inviteTnic(String ivnic, String name);
	void removeEndpoint(String uri);
	void sendDtmfDigit(String uri, String digit);
	void sendRadioMonitorRequest(String uri, boolean monitorRadio);

	List<IncidentMember> getMembers(EndpointFilter filter, EndpointOrderBy orderBy);
	UpdateIncidentNetConduit getConduit(IncidentMember member);

	void selectExternalChannel(Endpoint endpoint, ChannelSelection selection);

	/**
	 * muteAudio, audioSelect and audioTransmission each take an AudioType plus a flag, while the
	 * matching getters come only in fixed Tx and Icom forms.
	 */
	void muteAudio(AudioType audioType, boolean isMuted);

	boolean isTxMuted();
	boolean isIcomMuted();

	void audioSelect(AudioType audioType, boolean selected);

	boolean isTxSelected();
	boolean isIcomSelected();

	void audioTransmission(AudioType audioType, boolean onOff);
	
	boolean isSharingVideo();

	boolean hasIncidentNotifications();
}
