/*
 * Declares the workspace, the layer between EdgeContext and the per-incident IncidentContext
 * objects it looks up by incident id. It gathers incidents, agencies, endpoints and talkgroups
 * with filter and ordering options. It also covers token requests, map and browser requests,
 * preferences and event listeners. Finally, it holds audio and video device choices and video
 * quality settings.
 */
package net.dalnovan.iws_desktop_context.context;

import java.util.List;

import net.dalnovan.commons.dao.EndpointFilter;
import net.dalnovan.commons.dao.EndpointOrderBy;
import net.dalnovan.commons.dao.TalkgroupEndpointOrderBy;
import net.dalnovan.commons.dao.TalkgroupOrderBy;
import net.dalnovan.commons.data.Endpoint;
import net.dalnovan.commons.data.Incident;
import net.dalnovan.commons.data.IncidentMember;
import net.dalnovan.commons.data.NavigationNode;
import net.dalnovan.commons.data.Talkgroup;
import net.dalnovan.commons.xml.message.GetToken;
import net.dalnovan.commons.xml.message.ValidateToken;
import net.dalnovan.ffmpeg_controller.VideoDevice;
import net.dalnovan.iws_desktop_context.backend.eventbus.EventListener;
import net.dalnovan.iws_desktop_context.backend.sound.AudioDevice;
import net.dalnovan.iws_desktop_context.context.extra.Talker;

public interface WorkspaceContext {

    EdgeContext getEdgeContext();
    void epswTokenGet(GetToken getToken);
    void epswTokenValidate(ValidateToken validateToken);
    IncidentContext getIncidentContext(String incidentId);
    SearchManager getSearchManager();
    FavoritesManager getFavoritesManager();
    /**
     * Mirrors EdgeContext's add and remove listener pair but has no removeAll counterpart.
     */
    void addEventLisntener(EventListener l);
    void removeEventListener(EventListener l);
    Talker getLastTalker();

    boolean isVideoAutoPlay();
    void setVideoAutoPlay(boolean auto);
    boolean isPreferEmbeddedVideoDisplay();
    void setPreferEmbeddedVideoDisplay(boolean preferEmbedded);
    boolean isDisplayMissedInvite();
    void setDisplayMissedInvite(boolean displayMissedInvite);

    List<Incident> getIncidents();
    List<Incident> getIncidentsWeAreIn();
    List<VideoDevice> getVideoDevices();
    VideoDevice getSelectedVideoDevice();
    void setSelectedVideoDevice(VideoDevice videoDevice);
    /**
     * Preferences are addressed by a namespace and name pair. Values travel as strings, so callers
     * convert other types themselves.
     */
    void savePreference(String namespace, String name, String value);
    String loadPreference(String namespace, String name);
    /**
     * There are three overloads: one with no arguments, one with a filter and ordering, and one
     * that also takes an Endpoint.Type to narrow the result by type.
     */
    List<NavigationNode> getAgencies();
    List<NavigationNode> getAgencies(EndpointFilter epFilter, EndpointOrderBy orderBy);
    List<NavigationNode> getAgencies(Endpoint.Type type, EndpointFilter epFilter, EndpointOrderBy orderBy);
    List<Endpoint> getEndpoints(String agency);
    List<Endpoint> getEndpointsInAgencyWithType(String agency, Endpoint.Type type, EndpointFilter epFilter, EndpointOrderBy orderBy);
    void createTalkgroup(String incidentId);
    /**
     * memberAddrs is varargs. Called with no addresses, it receives an empty array rather than
     * null, while an explicit null argument arrives as null.
     */
    void createIncident(String emailList, boolean isHazmat, String... memberAddrs);
    void setTalkgroupOnline(Talkgroup tg, boolean isOnline);
    void deleteTalkgroup(Talkgroup tg);
    void requestRefreshManagedTalkgroups();
    void removeTalkgroupEndpoint(String epId, String tgName);
    Endpoint getEndpointById(String endpointId);
    List<Endpoint> getAllEndpoints();
    List<Endpoint> getOnlineEndpointsInAgencyInTalkgroup(Talkgroup tg, String agency, TalkgroupEndpointOrderBy orderBy);
    List<NavigationNode> getOnlineAgenciesInTalkgroup(Talkgroup tg, TalkgroupEndpointOrderBy orderBy);
    List<Talkgroup> getManagedTalkgroups(TalkgroupOrderBy orderBy);
    List<Talkgroup> getAdhocTalkgroups(TalkgroupOrderBy orderBy);
    /**
     * The advanced searches take plain string lists of types, filters and criteria instead of
     * EndpointFilter objects.
     */
    List<NavigationNode> advancedSearchAgencies(List<String> types, List<String> filters, EndpointOrderBy orderBy);
    List<Endpoint> advancedSearchEndpointsInAgency(String type, List<String> filters, List<String> criteria, EndpointOrderBy orderBy);
    IncidentMember getIncidentMember(String memberAddr, String incidentId);

    void requestMapTab(String id);
    void requestMapZoomToEP(String memberId);
    void requestBrowserReload();
    void requestBrowserDevelopmentTools();

    TnicContactManager getTnicContactManager();

    boolean isSharingVideo();
    /**
     * Scale, bitrate and framerate each have a getter, a setter and a default getter, so a caller
     * can restore a default by passing the default getter's value to the setter. Bitrate is an
     * int; the other two are doubles.
     */
    double getVideoScale();
    void setVideoScale(double videoScale);
    double getVideoScaleDefault();
    int getVideoBitrate();
    void setVideoBitrate(int videoBitrate);
    int getVideoBitrateDefault();
    double getVideoFramerate();
    void setVideoFramerate(double videoFramerate);
    double getVideoFramerateDefault();
    /**
     * Device choice is exposed here as well as on AudioManager, using the same AudioDevice
     * parameter type.
     */
    List<AudioDevice> getAudioDevices();
    void setPlaybackDevice(AudioDevice dev);
    void setCaptureDevice(AudioDevice dev);

}
