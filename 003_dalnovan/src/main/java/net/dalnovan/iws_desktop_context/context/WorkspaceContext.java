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
import net.dalnovan.iws_desktop_context.context.invitation.IncidentInvitation;
import net.dalnovan.iws_desktop_context.context.invitation.InvitationManager;
import net.dalnovan.usb_controller.hid.DeviceWrapper;

/**
 * Hands out the search, favorites, TNIC contact and invitation managers, and exposes incidents,
 * endpoints, talkgroups, devices and video settings.
 */
public interface WorkspaceContext {

    /**
     * Returns the edge context for this workspace.
     */
    EdgeContext getEdgeContext();

    /**
     * Makes a token request for EPSW.
     */
    void epswTokenGet(GetToken getToken);

    /**
     * Handles an EPSW token validation.
     */
    void epswTokenValidate(ValidateToken validateToken);

    /**
     * Returns the Incident Context for the specified incident.
     */
    IncidentContext getIncidentContext(String incidentId);

    /**
     * Returns the {@link SearchManager} instance to be used for creating, deleting, editing or retrieving saved searches.
     * @return the {@link SearchManager} instance
     */
    SearchManager getSearchManager();

    /**
     * Returns the {@link FavoritesManager} instance to be used for managing favorite communication points.
     * @return the {@link FavoritesManager} instance
     */
    FavoritesManager getFavoritesManager();

    /**
     * Adds an event listener.
     */
    void addEventLisntener(EventListener eventListener);

    /**
     * Removes an event listener.
     */
    void removeEventListener(EventListener eventListener);

    /**
     * Returns the most recent talker as a Talker object.
     */
    Talker getLastTalker();

    /**
     * Indicates whether the video will start automatically.
     * @return {@code true} if the video will start automatically, {@code false} otherwise
     */
    boolean isVideoAutoPlay();

    /**
     * Enables or disables automatically starting the video.
     */
    void setVideoAutoPlay(boolean videoAutoPlay);

    /**
     * Reads the preference between embedded and separate video display;
     * setPreferEmbeddedVideoDisplay changes it.
     */
    boolean isPreferEmbeddedVideoDisplay();

    void setPreferEmbeddedVideoDisplay(boolean embeddedVideo);

    /**
     * Controls whether missed invitations are displayed; the matching setter is
     * setDisplayMissedInvite.
     */
    boolean isDisplayMissedInvite();

    void setDisplayMissedInvite(boolean displayMissedInvite);

    /**
     * Returns the list of {@link Incident} instances.
     * @return the list of {@link Incident} instances
     */
    List<Incident> getIncidents();

    /**
     * A separate list from getIncidents, limited to the incidents this workspace takes part in.
     */
    List<Incident> getIncidentsWeAreIn();

    /**
     * Indicates whether there are any incidents that are interesting.
     * @return {@code true} if there are any incidents that are interesting, {@code false} otherwise
     */
    boolean hasIncidentNotifications();

    /**
     * Returns the active incidents.
     * @return the active incidents.
     */
    List<Incident> getActiveIncidents();

    /**
     * Returns the pending incidents.
     * @return the pending incidents.
     */
    List<IncidentInvitation> getPendingIncidents();

    /**
     * Removes a missed invitation by incident ID; missed incidents are listed by
     * getGhostIncidents.
     */
    void removeMissedInvitation(String incidentId);

    /**
     * Returns the missed incidents.
     * @return the missed incidents.
     */
    List<Incident> getGhostIncidents();

    /**
     * Returns a list of {@link VideoDevice} objects representing the available video devices on the user machine.
     * @return the available video devices on the user machine
     */
    List<VideoDevice> getVideoDevices();

    /**
     * Returns the current selected video device.
     * @return the current selected video device.
     */
    VideoDevice getSelectedVideoDevice();

    /**
     * Sets the video device to use when sharing video.
     */
    void setSelectedVideoDevice(VideoDevice selectedVideoDevice);

    /**
     * Takes the same group and key pair as PreferenceManager.setPreference; loadPreference reads
     * the value back.
     */
    void savePreference(String group, String key, String value);

    String loadPreference(String group, String key);

    /**
     * Returns the list of {@link NavigationNode} instances currently available to the user machine.
     * @return a list of {@link NavigationNode} instances currently available
     */
    List<NavigationNode> getAgencies();

    /**
     * Returns a filtered and sorted list of {@link NavigationNode} instances currently available to the user machine.
     * @param filter an {@link EndpointFilter} instance containing the search query
     * @param order an {@link EndpointOrderBy} enum indicating how to sort the results.
     * @return a filtered and sorted list of {@link NavigationNode} instances currently available to the user machine
     */
    List<NavigationNode> getAgencies(EndpointFilter filter, EndpointOrderBy order);

    /**
     * Adds an endpoint type restriction on top of the filter and ordering of the two-argument
     * overload.
     */
    List<NavigationNode> getAgencies(Endpoint.Type type, EndpointFilter filter, EndpointOrderBy order);

    /**
     * Takes only the agency ID, with no type, filter or ordering, unlike
     * getEndpointsInAgencyWithType.
     */
    List<Endpoint> getEndpoints(String agencyId);

    /**
     * Returns a filtered and sorted list of {@link Endpoint} instances currently available to the user machine.
     * @param agencyId the ID of the {@link NavigationNode} instance with which the result set is being filtered
     * @param filter an {@link EndpointFilter} instance containing the search query
     * @param order an {@link EndpointOrderBy} enum indicating how to sort the results.
     * @return a filtered and sorted list of {@link Endpoint} instances currently available to the user machine
     */
    List<Endpoint> getEndpointsInAgencyWithType(String agencyId, Endpoint.Type type, EndpointFilter filter, EndpointOrderBy order);

    /**
     * Creates a managed talkgroup.
     * @param talkgroupName the name of the new managed talkgroup
     */
    void createTalkgroup(String talkgroupName);

    /**
     * Creates an incident.
     * @param organizationIds To whom the invitation is made
     */
    void createIncident(String incidentName, boolean onlyInvite, String... organizationIds);

    /**
     * Sets whether a managed talkgroup is online.
     * @param talkgroup the {@link Talkgroup} to change
     * @param online indicates whether the talkgroup should be online
     */
    void setTalkgroupOnline(Talkgroup talkgroup, boolean online);

    /**
     * Deletes a managed talkgroup.
     * @param talkgroup {@link Talkgroup} to delete.
     */
    void deleteTalkgroup(Talkgroup talkgroup);

    /**
     * Refreshes the managed talkgroups
     */
    void requestRefreshManagedTalkgroups();

    /**
     * Removes an endpoint from a managed talkgroup.
     * @param talkgroupId the ID of the {@link Talkgroup}
     * @param endpointId the endpoint to remove from the {@link Talkgroup}
     */
    void removeTalkgroupEndpoint(String talkgroupId, String endpointId);

    /**
     * Returns the {@link Endpoint} instance that matches the supplied ID.
     * @param endpointId the ID of the endpoint to search for
     * @return the {@link Endpoint} instance with the specified ID
     */
    Endpoint getEndpointById(String endpointId);

    /**
     * Returns an unfiltered list of all {@link Endpoint} instances currently available to the user machine.
     * @return the list of all {@link Endpoint} instances currently available to the user machine
     */
    List<Endpoint> getAllEndpoints();

    /**
     * Returns a filtered and sorted list of {@link Endpoint} instances currently available to the user machine and participating in a managed talkgroup.
     * @param talkgroup the {@link Talkgroup} to search for participating endpoints
     * @param agencyId the ID of the {@link NavigationNode} with which to filter by
     * @param order a {@link TalkgroupEndpointOrderBy} enum that specifies how to sort the resultset
     * @return a filtered and sorted list of {@link Endpoint} instances currently available to the user machine and participating in a managed talkgroup
     */
    List<Endpoint> getOnlineEndpointsInAgencyInTalkgroup(Talkgroup talkgroup, String agencyId, TalkgroupEndpointOrderBy order);

    /**
     * Returns a sorted list of {@link NavigationNode} instances currently available to the user machine and participating in a managed talkgroup.
     * @param talkgroup the {@link Talkgroup} to search for participating endpoints
     * @param order a {@link TalkgroupEndpointOrderBy} enum that specifies how to sort the resultset
     * @return a sorted list of {@link NavigationNode} instances currently available to the user machine and participating in a managed talkgroup
     */
    List<NavigationNode> getOnlineAgenciesInTalkgroup(Talkgroup talkgroup, TalkgroupEndpointOrderBy order);

    /**
     * Returns a sorted list of all managed talkgroups currently available to the user machine.
     * @param order a {@link TalkgroupOrderBy} enum that specifies how to sort the resultset
     * @return a sorted list of all managed talkgroups currently available to the user machine
     */
    List<Talkgroup> getManagedTalkgroups(TalkgroupOrderBy order);

    /**
     * Returns a sorted list of all adhoc talkgroups currently available to the user machine.
     * @param order a {@link TalkgroupOrderBy} enum that specifies how to sort the resultset
     * @return a sorted list of all adhoc talkgroups currently available to the user machine
     */
    List<Talkgroup> getAdhocTalkgroups(TalkgroupOrderBy order);

    /**
     * Returns a search result set from the search space of the agencies that are currently available to the user machine and matching search keywords
     * @param filter a {@link List} of search keywords that can be used as a filter for searching
     * @param exclude a {@link List} of search keywords that can be used to exclude from the filtered search results
     * @param order a {@link EndpointOrderBy} enum that specifies how to sort the resultset
     * @return a search result set from the search space of the agencies that are currently available to the user machine and matching search keywords
     */
    List<NavigationNode> advancedSearchAgencies(List<String> filter, List<String> exclude, EndpointOrderBy order);

    /**
     * Returns a search result set from the search space of the endpoints that are currently available to the user machine and are in a given agency and match search keywords.
     * @param filter a {@link List} of search keywords that can be used as a search filter for all {@link Endpoint} instances owned by the agency.
     * @param exclude a {@link List} of search keywords that can be used to exclude from the filtered search results
     * @param order a {@link EndpointOrderBy} enum that specifies how to sort the resultset
     * @return a search result set from the search space of the endpoints that are currently available to the user machine and are in a given agency and match search keywords.
     */
    List<Endpoint> advancedSearchEndpointsInAgency(String agencyId, List<String> filter, List<String> exclude, EndpointOrderBy order);

    /**
     * Returns the specified incident member.
     * @return the specified incident member
     */
    IncidentMember getIncidentMember(String incidentId, String organizationId);

    /**
     * Requests a map tab for an endpoint.
     */
    void requestMapTab(String endpointId);

    /**
     * Zooms to the map at an endpoint.
     */
    void requestMapZoomToEP(String endpointId);

    /**
     * Requests user attention at a map tab.
     */
    void requestMapUserAttention(String endpointId);

    /**
     * Sends a message to a map tab user.
     */
    void requestMapUserMessage(String endpointId, String messageTitle, String messageText);

    /**
     * Requests a reload of the web application.
     */
    void requestBrowserReload();

    /**
     * Display a notification when the browser has crashed.
     */
    void notifyBrowserCrash();

    /**
     * Launches debugging tools for the web application.
     */
    void requestBrowserDevelopmentTools();

    /**
     * Returns the manager that stores TNIC contacts and call history.
     */
    TnicContactManager getTnicContactManager();

    /**
     * Indicates whether the user is currently sharing his video.
     * @return {@code true} if the user is currently sharing his video, {@code false} otherwise
     */
    boolean isSharingVideo();

    /**
     * Returns the user video scale factor.
     * @return the user video scale factor
     */
    double getVideoScale();

    /**
     * Sets the user video scale factor.
     */
    void setVideoScale(double videoScale);

    /**
     * Returns the default user video scale factor.
     * @return the default user video scale factor
     */
    double getVideoScaleDefault();

    /**
     * The bitrate is an int, while scale and framerate are doubles. Each setting has a getter, a
     * setter and a default getter.
     */
    int getVideoBitrate();

    void setVideoBitrate(int videoBitrate);

    int getVideoBitrateDefault();

    double getVideoFramerate();

    void setVideoFramerate(double videoFramerate);

    double getVideoFramerateDefault();

    /**
     * Returns the list of available audio devices.
     * @return the available audio devices.
     */
    List<AudioDevice> getAudioDevices();

    /**
     * Sets the audio device to use for audio playback.
     */
    void setPlaybackDevice(AudioDevice device);

    /**
     * Sets the audio device to use for audio capture.
     */
    void setCaptureDevice(AudioDevice device);

    /**
     * Lists the available PTT devices. selectPttDevice picks one, and isPttDeviceSelected checks a
     * given device.
     */
    List<DeviceWrapper> getPttDevices();

    void selectPttDevice(DeviceWrapper deviceWrapper);

    /**
     * Indicates whether the specified PTT device is selected.
     * @return {@code true} if the specified PTT device is selected, {@code false} otherwise
     */
    boolean isPttDeviceSelected(DeviceWrapper deviceWrapper);

    /**
     * Goes to an incident.
     */
    void requestGoToIncident(String incidentId);

    /**
     * Requests the pending invitations tab. Pending invitations are listed by getPendingIncidents.
     */
    void requestPendingInvitationsTab();

    /**
     * Returns the manager that handles incident invitations.
     */
    InvitationManager getInvitationManager();
}
