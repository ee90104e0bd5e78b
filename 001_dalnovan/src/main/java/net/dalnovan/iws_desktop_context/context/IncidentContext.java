/*
 * Declares what the client does within one incident: membership, talkers, activity logs,
 * invitations and member moves, DTMF and radio monitor requests, and audio mute, select and
 * transmit state. It leads back to its WorkspaceContext and out to the incident's VideoManager,
 * FileManager and MessageManager.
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
    List<ActivityLog> getActivityLogs();
    IncidentColor getIncidentColor();
    void setIncidentColor(IncidentColor color);
    /**
     * The no-argument form takes no endpoint, unlike the String overload below, which asks about
     * any endpoint id.
     */
    boolean isMember();
    boolean isMember(String endpointId);
    IncidentMember getMember(String endpointId);
    Incident getIncident();
    Talker getLastTalker();
    List<Talker> getCurrentTalkers();
    MessageManager getMessageManager();
    void appendLog(String message);
    void leaveIncident();
    void moveMember(String currentAddress, String newAddress);
    void inviteEndpoint(String address);
    void inviteTnic(String tnic, String agency);
    void removeEndpoint(String endpointId);
    void sendDtmfDigit(String memberId, String digit);
    void sendRadioMonitorRequest(String tnic, boolean isMute);
    List<IncidentMember> getMembers(EndpointFilter filter, EndpointOrderBy orderBy);
    UpdateIncidentNetConduit getConduit(IncidentMember am);
    void selectExternalChannel(Endpoint name, ChannelSelection channelSelection);
    /**
     * muteAudio and audioSelect each take an AudioType and a flag, but their state is queried per
     * type: isTxMuted and isIcomMuted, then isTxSelected and isIcomSelected. audioTransmission has
     * no matching query here.
     */
    void muteAudio(AudioType audioType, boolean muteState);
    boolean isTxMuted();
    boolean isIcomMuted();
    void audioSelect(AudioType audioType, boolean selectState);
    boolean isTxSelected();
    boolean isIcomSelected();
    void audioTransmission(AudioType audioType, boolean enableState);
    boolean isSharingVideo();

}
