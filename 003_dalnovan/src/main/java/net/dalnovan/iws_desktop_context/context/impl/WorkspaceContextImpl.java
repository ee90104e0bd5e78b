/*
 * Keeps one incident context per incident, keyed by incident net id, in step with the session's
 * incident manager. It is also the workspace-wide entry point for directory lookups, talkgroup
 * operations, preferences, and video and audio device choice. init() must run first: it creates
 * the context map and talker set, registers this object for incident callbacks, builds a context
 * for each existing incident, creates the contact, favorites and search managers, and picks audio
 * devices. Most other methods either forward to the session's managers, logging failures and
 * returning an empty list or null, or publish an event on the shared event handler. Asynchronous
 * talkgroup operations report their outcome through completion listeners that turn success or
 * failure into events.
 */
package net.dalnovan.iws_desktop_context.context.impl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Mixer;

import net.dalnovan.commons.EPSession;
import net.dalnovan.commons.dao.DaoException;
import net.dalnovan.commons.dao.EndpointFilter;
import net.dalnovan.commons.dao.EndpointOrderBy;
import net.dalnovan.commons.dao.OrderBy;
import net.dalnovan.commons.dao.TalkgroupEndpointOrderBy;
import net.dalnovan.commons.dao.TalkgroupOrderBy;
import net.dalnovan.commons.data.Endpoint;
import net.dalnovan.commons.data.Incident;
import net.dalnovan.commons.data.IncidentMember;
import net.dalnovan.commons.data.NavigationNode;
import net.dalnovan.commons.data.Talkgroup;
import net.dalnovan.commons.listeners.CreateIncidentListener;
import net.dalnovan.commons.listeners.IncidentListener;
import net.dalnovan.commons.service.ServiceException;
import net.dalnovan.commons.session.SessionException;
import net.dalnovan.commons.session.TalkgroupCompletionListener;
import net.dalnovan.commons.xml.message.GetToken;
import net.dalnovan.commons.xml.message.UserMessage;
import net.dalnovan.commons.xml.message.ValidateToken;
import net.dalnovan.ffmpeg_controller.FfmpegCommand;
import net.dalnovan.ffmpeg_controller.FfmpegFactory;
import net.dalnovan.ffmpeg_controller.VideoDevice;
import net.dalnovan.iws_desktop_context.backend.event.AudioCaptureDeviceEvent;
import net.dalnovan.iws_desktop_context.backend.event.AudioDevicesChangedEvent;
import net.dalnovan.iws_desktop_context.backend.event.AudioGlobalLastTalker;
import net.dalnovan.iws_desktop_context.backend.event.AudioPlaybackDeviceEvent;
import net.dalnovan.iws_desktop_context.backend.event.BrowserCrashEvent;
import net.dalnovan.iws_desktop_context.backend.event.BrowserDevToolsEvent;
import net.dalnovan.iws_desktop_context.backend.event.BrowserReloadEvent;
import net.dalnovan.iws_desktop_context.backend.event.GoToIncidentEvent;
import net.dalnovan.iws_desktop_context.backend.event.IncidentAddedEvent;
import net.dalnovan.iws_desktop_context.backend.event.IncidentRemovedEvent;
import net.dalnovan.iws_desktop_context.backend.event.MapRequestEvent;
import net.dalnovan.iws_desktop_context.backend.event.MapUserMessageEvent;
import net.dalnovan.iws_desktop_context.backend.event.MapZoomRequestEvent;
import net.dalnovan.iws_desktop_context.backend.event.ShowPendingInvitationsEvent;
import net.dalnovan.iws_desktop_context.backend.event.TalkgroupCreationEvent;
import net.dalnovan.iws_desktop_context.backend.event.TalkgroupDeletedEvent;
import net.dalnovan.iws_desktop_context.backend.event.TalkgroupMemberEvent;
import net.dalnovan.iws_desktop_context.backend.event.TalkgroupRefreshEvent;
import net.dalnovan.iws_desktop_context.backend.event.TalkgroupStateEvent;
import net.dalnovan.iws_desktop_context.backend.eventbus.EventHandler;
import net.dalnovan.iws_desktop_context.backend.eventbus.EventListener;
import net.dalnovan.iws_desktop_context.backend.sound.AudioDevice;
import net.dalnovan.iws_desktop_context.backend.sound.AudioDeviceChecker;
import net.dalnovan.iws_desktop_context.backend.sound.SoundPlayerFactory;
import net.dalnovan.iws_desktop_context.context.AudioManager;
import net.dalnovan.iws_desktop_context.context.EdgeContext;
import net.dalnovan.iws_desktop_context.context.FavoritesManager;
import net.dalnovan.iws_desktop_context.context.IncidentContext;
import net.dalnovan.iws_desktop_context.context.PreferenceManager;
import net.dalnovan.iws_desktop_context.context.RuntimeManager;
import net.dalnovan.iws_desktop_context.context.SearchManager;
import net.dalnovan.iws_desktop_context.context.TnicContactManager;
import net.dalnovan.iws_desktop_context.context.WorkspaceContext;
import net.dalnovan.iws_desktop_context.context.extra.IncidentColorPicker;
import net.dalnovan.iws_desktop_context.context.extra.Talker;
import net.dalnovan.iws_desktop_context.context.invitation.IncidentInvitation;
import net.dalnovan.iws_desktop_context.context.invitation.InvitationManager;
import net.dalnovan.usb_controller.hid.DeviceWrapper;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The implementation of a work space context for a session
 * Manages several incident contexts
 */
class WorkspaceContextImpl implements IncidentListener, WorkspaceContext, AudioDeviceChecker.AudioDeviceListener {

    private static final Log LOGGER = LogFactory.getLog(WorkspaceContextImpl.class);

    /**
     * Replaced by reinitialize; every lookup and operation uses whichever session is current at
     * the time of the call.
     */
    private EPSession mSession;
    /**
     * Every outcome and UI request in this class is published here, and listeners added through
     * addEventLisntener receive them.
     */
    private EventHandler mEventHandler;
    private EdgeContext mEdgeContextImpl;
    private AudioManager mAudioManager;
    private FavoritesManagerImpl mFavoritesManager;
    private SearchManagerImpl mSearchManager;
    private IncidentColorPicker mColorPicker;
    private TnicContactManager mTnicContactManager;
    /**
     * Supplies the preference manager, runtime manager and string converter used for saved
     * settings and ffmpeg device probing.
     */
    private EdgeContextParameters mContextParameters;
    private InvitationManagerImpl mInvitationManager;
    /**
     * Talkers currently active across all incidents; a concurrent set created by init and null
     * before it runs.
     */
    private Set<Talker> mLastTalkers;
    /**
     * Global last talker: cleared by addTalker, and set only when a removal leaves the active set
     * empty.
     */
    private Talker mLastTalker;

    /**
     * One context per incident net id; a ConcurrentHashMap, so it rejects null keys and values. It
     * is created by init and is null before init runs.
     */
    private Map<String, IncidentContextImpl> mIncidentContexts;
    /**
     * Read by checkInit; init sets it and nothing in this class clears it, not even stop.
     */
    private boolean mIsInit = false;

    /**
     * Only stores collaborators; nothing is registered or built here, so guarded methods throw
     * IllegalStateException until init runs.
     */
    public WorkspaceContextImpl(EdgeContext edgeContext, EPSession session, EventHandler eventHandler,
            AudioManager audioManager, EdgeContextParameters parameters, InvitationManagerImpl invitationManager) {
        mSession = session;
        mEventHandler = eventHandler;
        mEdgeContextImpl = edgeContext;
        mAudioManager = audioManager;
        mContextParameters = parameters;
        mInvitationManager = invitationManager;
    }

    protected void init() {
        // Set first because getIncidents, called below, runs checkInit and would otherwise throw.
        mIsInit = true;
        // A fresh map on every call, so after reinitialize the contexts are rebuilt into an empty
        // map.
        mIncidentContexts = new ConcurrentHashMap<String, IncidentContextImpl>();
        mLastTalkers = ConcurrentHashMap.newKeySet();
        mColorPicker = new IncidentColorPicker();

        try {
            // Registration comes before listing the incidents; if a callback also delivers one of
            // them, the containsKey check in onIncidentAdded skips the second add.
            mSession.getIncidentManager().addIncidentCallback(this);
            List<Incident> incidents = getIncidents();
            for (Incident incident : incidents) {
                onIncidentAdded(incident);
            }
        } catch (ServiceException e) {
            // After a service failure the steps below still run, so the managers and audio devices
            // are set up even when there are no incident contexts.
            LOGGER.error("Problem initializing WorkspaceContext", e);
        }

        // The three managers share the same preference manager; favorites and search also publish
        // on the shared event handler.
        mTnicContactManager = new TnicContactManagerImpl(mContextParameters.getPreferenceManager());
        mFavoritesManager = new FavoritesManagerImpl(mContextParameters.getPreferenceManager(), mEventHandler);
        mSearchManager = new SearchManagerImpl(mContextParameters.getPreferenceManager(), mEventHandler);

        // From here on, device count changes call onAudioDeviceCountChanged, which reruns device
        // selection.
        AudioDeviceChecker.getInstance().addListener(this);

        initializeAudioDevices();
    }

    /**
     * Switches to the new session, tears down every context and announces each removal, then runs
     * init to rebuild everything from that session.
     */
    public void reinitialize(EPSession session) {
        LOGGER.debug("Reinitializing Conext");
        mSession = session;
        Iterator<Map.Entry<String, IncidentContextImpl>> iterator = mIncidentContexts.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, IncidentContextImpl> entry = iterator.next();
            // Each context is shut down before its IncidentRemovedEvent goes out, and
            // iterator.remove drops it from the map as the walk goes on.
            entry.getValue().shutdown();
            mEventHandler.sendEvent(new IncidentRemovedEvent(entry.getValue().getIncident()));
            iterator.remove();
        }
        // init replaces the map, the talker set and the managers, and picks audio devices again.
        init();
        LOGGER.debug("Reinitialize complete!");
    }

    /**
     * Shuts down and removes every context without sending IncidentRemovedEvent. mIsInit stays
     * true, so guarded methods still pass and see an empty map.
     */
    public void stop() {
        LOGGER.debug("WorkspaceContext stopping...");
        Iterator<Map.Entry<String, IncidentContextImpl>> iterator = mIncidentContexts.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, IncidentContextImpl> entry = iterator.next();
            entry.getValue().shutdown();
            iterator.remove();
        }
        LOGGER.debug("WorkspaceContext stopped.");
    }

    /**
     * Clears all audio selected flags for all contexts except the one with the given incidentNetId
     * @param incidentNetId
     */
    void clearAudioSelected(String incidentNetId) {
        // Does nothing before init. StringUtils.equals is null-safe and the map holds no null
        // keys, so a null id clears every context. For example, with contexts A and B,
        // clearAudioSelected("A") clears only B.
        if (mIncidentContexts != null) {
            Iterator<Map.Entry<String, IncidentContextImpl>> iterator = mIncidentContexts.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, IncidentContextImpl> entry = iterator.next();
                IncidentContextImpl incidentContext = entry.getValue();
                if (incidentContext != null) {
                    if (!StringUtils.equals(incidentNetId, entry.getKey())) {
                        incidentContext.clearAudioSelected();
                    }
                }
            }
        }
    }

    /**
     * Two passes. The first keeps devices matching the saved names; the second gives any role
     * still unset the first capable device in mixer order. Each choice goes through
     * setCaptureDevice or setPlaybackDevice, which save the name, update the audio manager and
     * publish an event. Example: saved capture "Mic A" is present but the saved playback device is
     * gone, so pass one picks Mic A and pass two picks the first playback device and overwrites
     * the saved playback name.
     */
    void initializeAudioDevices() {
        LOGGER.debug("initializing audio devices");
        List<AudioDevice> audioDevices = getAudioDevices();
        String savedCaptureDevice = mContextParameters.getPreferenceManager().getPreference("configuration", "audio.capture.device");
        String savedPlaybackDevice = mContextParameters.getPreferenceManager().getPreference("configuration", "audio.playback.device");
        boolean isCaptureDeviceSelected = false;
        boolean isPlaybackDeviceSelected = false;

        // check for saved values first, then default to the first available device
        for (AudioDevice device : audioDevices) {
            // Selected is one flag per device, not per role, so each role also checks the device
            // name against its own saved name.
            if (device.isCaptureDevice() && device.isSelected() && StringUtils.equals(device.getName(), savedCaptureDevice)) {
                isCaptureDeviceSelected = true;
                setCaptureDevice(device);
            }
            if (device.isPlaybackDevice() && device.isSelected() && StringUtils.equals(device.getName(), savedPlaybackDevice)) {
                isPlaybackDeviceSelected = true;
                setPlaybackDevice(device);
            }
        }

        // The second pass is skipped only when both roles were matched from preferences; a role
        // with no capable device stays unset.
        if (!isCaptureDeviceSelected || !isPlaybackDeviceSelected) {
            for (AudioDevice device : audioDevices) {
                // Each flag flips on its first hit, so each role is set once in this pass; one
                // device able to do both may fill both roles.
                if (!isCaptureDeviceSelected && device.isCaptureDevice()) {
                    isCaptureDeviceSelected = true;
                    setCaptureDevice(device);
                }
                if (!isPlaybackDeviceSelected && device.isPlaybackDevice()) {
                    isPlaybackDeviceSelected = true;
                    setPlaybackDevice(device);
                }
            }
        }
    }

    protected EventHandler getEventHandler() {
        return mEventHandler;
    }

    /**
     * Any new active talker clears the global last talker, so getLastTalker returns null while
     * anyone is talking. A talker equal to one already in the set is not added twice.
     */
    protected void addTalker(Talker lastTalker) {
        LOGGER.debug("Workspace last talker update to " + lastTalker.getEndpointId() + " : " + lastTalker.getIncidentNetId());
        if (mLastTalkers != null) {
            mLastTalkers.add(lastTalker);
        }
        mLastTalker = null;
    }

    /**
     * The talker whose removal empties the set becomes the global last talker and is announced.
     * Example: with A and B talking, removing A leaves {B} and nothing is sent; removing B empties
     * the set, so B becomes last talker. The size check runs even if nothing was removed, so on an
     * empty set any call announces the given talker.
     */
    protected void removeTalker(Talker lastTalker) {
        if (mLastTalkers != null) {
            mLastTalkers.remove(lastTalker);
            if (mLastTalkers.size() == 0) {
                LOGGER.debug("New global last talker " + lastTalker.toString());
                mLastTalker = lastTalker;
                mEventHandler.sendEvent(new AudioGlobalLastTalker(lastTalker));
            }
        }
    }

    /**
     * Guard used by most public methods; it checks only the flag, so it also passes after stop.
     */
    private void checkInit() {
        if (!mIsInit) {
            throw new IllegalStateException("WorkspaceContext has not been initialized!, make sure you call init()");
        }
    }

    @Override
    public IncidentContext getIncidentContext(String incidentNetId) {
        checkInit();
        // Returns null for an id with no registered context.
        return mIncidentContexts.get(incidentNetId);
    }

    @Override
    public FavoritesManager getFavoritesManager() {
        checkInit();
        return mFavoritesManager;
    }

    @Override
    public SearchManager getSearchManager() {
        checkInit();
        return mSearchManager;
    }

    @Override
    public void addEventLisntener(EventListener eventListener) {
        checkInit();
        mEventHandler.addEventListener(eventListener);
    }

    @Override
    public void removeEventListener(EventListener eventListener) {
        checkInit();
        mEventHandler.removeListener(eventListener);
    }

    @Override
    public void epswTokenGet(GetToken getToken) {
        checkInit();
        try {
            mSession.sendMessage(getToken);
        } catch (ServiceException e) {
            LOGGER.error("Unable to send GetToken to epsw", e);
        }
    }

    @Override
    public void epswTokenValidate(ValidateToken validateToken) {
        checkInit();
        try {
            mSession.sendMessage(validateToken);
        } catch (ServiceException e) {
            LOGGER.error("Unable to send ValidateToken to epsw", e);
        }
    }

    @Override
    public Talker getLastTalker() {
        checkInit();
        return mLastTalker;
    }

    @Override
    public boolean isVideoAutoPlay() {
        checkInit();
        // parseBoolean accepts "true" in any letter case; a missing or other value gives false, so
        // autoplay defaults to off.
        return Boolean.parseBoolean(loadPreference("configuration", "menu.autoplay.selected"));
    }

    @Override
    public void setVideoAutoPlay(boolean autoPlay) {
        checkInit();
        LOGGER.debug("Updating VideoAutoPlay to: [" + autoPlay + "]");
        savePreference("configuration", "menu.autoplay.selected", Boolean.toString(autoPlay));
    }

    @Override
    public boolean isPreferEmbeddedVideoDisplay() {
        checkInit();
        String value = loadPreference("configuration", "menu.prefer.embedded.video.display");
        // Unlike autoplay, a missing or empty value means true. Examples: null gives true, "false"
        // gives false, "yes" gives false.
        return StringUtils.isEmpty(value) || Boolean.parseBoolean(value);
    }

    @Override
    public void setPreferEmbeddedVideoDisplay(boolean enable) {
        checkInit();
        LOGGER.debug("Updating preferEmbeddedVideoDisplay to: [" + enable + "]");
        savePreference("configuration", "menu.prefer.embedded.video.display", Boolean.toString(enable));
    }

    @Override
    public boolean isDisplayMissedInvite() {
        checkInit();
        String display = loadPreference("configuration", "menu.missedinvites.selected");
        // Same default-to-true rule as embedded video display: "FALSE" disables, an absent value
        // enables.
        boolean enable = true;
        if (!StringUtils.isEmpty(display)) {
            enable = Boolean.parseBoolean(display);
        }
        return enable;
    }

    @Override
    public void setDisplayMissedInvite(boolean enable) {
        checkInit();
        LOGGER.debug("Updating DisplayMissedInvites to: [" + enable + "]");
        savePreference("configuration", "menu.missedinvites.selected", Boolean.toString(enable));
    }

    @Override
    public List<Incident> getIncidents() {
        checkInit();
        List<Incident> incidents = new ArrayList<Incident>();
        try {
            incidents = mSession.getIncidentManager().getAllIncidents();
        } catch (ServiceException e) {
            LOGGER.error("Not able to get all incidents from commons!", e);
        }
        return incidents;
    }

    @Override
    public List<Incident> getIncidentsWeAreIn() {
        checkInit();
        List<Incident> incidents = new ArrayList<Incident>();
        try {
            // Only incidents that include this session's endpoint id, whatever this endpoint's
            // membership status is.
            incidents = mSession.getIncidentManager().getIncidents(mSession.getSessionData().getEndpointId());
        } catch (ServiceException e) {
            LOGGER.error("Not able to get all incidents we are part of!", e);
        }
        return incidents;
    }

    @Override
    public boolean hasIncidentNotifications() {
        // Returns at the first context reporting notifications; with no contexts the answer is
        // false.
        Iterator<Map.Entry<String, IncidentContextImpl>> iterator = mIncidentContexts.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, IncidentContextImpl> entry = iterator.next();
            if (entry.getValue().hasIncidentNotifications()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public List<Incident> getActiveIncidents() {
        checkInit();
        List<Incident> incidents = new ArrayList<Incident>();
        try {
            String endpointId = mSession.getSessionData().getEndpointId();
            // Narrower than getIncidentsWeAreIn: only incidents where this endpoint's membership
            // status is ACCEPTED.
            incidents = mSession.getIncidentManager().getAllIncidents(endpointId, IncidentMember.Status.ACCEPTED);
        } catch (ServiceException e) {
            LOGGER.error("Not able to get all incidents we are part of!", e);
        }
        return incidents;
    }

    @Override
    public List<IncidentInvitation> getPendingIncidents() {
        // No checkInit here; the invitation manager comes from the constructor, so this works
        // before init.
        return mInvitationManager.getPendingIncidents();
    }

    @Override
    public void removeMissedInvitation(String incidentNetId) {
        mInvitationManager.removeMissed(incidentNetId);
    }

    @Override
    public List<Incident> getGhostIncidents() {
        checkInit();
        List<Incident> incidents = new ArrayList<Incident>();
        try {
            String endpointId = mSession.getSessionData().getEndpointId();
            // The incident manager's incidents without this endpoint.
            incidents = mSession.getIncidentManager().getAllIncidentsWithout(endpointId);
        } catch (ServiceException e) {
            LOGGER.error("Not able to get all incidents we are part of!", e);
        }
        return incidents;
    }

    @Override
    public VideoDevice getSelectedVideoDevice() {
        // The saved id and label are used as they are; only an empty id triggers an ffmpeg probe,
        // after which the first device found is saved and returned. With no ffmpeg command or no
        // devices, the result still carries whatever was saved, so the label may be set while the
        // id is empty.
        PreferenceManager preferenceManager = mContextParameters.getPreferenceManager();
        RuntimeManager runtimeManager = mContextParameters.getRuntimeManager();
        String deviceId = preferenceManager.getPreference("configuration", "menu.video.capture.devices.id");
        String deviceLabel = preferenceManager.getPreference("configuration", "menu.video.capture.devices.label");
        if (StringUtils.isEmpty(deviceId)) {
            FfmpegCommand command = FfmpegFactory.getFfmpegCommand(runtimeManager.getFfmpegDir());
            if (command != null) {
                List<VideoDevice> videoDevices = command.getVideoDevices(mContextParameters.getStringConverter());
                if (videoDevices.size() > 0) {
                    setSelectedVideoDevice(videoDevices.get(0));
                    deviceId = videoDevices.get(0).getId();
                    deviceLabel = videoDevices.get(0).getLabel();
                }
            }
        }
        // The constructor takes the label first, then the id.
        return new VideoDevice(deviceLabel, deviceId);
    }

    @Override
    public void setSelectedVideoDevice(VideoDevice device) {
        // Id and label are both saved so getSelectedVideoDevice can rebuild the device without
        // probing ffmpeg again.
        LOGGER.debug("Setting selected video device to: " + device.getId());
        savePreference("configuration", "menu.video.capture.devices.id", device.getId());
        savePreference("configuration", "menu.video.capture.devices.label", device.getLabel());
    }

    @Override
    public List<VideoDevice> getVideoDevices() {
        RuntimeManager runtimeManager = mContextParameters.getRuntimeManager();
        FfmpegCommand command = FfmpegFactory.getFfmpegCommand(runtimeManager.getFfmpegDir());
        List<VideoDevice> devices;
        // A null command from the factory gives an empty list, not null.
        if (command != null) {
            devices = command.getVideoDevices(mContextParameters.getStringConverter());
        } else {
            devices = new ArrayList<VideoDevice>();
        }
        return devices;
    }

    @Override
    public void savePreference(String node, String key, String value) {
        // Every configuration getter and setter in this class reads or writes through the
        // preference manager, mostly under node "configuration".
        PreferenceManager preferenceManager = mContextParameters.getPreferenceManager();
        preferenceManager.setPreference(node, key, value);
    }

    @Override
    public String loadPreference(String node, String key) {
        PreferenceManager preferenceManager = mContextParameters.getPreferenceManager();
        return preferenceManager.getPreference(node, key);
    }

    @Override
    public EdgeContext getEdgeContext() {
        return mEdgeContextImpl;
    }

    @Override
    public List<NavigationNode> getAgencies() {
        checkInit();
        // This lookup and the similar ones below start from an empty list and keep it if the
        // service call fails, so callers can't tell a failure from no results.
        List<NavigationNode> list = new ArrayList<NavigationNode>();
        try {
            list = mSession.getEndpointManager().getAllAgencies();
        } catch (ServiceException e) {
            LOGGER.error("Unable to get agencies", e);
        }
        return list;
    }

    @Override
    public List<NavigationNode> getAgencies(EndpointFilter filter, EndpointOrderBy orderBy) {
        checkInit();
        List<NavigationNode> list = new ArrayList<NavigationNode>();
        try {
            list = mSession.getEndpointManager().getAllAgencies(filter, orderBy);
        } catch (ServiceException e) {
            LOGGER.error("Unable to get agencies with filter", e);
        }
        return list;
    }

    @Override
    public List<NavigationNode> getAgencies(Endpoint.Type type, EndpointFilter filter, EndpointOrderBy orderBy) {
        checkInit();
        List<NavigationNode> list = new ArrayList<NavigationNode>();
        try {
            list = mSession.getEndpointManager().getAllAgenciesWithType(type, filter, orderBy);
        } catch (ServiceException e) {
            LOGGER.error("Unable to get all agencies with type filter", e);
        }
        return list;
    }

    @Override
    public List<Endpoint> getEndpointsInAgencyWithType(String agency, Endpoint.Type type, EndpointFilter filter, EndpointOrderBy orderBy) {
        checkInit();
        List<Endpoint> list = new ArrayList<Endpoint>();
        try {
            list = mSession.getEndpointManager().getEndpointsInAgencyWithType(agency, type, filter, orderBy);
        } catch (ServiceException e) {
            LOGGER.error("Unable to get agencies with filter", e);
        }
        return list;
    }

    @Override
    public List<Endpoint> getEndpoints(String agency) {
        checkInit();
        List<Endpoint> endpoints = new ArrayList<Endpoint>();
        try {
            // No filter; sorted by endpoint name, then by the talkgroup-enabled flag, both
            // ascending.
            endpoints = mSession.getEndpointManager().getEndpointsInAgency(agency, null,
                    new EndpointOrderBy().orderByEndpointName(OrderBy.ASCENDING).orderByTalkgroupEnabled(OrderBy.ASCENDING));
        } catch (ServiceException e) {
            LOGGER.error("Unable to get endpoints for " + agency, e);
        }
        return endpoints;
    }

    @Override
    public List<Endpoint> getAllEndpoints() {
        checkInit();
        List<Endpoint> endpoints = new ArrayList<Endpoint>();
        try {
            endpoints = mSession.getEndpointManager().getAllEndpoints();
        } catch (ServiceException e) {
            LOGGER.error("Unable to get all endpoints", e);
        }
        return endpoints;
    }

    @Override
    public List<Endpoint> getOnlineEndpointsInAgencyInTalkgroup(Talkgroup talkgroup, String agency, TalkgroupEndpointOrderBy orderBy) {
        checkInit();
        List<Endpoint> endpoints = new ArrayList<Endpoint>();
        try {
            // Talkgroup manager queries throw DaoException rather than ServiceException, hence the
            // different catch.
            endpoints = mSession.getTalkgroupManager().getOnlineEndpointsInAgencyInTalkgroup(talkgroup, agency, orderBy);
        } catch (DaoException e) {
            LOGGER.error("Unable to get endpoints in agency", e);
        }
        return endpoints;
    }

    @Override
    public List<NavigationNode> getOnlineAgenciesInTalkgroup(Talkgroup talkgroup, TalkgroupEndpointOrderBy orderBy) {
        checkInit();
        List<NavigationNode> agencies = new ArrayList<NavigationNode>();
        try {
            agencies = mSession.getTalkgroupManager().getOnlineAgenciesInTalkgroup(talkgroup, orderBy);
        } catch (DaoException e) {
            LOGGER.error("Unable to get endpoints in agency", e);
        }
        return agencies;
    }

    @Override
    public List<NavigationNode> advancedSearchAgencies(List<String> textSearch, List<String> iconId, EndpointOrderBy orderBy) {
        checkInit();
        List<NavigationNode> agencies = new ArrayList<NavigationNode>();
        try {
            agencies = mSession.getEndpointManager().advancedSearchAgencies(textSearch, iconId, orderBy);
        } catch (ServiceException e) {
            LOGGER.error("Unable to advancedSearchAgencies", e);
        }
        return agencies;
    }

    @Override
    public List<Endpoint> advancedSearchEndpointsInAgency(String agencyName, List<String> textSearch, List<String> iconId, EndpointOrderBy orderBy) {
        checkInit();
        List<Endpoint> endpoints = new ArrayList<Endpoint>();
        try {
            endpoints = mSession.getEndpointManager().advancedSearchEndpointsInAgency(agencyName, textSearch, iconId, orderBy);
        } catch (ServiceException e) {
            LOGGER.error("Unable to advancedSearchAgencies", e);
        }
        return endpoints;
    }

    @Override
    public IncidentMember getIncidentMember(String endpointId, String incidentNetId) {
        checkInit();
        // Stays null if the service call fails.
        IncidentMember incidentMember = null;
        try {
            incidentMember = mSession.getIncidentManager().getIncidentMember(endpointId, incidentNetId);
        } catch (ServiceException e) {
            LOGGER.error("Unable to get incidentMember", e);
        }
        return incidentMember;
    }

    @Override
    public List<Talkgroup> getManagedTalkgroups(TalkgroupOrderBy orderBy) {
        checkInit();
        List<Talkgroup> talkgroups = new ArrayList<Talkgroup>();
        try {
            talkgroups = mSession.getTalkgroupManager().getManagedTalkgroups(orderBy);
        } catch (DaoException e) {
            LOGGER.error("Unable to get managed talkgroups", e);
        }
        return talkgroups;
    }

    @Override
    public List<Talkgroup> getAdhocTalkgroups(TalkgroupOrderBy orderBy) {
        checkInit();
        List<Talkgroup> talkgroups = new ArrayList<Talkgroup>();
        try {
            talkgroups = mSession.getTalkgroupManager().getAdhocTalkgroups(orderBy);
        } catch (DaoException e) {
            LOGGER.error("Unable to get managed talkgroups", e);
        }
        return talkgroups;
    }

    @Override
    public void createTalkgroup(String name) {
        checkInit();
        // Does nothing without a session. The outcome comes later as a TalkgroupCreationEvent with
        // the name and a success flag. A SessionException thrown while starting the request is
        // only logged, and no event is sent.
        if (mSession != null) {
            try {
                mSession.getTalkgroupManager().createAdhoc(name, new TalkgroupCompletionListener() {
                    @Override
                    public void onSuccess() {
                        mEventHandler.sendEvent(new TalkgroupCreationEvent(name, true));
                    }

                    @Override
                    public void onFailure(SessionException er) {
                        LOGGER.error("CreateTalkgroup: " + name, er);
                        mEventHandler.sendEvent(new TalkgroupCreationEvent(name, false));
                    }
                });
            } catch (SessionException e) {
                LOGGER.error("Failed to create talkgroup", e);
            }
        }
    }

    @Override
    public void createIncident(String name, boolean secure, String ... endpointId) {
        checkInit();
        if (mSession != null) {
            try {
                // The varargs endpoint ids are captured by the listener and used only in onCreate;
                // onError only logs, so no event is sent and nobody is invited.
                mSession.getIncidentManager().createIncident(name, secure, false, new CreateIncidentListener() {
                    @Override
                    public void onError(UserMessage message) {
                        LOGGER.warn("on Error is called creating incident '" + name + "' " + message.getText());
                    }

                    @Override
                    public void onCreate(Incident incident) {
                        // Invites go out through the incident's context; when onCreate runs before
                        // onIncidentAdded has registered it, it is registered here (the second add is
                        // skipped).
                        if (endpointId != null && endpointId.length > 0) {
                            IncidentContext incidentContext = getIncidentContext(incident.getIncidentNetId());
                            if (incidentContext == null) {
                                onIncidentAdded(incident);
                                incidentContext = getIncidentContext(incident.getIncidentNetId());
                            }
                            if (incidentContext != null) {
                                // Endpoints are invited one by one in the order given.
                                for (int i = 0; i < endpointId.length; i++) {
                                    LOGGER.debug("auto inviting endpoint " + endpointId[i] + " to " + name);
                                    incidentContext.inviteEndpoint(endpointId[i]);
                                }
                            }
                        }
                    }
                });
            } catch (ServiceException e) {
                LOGGER.error("Unable to create incident '" + name + "'", e);
            }
        }
    }

    @Override
    public void setTalkgroupOnline(Talkgroup talkgroup, boolean online) {
        checkInit();
        if (mSession != null && talkgroup != null) {
            // The direction is fixed once, so success, a callback failure and a thrown
            // ServiceException all report the requested direction in their TalkgroupStateEvent.
            TalkgroupStateEvent.Type type = (online ? TalkgroupStateEvent.Type.ONLINE : TalkgroupStateEvent.Type.OFFLINE);
            try {
                TalkgroupCompletionListener completionListener = new TalkgroupCompletionListener() {
                    @Override
                    public void onSuccess() {
                        mEventHandler.sendEvent(new TalkgroupStateEvent(type, talkgroup, true));
                    }

                    @Override
                    public void onFailure(SessionException er) {
                        LOGGER.error("Error taking talkgroup online: " + talkgroup, er);
                        mEventHandler.sendEvent(new TalkgroupStateEvent(type, talkgroup, false));
                    }
                };
                // One completion listener serves both directions.
                if (online) {
                    LOGGER.debug("taking talkgroup " + talkgroup.getName() + " ONLINE");
                    mSession.getTalkgroupManager().takeAdhocOnline(talkgroup, completionListener);
                } else {
                    LOGGER.debug("taking talkgroup " + talkgroup.getName() + " OFFLINE");
                    mSession.getTalkgroupManager().takeAdhocOffline(talkgroup, completionListener);
                }
            } catch (ServiceException er) {
                LOGGER.error("Error taking talkgroup online: " + talkgroup, er);
                // Unlike createTalkgroup, a failure to start the request still sends a failure
                // event, so listeners always get an outcome.
                mEventHandler.sendEvent(new TalkgroupStateEvent(type, talkgroup, false));
            }
        }
    }

    @Override
    public void deleteTalkgroup(Talkgroup talkgroup) {
        checkInit();
        if (mSession != null) {
            try {
                // The outcome arrives as a TalkgroupDeletedEvent; both a callback failure and a
                // thrown ServiceException send one with success false.
                mSession.getTalkgroupManager().deleteAdhoc(talkgroup, new TalkgroupCompletionListener() {
                    @Override
                    public void onSuccess() {
                        mEventHandler.sendEvent(new TalkgroupDeletedEvent(talkgroup, true));
                    }

                    @Override
                    public void onFailure(SessionException er) {
                        LOGGER.error("Error deleting talkgroup: " + talkgroup, er);
                        mEventHandler.sendEvent(new TalkgroupDeletedEvent(talkgroup, false));
                    }
                });
            } catch (ServiceException er) {
                LOGGER.error("Error deleting talkgroup: " + talkgroup, er);
                mEventHandler.sendEvent(new TalkgroupDeletedEvent(talkgroup, false));
            }
        }
    }

    @Override
    public void requestRefreshManagedTalkgroups() {
        checkInit();
        try {
            // Only success publishes an event, a TalkgroupRefreshEvent for the managed type;
            // failures are only logged.
            mSession.getTalkgroupManager().refreshManagedTalkgroups(new TalkgroupCompletionListener() {
                public void onSuccess() {
                    mEventHandler.sendEvent(new TalkgroupRefreshEvent(Incident.Type.TALKGROUP_MANAGED));
                }

                public void onFailure(SessionException er) {
                    LOGGER.error("Unable to refresh managed talkgroups!", er);
                }
            });
        } catch (SessionException er) {
            LOGGER.error("Unable to refresh managed talkgroups!", er);
        }
    }

    @Override
    public void removeTalkgroupEndpoint(String talkgroupName, String endpointId) {
        // Resolves the endpoint, then takes the first ad hoc talkgroup whose name equals the given
        // one; managed talkgroups are not searched. If no name matches, nothing happens and no
        // event is sent.
        try {
            Endpoint endpoint = mSession.getEndpointManager().getEndpointById(endpointId);
            List<Talkgroup> talkgroups = mSession.getTalkgroupManager().getAdhocTalkgroups(null);
            Talkgroup talkgroup = null;
            for (Talkgroup temp : talkgroups) {
                if (temp.getName().equals(talkgroupName)) {
                    talkgroup = temp;
                    break;
                }
            }
            if (talkgroup != null) {
                // The outcome arrives as a TalkgroupMemberEvent with the REMOVE action and a
                // success flag.
                mSession.getTalkgroupManager().removeMember(talkgroup, endpoint, new TalkgroupCompletionListener() {
                    @Override
                    public void onSuccess() {
                        mEventHandler.sendEvent(new TalkgroupMemberEvent(TalkgroupMemberEvent.Action.REMOVE, endpoint, talkgroupName, true));
                    }

                    @Override
                    public void onFailure(SessionException er) {
                        LOGGER.error("Error removing: " + endpoint.getEndpointId() + " from " + talkgroupName, er);
                        mEventHandler.sendEvent(new TalkgroupMemberEvent(TalkgroupMemberEvent.Action.REMOVE, endpoint, talkgroupName, false));
                    }
                });
            }
        } catch (ServiceException e) {
            LOGGER.error("Unable to remove member from talkgroup", e);
        }
    }

    @Override
    public Endpoint getEndpointById(String endpointId) {
        Endpoint endpoint = null;
        // Returns null without a session, and also when the lookup fails, since the failure is
        // only logged.
        if (mSession != null) {
            try {
                endpoint = mSession.getEndpointManager().getEndpointById(endpointId);
            } catch (ServiceException e) {
                LOGGER.error("Unable to get Endpoint by id " + endpointId);
            }
        }
        return endpoint;
    }

    @Override
    public void requestMapTab(String incidentNetId) {
        checkInit();
        LOGGER.debug("Requesting map tab for " + incidentNetId);
        // Map requests only publish events; the listeners on the event handler act on them.
        mEventHandler.sendEvent(new MapRequestEvent(incidentNetId));
    }

    @Override
    public void requestMapZoomToEP(String endpointId) {
        checkInit();
        LOGGER.debug("Requesting map zoom to ep: " + endpointId);
        mEventHandler.sendEvent(new MapZoomRequestEvent(endpointId));
    }

    @Override
    public void requestMapUserAttention(String incidentNetId) {
        LOGGER.debug("Requesting map user attention: " + incidentNetId);
        // Unlike the other map requests, this goes straight to the incident's map manager; an
        // unknown id does nothing.
        IncidentContext incidentContext = mIncidentContexts.get(incidentNetId);
        if (incidentContext != null) {
            incidentContext.getMapManager().requestMapAttention();
        }
    }

    @Override
    public void requestMapUserMessage(String incidentNetId, String title, String message) {
        LOGGER.debug("Requesting map user message: " + incidentNetId);
        mEventHandler.sendEvent(new MapUserMessageEvent(incidentNetId, title, message));
    }

    @Override
    public void requestBrowserReload() {
        mEventHandler.sendEvent(new BrowserReloadEvent());
    }

    @Override
    public void notifyBrowserCrash() {
        mEventHandler.sendEvent(new BrowserCrashEvent());
    }

    @Override
    public void requestBrowserDevelopmentTools() {
        mEventHandler.sendEvent(new BrowserDevToolsEvent());
    }

    @Override
    public TnicContactManager getTnicContactManager() {
        checkInit();
        return mTnicContactManager;
    }

    @Override
    public boolean isSharingVideo() {
        checkInit();
        // Stops at the first context that is sharing video.
        boolean flag = false;
        if (mIncidentContexts != null) {
            for (Map.Entry<String, IncidentContextImpl> item : mIncidentContexts.entrySet()) {
                if (item.getValue().isSharingVideo()) {
                    flag = true;
                    break;
                }
            }
        }
        return flag;
    }

    @Override
    public double getVideoScale() {
        PreferenceManager preferenceManager = mContextParameters.getPreferenceManager();
        String qualityString = preferenceManager.getPreference("configuration", "menu.video.quality");
        // Example: a saved "0.5" gives 0.5, while an empty value or "abc" leaves the default 1.0.
        double scale = getVideoScaleDefault();
        if (!StringUtils.isEmpty(qualityString)) {
            try {
                scale = Double.parseDouble(qualityString);
            } catch (NumberFormatException e) {
                // leave video scale at default setting
                LOGGER.debug("Invalid video scale set: " + qualityString + " using " + scale);
            }
        }
        return scale;
    }

    @Override
    public void setVideoScale(double scale) {
        // Stored as text, so 0.75 becomes "0.75", which getVideoScale parses back.
        savePreference("configuration", "menu.video.quality", scale + "");
    }

    @Override
    public int getVideoBitrate() {
        PreferenceManager preferenceManager = mContextParameters.getPreferenceManager();
        String bitrateString = preferenceManager.getPreference("configuration", "menu.video.bitrate");
        int bitrate = getVideoBitrateDefault();
        if (!StringUtils.isEmpty(bitrateString)) {
            try {
                bitrate = Integer.parseInt(bitrateString);
            } catch (NumberFormatException e) {
                // leave video bitrate at default setting
                LOGGER.debug("Invalid video bitrate set: " + bitrateString + " using " + bitrate);
            }

            // make sure bitrate follows the edge context maximum
            try {
                // If the edge maximum doesn't parse, the error is logged and the bitrate is kept.
                int maxBitrate = Integer.parseInt(mEdgeContextImpl.getMaxVideoBitrate());
                if (bitrate > maxBitrate) {
                    LOGGER.debug("bitrate: " + bitrate + " exceeds max bitrate " + maxBitrate);
                    bitrate = maxBitrate;
                }
            } catch (NumberFormatException e) {
                LOGGER.error("Unable to parse max bitrate: " + mEdgeContextImpl.getMaxVideoBitrate());
            }
        }

        // do final check against server
        try {
            // Integer.parseInt throws NumberFormatException for null too, so a missing server
            // maximum leaves the bitrate as it is.
            int maxServer = Integer.parseInt(mSession.getSessionData().getMaxVideoBitrate());
            if (bitrate > maxServer) {
                bitrate = maxServer;
            }
        } catch (NumberFormatException e) {
            LOGGER.error("Unable to retrieve server max video bitrate", e);
        }

        return bitrate;
    }

    @Override
    public void setVideoBitrate(int bitrate) {
        savePreference("configuration", "menu.video.bitrate", bitrate + "");
    }

    @Override
    public double getVideoFramerate() {
        PreferenceManager preferenceManager = mContextParameters.getPreferenceManager();
        String framerate = preferenceManager.getPreference("configuration", "menu.video.framerate");
        double rate = getVideoFramerateDefault();
        if (!StringUtils.isEmpty(framerate)) {
            try {
                rate = Double.parseDouble(framerate);
            } catch (NumberFormatException e) {
                // leave video framerate at default setting
                LOGGER.debug("Invalid video quality set: " + framerate);
            }
        }
        return rate;
    }

    @Override
    public void setVideoFramerate(double framerate) {
        savePreference("configuration", "menu.video.framerate", framerate + "");
    }

    @Override
    public double getVideoScaleDefault() {
        // The float 1f widens to 1.0, the scale used when none is saved or the saved one doesn't
        // parse.
        return 1f;
    }

    @Override
    public int getVideoBitrateDefault() {
        // default to 256k, or 768k when the server allows at least that much
        int max = 256;
        // Example: server max "1024" gives 768, "512" gives 256, and a missing or unparseable
        // value keeps 256.
        try {
            int value = Integer.parseInt(mSession.getSessionData().getMaxVideoBitrate());
            if (value >= 768) {
                max = 768;
            }
        } catch (NumberFormatException e) {
            // leave as is
        }
        return max;
    }

    @Override
    public double getVideoFramerateDefault() {
        // Used when no framerate is saved or the saved one doesn't parse.
        return 10f;
    }

    @Override
    public List<AudioDevice> getAudioDevices() {
        // Builds one AudioDevice per Java Sound mixer, leaving out port mixers and the listed
        // default and primary driver names. A mixer counts as capture when it offers target lines
        // and as playback when it offers source lines, and it can be both. Its one selected flag
        // is set if its name matches either saved name.
        List<AudioDevice> audioDevices = new ArrayList<>();
        String savedCaptureDevice = mContextParameters.getPreferenceManager().getPreference("configuration", "audio.capture.device");
        String savedPlaybackDevice = mContextParameters.getPreferenceManager().getPreference("configuration", "audio.playback.device");
        Mixer.Info[] mixerInfo = AudioSystem.getMixerInfo();

        for (int i = 0; i < mixerInfo.length; i++) {
            boolean isCaptureDevice = false;
            boolean isPlaybackDevice = false;
            boolean selected = false;
            Mixer.Info info = mixerInfo[i];
            Mixer mixer;
            try {
                // A mixer that can't be obtained is logged and skipped, so the list can be shorter
                // than the mixer info array.
                mixer = AudioSystem.getMixer(info);
            } catch (Exception e) {
                LOGGER.error("[ERROR] Unable to read mixer info: " + e.getMessage());
                continue;
            }

            // The name filter runs before any line inspection; "Port" is matched only as a prefix,
            // the other three names exactly.
            if (info.getName().startsWith("Port") || info.getName().equals("Default Audio Device") ||
                    info.getName().equals("Primary Sound Capture Driver") || info.getName().equals("Primary Sound Driver")) {
                // not needed for our purposes
                continue;
            }

            if (mixer.getTargetLineInfo().length > 0) {
                // these are capture devices, input from the like microphone
                isCaptureDevice = true;
                // equals with a null saved name is false, so nothing is marked selected when no
                // preference exists.
                if (info.getName().equals(savedCaptureDevice)) {
                    selected = true;
                }
            }

            if (mixer.getSourceLineInfo().length > 0) {
                // these are playback devices like headsets or speakers
                isPlaybackDevice = true;
                if (info.getName().equals(savedPlaybackDevice)) {
                    selected = true;
                }
            }

            String name = info.getName();
            audioDevices.add(new AudioDevice(name, selected, isCaptureDevice, isPlaybackDevice));
        }
        return audioDevices;
    }

    @Override
    public void setPlaybackDevice(AudioDevice audioDevice) {
        // Saves the name, sets it as the sound player default, hands it to the audio manager, then
        // announces it; the capture path below skips the sound player factory.
        mContextParameters.getPreferenceManager().setPreference("configuration", "audio.playback.device", audioDevice.getName());
        SoundPlayerFactory.setDefaultAudioDevice(audioDevice);
        mAudioManager.setPlaybackDevice(audioDevice);
        mEventHandler.sendEvent(new AudioPlaybackDeviceEvent(audioDevice));
    }

    @Override
    public void setCaptureDevice(AudioDevice audioDevice) {
        // Saving first means a later initializeAudioDevices finds this device by name in its first
        // pass.
        mContextParameters.getPreferenceManager().setPreference("configuration", "audio.capture.device", audioDevice.getName());
        mAudioManager.setCaptureDevice(audioDevice);
        mEventHandler.sendEvent(new AudioCaptureDeviceEvent(audioDevice));
    }

    @Override
    public List<DeviceWrapper> getPttDevices() {
        return mAudioManager.getPttDevices();
    }

    @Override
    public synchronized void selectPttDevice(DeviceWrapper deviceWrapper) {
        // Both PTT methods synchronize on this workspace, so selecting and checking through it
        // never overlap.
        mAudioManager.selectPttDevice(deviceWrapper);
    }

    @Override
    public synchronized boolean isPttDeviceSelected(DeviceWrapper wrapper) {
        return mAudioManager.isPttDeviceSelected(wrapper);
    }

    @Override
    public void requestGoToIncident(String incidentNetId) {
        mEventHandler.sendEvent(new GoToIncidentEvent(incidentNetId));
    }

    @Override
    public void requestPendingInvitationsTab() {
        mEventHandler.sendEvent(new ShowPendingInvitationsEvent());
    }

    @Override
    public InvitationManager getInvitationManager() {
        return mInvitationManager;
    }

    // IncidentListener

    @Override
    public void onIncidentAdded(Incident incident) {
        // An existing context is kept, so init, the incident callback and createIncident's
        // onCreate can all call this without creating duplicates. The context runs init before it
        // is put, so lookups only ever find initialized contexts, and the added event is sent
        // after the put.
        if (!mIncidentContexts.containsKey(incident.getIncidentNetId())) {
            LOGGER.debug("Adding incident to WorkspaceContext: " + incident.toString());
            IncidentContextImpl incidentManagerImpl = new IncidentContextImpl(incident, this, mSession, mAudioManager, mColorPicker, mContextParameters, mInvitationManager);
            incidentManagerImpl.init();
            mIncidentContexts.put(incident.getIncidentNetId(), incidentManagerImpl);
            mEventHandler.sendEvent(new IncidentAddedEvent(incident));
        }
    }

    @Override
    public void onIncidentRemoved(Incident incident) {
        // The invitation cleanup and the removed event run even when no context was registered for
        // the incident.
        IncidentContextImpl impl = mIncidentContexts.remove(incident.getIncidentNetId());
        if (impl != null) {
            LOGGER.debug("Removing incidnet from WorkspaceContext: " + incident.toString());
            impl.shutdown();
        }
        mInvitationManager.removeOutstandingInvitation(incident.getIncidentNetId());
        mEventHandler.sendEvent(new IncidentRemovedEvent(incident));

    }

    @Override
    public void onAudioDeviceCountChanged() {
        // Reruns selection so a device that disappeared is replaced. Listeners then get capture
        // and playback events for the roles that were set, followed by AudioDevicesChangedEvent.
        initializeAudioDevices();
        mEventHandler.sendEvent(new AudioDevicesChangedEvent());
    }
}
