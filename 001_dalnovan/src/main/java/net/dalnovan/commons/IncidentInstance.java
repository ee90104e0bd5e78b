package net.dalnovan.commons;

import java.io.File;
import java.util.List;

import net.dalnovan.commons.dao.EndpointFilter;
import net.dalnovan.commons.dao.EndpointOrderBy;
import net.dalnovan.commons.data.AudioType;
import net.dalnovan.commons.data.ChannelSelection;
import net.dalnovan.commons.data.Endpoint;
import net.dalnovan.commons.data.Incident;
import net.dalnovan.commons.data.IncidentConduitType;
import net.dalnovan.commons.data.IncidentFile;
import net.dalnovan.commons.data.IncidentMember;
import net.dalnovan.commons.data.TextMessage;
import net.dalnovan.commons.ftp.FileProgress;
import net.dalnovan.commons.listeners.VideoReceiveListener;
import net.dalnovan.commons.listeners.VideoShareListener;
import net.dalnovan.commons.session.IncidentException;
import net.dalnovan.commons.xml.message.UpdateIncidentNetConduit;

public interface IncidentInstance {

	/**
	 * Return an incident from which the IncidentInstance was created.
	 */
	Incident getIncident() throws IncidentException;

	/**
	 * Return a list of all members associated with the incident.
	 */
	List<IncidentMember> getMembers() throws IncidentException;

	/**
	 * Return an incident member list filtered and ordered by the passed filters.
	 */
	List<IncidentMember> getMembers(EndpointFilter filter, EndpointOrderBy orderBy)
			throws IncidentException;

	/**
	 * Send a dex or video instruction message for this incident.
	 */
	TextMessage sendTextMessage(String executeDexMessage) throws IncidentException;

	/**
	 * Remove an endpoint with the specified id from the incident.
	 */
	void removeEndpointFromIncident(String id) throws IncidentException;

	/**
	 * Remove the specified endpoint from the incident.
	 */
	void removeEndpointFromIncident(Endpoint ep) throws IncidentException;

	/**
	 * Move the member with the specified id to the specified location or subgroup found
	 * at the passed leaf id.
	 */
	void moveMember(String memberId, String locationId) throws IncidentException;

	/**
	 * Leave the incident currently associated with the incident instance.
	 */
	void leaveIncident() throws IncidentException;

	/**
	 * Invite the endpoint to the incident.
	 */
	void inviteEndpointToIncident(String endpointId) throws IncidentException;

	/**
	 * Invite the endpoint to the incident.
	 */
	void inviteEndpointToIncident(Endpoint ep) throws IncidentException;

	/**
	 * Invite the TNIC or websphere phone to the incident via gatekeeper.
	 */
	void inviteTnicToIncident(String ipAddress, String conduitId) throws IncidentException;

	/**
	 * Invite the TNIC or websphere phone to the incident via gatekeeper.
	 */
	void inviteTnicToIncident(Endpoint ep, String conduitId) throws IncidentException;

	/**
	 * Sends a DTMF digit to the endpoint's TNIC device if it has one.
	 */
	void sendDtmfDigit(Endpoint ep, String digit) throws IncidentException;

	/**
	 * Sends a DTMF digit to the endpoint's TNIC device if it has one.
	 */
	void sendDtmfDigit(String endpointId, String digit) throws IncidentException;

	/**
	 * Causes the specified radio endpoint to enable or disable monitor mode.
 	 */	
	void sendRadioMonitorRequest(String endpointId, boolean enabled) throws IncidentException;

	/**
	 *	Causes audio to be transmitted to the incident.
	 */
	void audioTxTransmission(boolean enable) throws IncidentException;

	/**
	 * Causes audio to be transmitted to the incident.
	 */
	void audioIcomTransmission(boolean enable) throws IncidentException;

	/**
	 * Cause the specified audio enum type to be enabled.
	 */
	void audioSelect(AudioType type, boolean enable) throws IncidentException;

	/**
	 * Mutes shared tx audio.
	 */
	void muteTxAudio(boolean enable)  throws IncidentException;

	/**
	 * Mutes shared incoming audio.
	 */
	void muteIcomAudio(boolean enable) throws IncidentException;

	/**
	 * Start a video transmission using the source endpoint to the incident group.
	 */
	void startVideoTransmission(final String srcEndpoint, VideoShareListener listener) throws IncidentException;

	/**
	 * Stop any active video transmission for the current logged in user.
	 */
	void stopVideoTransmission() throws IncidentException;

	/**
	 * Start playing back video stream based on a network conduit.
	 */
	void videoRequestStream(UpdateIncidentNetConduit uinc, VideoReceiveListener listener) throws IncidentException;

	/**
	 * Start playing back video stream based on a sending member.
	 */
	void videoRequestStream(IncidentMember member, VideoReceiveListener listener) throws IncidentException;

	/**
	 * Stop receiving a video stream based on a network conduit.
	 */
	void videoStopStream(UpdateIncidentNetConduit uinc) throws IncidentException;

	/**
	 * Stop receiving a video stream based on a sending member.
	 */
	void videoStopStream(IncidentMember member) throws IncidentException;

	/**
	 * Force the selection of the external audio channel on multichannel capable devices.
	 */
	void selectExternalChannel(Endpoint endpoint, ChannelSelection channel) throws IncidentException;

	/**
	 * Return a cumulative list of received text messages This is not the chat messages from the incident view
	 * but rather live DEX or other service text messages received.
	 */
	List<TextMessage> getTextMessages() throws IncidentException;

	/**
	 * Return a list of files that are associated with this incident.
	 */
	List<IncidentFile> getIncidentFiles() throws IncidentException;

	/**
	 * Shares the file by relaying the file upload request to an incident sender.
	 * Once the file is shared with the incident, it can be downloaded by another team.
	 * 
	 * Return an unique file conduit id that will represent the shared file in the incident.
	 * 
	 * @param file 
	 * 				  file to be shared with incident
	 * @param progress
	 * 				  object that is notified at predetermined stages during the file transfer
	 */
	IncidentFile shareFile(File file, FileProgress progress) throws IncidentException;

	/**
	 * Unshares a file that has previously been shared by the current member.
	 * 
	 * @param file
	 * 				  incident file to be removed from the incident file group
	 */
	void unshareFile(IncidentFile file) throws IncidentException;

	/**
	 * Download the file by relaying a file download request to the FTP server.
	 * 
	 * @param file   
	 * 				 selected incident file to download to the destination file
	 * @param destination 
	 * 				 the file result of a successful download operation
	 * @param progress
	 * 				 object that is notified at predetermined stages during the file transfer
	 */
	void downloadFile(IncidentFile file, File destination, FileProgress progress) throws IncidentException;

	/**
	 * Cancel a request to download a file.
	 */
	void cancelDownloadFile(IncidentFile file) throws IncidentException;

	/**
	 * Return a list of all conduits within the incident group.
	 */
	List<UpdateIncidentNetConduit> getConduits() throws IncidentException;

	/**
	 * Return the UpdateIncidentNetConduit message associated with the passed member.
	 */
	UpdateIncidentNetConduit getConduit(IncidentMember member) throws IncidentException;

	/**
	 * Return all UpdateIncidentNetConduit messages that match the passed IncidentConduitType.
	 * An empty list means no conduit messages with the passed conduit type are active in the incident.
	 */
	List<UpdateIncidentNetConduit> getConduitsWithType(IncidentConduitType type) throws IncidentException;

	/**
	 * Forcably invite the specified endpoint to join the incident with the
	 * specified privilege level.
	 */
	void inviteEndpointToIncident(String endpointId, int privilege) throws IncidentException;

}
