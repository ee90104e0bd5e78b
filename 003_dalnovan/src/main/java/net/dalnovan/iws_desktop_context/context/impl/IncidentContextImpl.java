/*
 * Wraps one incident or talkgroup for the desktop workspace: init fetches the commons incident
 * instance with this object as its listener, works out whether the local endpoint has already
 * accepted, and builds the video, message, file and map managers plus a membership-dependent
 * color. UI commands are forwarded to the incident instance, the talkgroup manager or the
 * workspace, and failures are logged rather than thrown. Listener callbacks update the talker set,
 * member snapshots, membership flag, color and activity log, delegate to the managers, and publish
 * events on the shared event handler. Calls guarded by checkInit throw IllegalStateException until
 * init has run, and shutdown releases the managers, the color lock and the listener registration.
 */
package net.dalnovan.iws_desktop_context.context.impl;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.dalnovan.commons.EPSession;
import net.dalnovan.commons.IncidentInstance;
import net.dalnovan.commons.IncidentManager;
import net.dalnovan.commons.SessionStatus;
import net.dalnovan.commons.TalkgroupManager;
import net.dalnovan.commons.dao.EndpointFilter;
import net.dalnovan.commons.dao.EndpointOrderBy;
import net.dalnovan.commons.data.AudioType;
import net.dalnovan.commons.data.ChannelSelection;
import net.dalnovan.commons.data.Endpoint;
import net.dalnovan.commons.data.Endpoint.Type;
import net.dalnovan.commons.data.Incident;
import net.dalnovan.commons.data.IncidentFile;
import net.dalnovan.commons.data.IncidentMember;
import net.dalnovan.commons.data.IncidentMember.Status;
import net.dalnovan.commons.data.RemoveReason;
import net.dalnovan.commons.data.TextMessage;
import net.dalnovan.commons.listeners.IncidentInstanceListener;
import net.dalnovan.commons.listeners.VideoState;
import net.dalnovan.commons.service.ServiceException;
import net.dalnovan.commons.session.IncidentException;
import net.dalnovan.commons.session.SessionException;
import net.dalnovan.commons.session.TalkgroupCompletionListener;
import net.dalnovan.commons.xml.message.UpdateIncidentNetConduit;
import net.dalnovan.iws_desktop_context.backend.event.ActivityLoggerEvent;
import net.dalnovan.iws_desktop_context.backend.event.AudioMuteEvent;
import net.dalnovan.iws_desktop_context.backend.event.AudioReceivedEvent;
import net.dalnovan.iws_desktop_context.backend.event.AudioSelectedEvent;
import net.dalnovan.iws_desktop_context.backend.event.AudioTransmitEvent;
import net.dalnovan.iws_desktop_context.backend.event.IncidentColorChangeEvent;
import net.dalnovan.iws_desktop_context.backend.event.MapRequestEvent;
import net.dalnovan.iws_desktop_context.backend.event.MemberRemovedEvent;
import net.dalnovan.iws_desktop_context.backend.event.MemberUpdatedEvent;
import net.dalnovan.iws_desktop_context.backend.event.RequestExternalChannelEvent;
import net.dalnovan.iws_desktop_context.backend.event.RequestTnicNumberEvent;
import net.dalnovan.iws_desktop_context.backend.event.TalkgroupMemberEvent;
import net.dalnovan.iws_desktop_context.backend.event.TalkgroupMemberEvent.Action;
import net.dalnovan.iws_desktop_context.backend.eventbus.EventHandler;
import net.dalnovan.iws_desktop_context.backend.sound.SoundPlayer;
import net.dalnovan.iws_desktop_context.backend.sound.SoundPlayerFactory;
import net.dalnovan.iws_desktop_context.context.AudioManager;
import net.dalnovan.iws_desktop_context.context.FileManager;
import net.dalnovan.iws_desktop_context.context.IncidentContext;
import net.dalnovan.iws_desktop_context.context.MapManager;
import net.dalnovan.iws_desktop_context.context.MessageManager;
import net.dalnovan.iws_desktop_context.context.SoundFile;
import net.dalnovan.iws_desktop_context.context.WorkspaceContext;
import net.dalnovan.iws_desktop_context.context.extra.ActivityLog;
import net.dalnovan.iws_desktop_context.context.extra.IncidentColor;
import net.dalnovan.iws_desktop_context.context.extra.IncidentColorPicker;
import net.dalnovan.iws_desktop_context.context.extra.Talker;
import net.dalnovan.iws_desktop_context.context.extra.VideoInvitationHolder;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Serves both directions: UI code calls the IncidentContext methods, and the incident instance
 * calls back through the IncidentInstanceListener methods.
 */
class IncidentContextImpl implements IncidentInstanceListener, IncidentContext {

  private static final Log LOGGER = LogFactory.getLog(IncidentContextImpl.class);

  /**
   * Static and single-threaded, so transmission requests from every incident context run one at a
   * time in the order they were submitted, and a stop queued after a start never overtakes it.
   */
  private static final ExecutorService AUDIO_POOL = Executors.newFixedThreadPool(1);

  private WorkspaceContextImpl mWorkspaceContext;

  private IncidentInstance mIncidentInstance;

  private Incident mIncident;
  private EPSession mSession;
  private EventHandler mEventHandler;
  private EdgeContextParameters mContextParameters;
  private InvitationManagerImpl mInvitationManager;
  private VideoManagerImpl mVideoManager;
  private AudioManager mAudioManager;
  private MessageManagerImpl mMessageManager;
  private FileManagerImpl mFileManager;
  private IncidentColorPicker mColorPicker;
  private MapManager mMapManager;
  /**
   * Endpoint ids with video capability that this context invited or selected a channel for;
   * onVideoAvailable takes an id out of here so that a video this context asked for is not counted
   * as unseen.
   */
  private VideoInvitationHolder mPendingInvitedVideo = new VideoInvitationHolder(10);

  private List<ActivityLog> mActivityLogs;
  /**
   * Checked by checkInit; set once by init and never cleared.
   */
  private volatile boolean mIsInit = false;
  /**
   * True only while the local endpoint has ACCEPTED status; set in init and onUpdateMember,
   * cleared in onRemoveMember, and it drives the color, auto video and notification checks.
   */
  private volatile boolean mIsMember = false;
  private volatile IncidentColor mIncidentColor;
  /**
   * Created in init as a concurrent set; it holds the talkers currently heard in this incident.
   */
  private Set<Talker> mCurrentTalkers;
  /**
   * Null while anyone is talking, and set to the talker who stopped once the current set becomes
   * empty.
   */
  private volatile Talker mLastTalker;
  /**
   * Latest snapshot per endpoint id, kept only so onUpdateMember can spot a change into ACCEPTED
   * status.
   */
  private Map<String, IncidentMember> mMembers;
  /**
   * The mute flags change only after the matching incident instance call succeeds; the selection
   * flags change on every audioSelect call.
   */
  private volatile boolean mTxMuted;
  private volatile boolean mIcomMuted;
  private volatile boolean mTxSelected;
  private volatile boolean mIcomSelected;

  /**
   * Only stores collaborators and takes the event handler from the workspace; the collections,
   * managers and listener registration come later from init.
   */
  IncidentContextImpl(
      Incident incident,
      WorkspaceContextImpl workspaceContext,
      EPSession session,
      AudioManager audioManager,
      IncidentColorPicker colorPicker,
      EdgeContextParameters parameters,
      InvitationManagerImpl invitationManager) {

    mWorkspaceContext = workspaceContext;
    mIncident = incident;
    mSession = session;
    mAudioManager = audioManager;
    mEventHandler = workspaceContext.getEventHandler();
    mColorPicker = colorPicker;
    mContextParameters = parameters;
    mInvitationManager = invitationManager;
  }

  protected void init() {
    // Set before the lookup below, so the context counts as initialized even when that lookup
    // throws and the managers stay null.
    mIsInit = true;
    mActivityLogs = new ArrayList<>();
    mCurrentTalkers = ConcurrentHashMap.newKeySet();
    mMembers = new ConcurrentHashMap<>();

    try {
      // Passes this context as the IncidentInstanceListener that shutdown later removes from the
      // incident manager.
      mIncidentInstance = mSession.getIncidentManager().getIncidentInstance(mIncident, this);

      // Lets a context created after the local endpoint already joined start as a member; an
      // INVITED or other non-ACCEPTED status does not count.
      IncidentMember ourEndpoint =
          mSession
              .getIncidentManager()
              .getIncidentMember(
                  mSession.getSessionData().getEndpointId(), mIncident.getIncidentNetId());

      if (ourEndpoint != null && Status.ACCEPTED.equals(ourEndpoint.getStatus())) {
        LOGGER.debug(
            "Already a member of incident on initialization for: " + mIncident.getIncidentNetId());
        mIsMember = true;
      }

      // The managers and the color are built only when an instance was returned; otherwise they
      // stay null.
      if (mIncidentInstance != null) {
        mVideoManager =
            new VideoManagerImpl(
                mWorkspaceContext,
                mEventHandler,
                mIncidentInstance,
                mSession,
                mIncident,
                mContextParameters.getRuntimeManager());
        mMessageManager =
            new MessageManagerImpl(
                mEventHandler,
                mIncident,
                mIncidentInstance,
                mContextParameters.getRuntimeManager());
        // Must follow the membership check above, because the picker gets mIsMember to choose the
        // color.
        mIncidentColor = mColorPicker.obtainColor(mIncident, mIsMember);
        mFileManager =
            new FileManagerImpl(
                mEventHandler,
                mIncidentInstance,
                mIncident,
                mContextParameters.getRuntimeManager(),
                mContextParameters.getActivityLogger(),
                this);
        mFileManager.initialize();
        mMapManager =
            new MapManagerImpl(mEventHandler, mContextParameters.getRuntimeManager(), mIncident);
        // Runs after the managers exist, because it can start video through mVideoManager for
        // conduits that are already present.
        checkAllConduits();
      }
    } catch (ServiceException er) {
      LOGGER.error("Unable to get incident instance: ", er);
    }
  }

  /**
   * Stops the managers, releases the color lock, then unregisters the listener; if getting the
   * incident manager fails, the registration stays and callbacks can still arrive.
   */
  protected void shutdown() {
    LOGGER.debug("Cleaning incident manager for: " + mIncident.getIncidentNetId());
    mVideoManager.cleanAll();
    mMessageManager.shutdown();
    mFileManager.shutdown();
    mColorPicker.unlockColor(mIncident);
    try {
      IncidentManager manager = mSession.getIncidentManager();
      if (manager != null) {
        LOGGER.debug("Calling IncidentManager.removeIncidentInstanceListener()");
        manager.removeIncidentInstanceListener(this);
      }
    } catch (ServiceException se) {
      LOGGER.error("Error getting IncidentManager, may lead to sticky listeners", se);
    }
  }

  protected IncidentInstance getIncidentInstance() {
    return mIncidentInstance;
  }

  protected EPSession getEPSession() {
    return mSession;
  }

  @Override
  public WorkspaceContext getWorkspaceContext() {
    checkInit();
    return mWorkspaceContext;
  }

  @Override
  public VideoManagerImpl getVideoManager() {
    checkInit();
    return mVideoManager;
  }

  @Override
  public FileManager getFileManager() {
    checkInit();
    return mFileManager;
  }

  @Override
  public MapManager getMapManager() {
    checkInit();
    return mMapManager;
  }

  /**
   * Returns the list itself rather than a copy, so later appendLog calls show up in it.
   */
  @Override
  public List<ActivityLog> getActivityLogs() {
    checkInit();
    return mActivityLogs;
  }

  @Override
  public IncidentColor getIncidentColor() {
    checkInit();
    return mIncidentColor;
  }

  /**
   * Sets the color directly without the picker and broadcasts the change; a later membership
   * change replaces it through updateIncidentColor.
   */
  @Override
  public void setIncidentColor(IncidentColor color) {
    checkInit();
    this.mIncidentColor = color;
    mWorkspaceContext
        .getEventHandler()
        .sendEvent(new IncidentColorChangeEvent(mIncident.getIncidentNetId(), mIncidentColor));
  }

  @Override
  public boolean isMember() {
    checkInit();
    return mIsMember;
  }

  /**
   * Asks the incident manager about any endpoint, so an invited endpoint counts as well, unlike
   * isMember(), which tracks only the local endpoint's ACCEPTED state.
   */
  @Override
  public boolean isMember(String endpointId) {
    return getMember(endpointId) != null;
  }

  /**
   * Returns null both when the endpoint is not in the incident and when the lookup throws.
   */
  @Override
  public IncidentMember getMember(String endpointId) {
    checkInit();
    IncidentMember incidentMember = null;
    try {
      incidentMember =
          mSession.getIncidentManager().getIncidentMember(endpointId, mIncident.getIncidentNetId());
    } catch (ServiceException e) {
      LOGGER.error(
          "Unable to see if " + endpointId + " is part of " + mIncident.getIncidentNetId(), e);
    }
    return incidentMember;
  }

  /**
   * Make sure we call Incident instances getIncident so we can respond to metadata changes.
   *
   * @return the Incident this context is associated with.
   */
  @Override
  public Incident getIncident() {
    // Example: once the session is STOPPED, the instance is not queried and the incident given to
    // the constructor is returned, with whatever metadata it had then.
    checkInit();
    Incident incident = null;
    try {
      if (mSession.getSessionStatus() != SessionStatus.STOPPED) {
        incident = mIncidentInstance.getIncident();
      }
    } catch (IncidentException e) {
      LOGGER.error("Unable to get incident from commons", e);
    }
    if (incident == null) { // default to our original incident if we can't get one
      incident = mIncident;
    }
    return incident;
  }

  @Override
  public Talker getLastTalker() {
    // Not guarded by checkInit; it stays null until a talker stops and the current set becomes
    // empty.
    return mLastTalker;
  }

  @Override
  public List<Talker> getCurrentTalkers() {
    checkInit();
    // A copy, so callers can iterate while the audio callbacks add to and remove from the live
    // set.
    return new ArrayList<>(mCurrentTalkers);
  }

  @Override
  public List<IncidentMember> getMembers(EndpointFilter filter, EndpointOrderBy orderBy) {
    checkInit();
    List<IncidentMember> members = new ArrayList<>();
    try {
      // An empty list is returned when the query fails.
      members = mIncidentInstance.getMembers(filter, orderBy);
    } catch (IncidentException e) {
      LOGGER.error("Unable to get members for: " + mIncident.getIncidentNetId(), e);
    }
    return members;
  }

  @Override
  public MessageManager getMessageManager() {
    checkInit();
    return mMessageManager;
  }

  /**
   * Only asks the instance to leave; mIsMember is cleared later, when onRemoveMember reports the
   * local endpoint.
   */
  @Override
  public void leaveIncident() {
    checkInit();
    if (mIncidentInstance != null) {
      LOGGER.debug("leaving incident " + mIncident.getIncidentNetId());
      try {
        mIncidentInstance.leaveIncident();
      } catch (IncidentException e) {
        LOGGER.error("Unable to leave incident!", e);
      }
    }
  }

  @Override
  public void moveMember(String endpointId, String incidentNetId) {
    checkInit();
    if (mIncidentInstance != null) {
      LOGGER.debug(
          "moving member "
              + endpointId
              + " from "
              + mIncident.getIncidentNetId()
              + " to "
              + incidentNetId);
      try {
        mIncidentInstance.moveMember(endpointId, incidentNetId);
      } catch (IncidentException e) {
        LOGGER.error("Unable to move member: " + endpointId + " to " + incidentNetId, e);
      }
    }
  }

  /**
   * The endpoint may be null if the workspace doesn't know the id; the capability check is a
   * case-insensitive substring match, and the id is queued as pending video before the invitation
   * goes out.
   */
  @Override
  public void inviteEndpoint(String endpointId) {
    checkInit();
    LOGGER.debug("inviting endpoint " + endpointId + " to " + mIncident.getIncidentNetId());

    Endpoint ep = getWorkspaceContext().getEndpointById(endpointId);

    if (ep != null && StringUtils.containsIgnoreCase(ep.getCapability(), "video")) {
      mPendingInvitedVideo.add(endpointId);
    }

    if (mIncident.isTalkgroup()) {
      inviteEndpointToTalkgroup(ep, endpointId);
    } else {
      inviteEndpointToIncident(ep, endpointId);
    }
  }

  /**
   * The outcome arrives through the completion listener; success and failure each send a
   * TalkgroupMemberEvent carrying a result flag, and a ServiceException from addMember sends the
   * failure event straight away.
   */
  private void inviteEndpointToTalkgroup(Endpoint endpoint, String endpointId) {
    LOGGER.debug(
        "Inviting " + endpointId + " to TALKGROUP " + mIncident.getIncidentNetId());
    TalkgroupManager talkgroupManager = mSession.getTalkgroupManager();
    try {
      talkgroupManager.addMember(
          endpoint,
          mIncident,
          new TalkgroupCompletionListener() {
            @Override
            public void onSuccess() {
              mEventHandler.sendEvent(new TalkgroupMemberEvent(
                  Action.ADD, endpoint, mIncident.getIncidentNetName(), true));
            }

            @Override
            public void onFailure(SessionException er) {
              LOGGER.error("Failed to invite endpoint", er);
              mEventHandler.sendEvent(new TalkgroupMemberEvent(
                  Action.ADD, endpoint, mIncident.getIncidentNetName(), false));
            }
          });
    } catch (ServiceException e) {
      LOGGER.error(
          "Unable to invite endpoint: " + endpointId + " to talkgroup"
              + mIncident.getIncidentNetId(),
          e);
      mEventHandler.sendEvent(new TalkgroupMemberEvent(
          Action.ADD, endpoint, mIncident.getIncidentNetName(), false));
    }
  }

  /**
   * A phone-capable endpoint is not invited through the instance here; instead a
   * RequestTnicNumberEvent carrying this context and the endpoint id is published, and other
   * endpoints go to the instance only when it exists.
   */
  private void inviteEndpointToIncident(Endpoint endpoint, String endpointId) {
    try {
      LOGGER.debug("Inviting " + endpointId + " to INCIDENT " + mIncident.getIncidentNetId());
      if (endpoint != null && StringUtils.containsIgnoreCase(endpoint.getCapability(), "phone")) {
        RequestTnicNumberEvent evt = new RequestTnicNumberEvent(this, endpointId);
        mEventHandler.sendEvent(evt);
      } else if (mIncidentInstance != null) {
        mIncidentInstance.inviteEndpointToIncident(endpointId);
      }
    } catch (ServiceException e) {
      LOGGER.error(
          "Unable to invite endpoint: " + endpointId + " to " + mIncident.getIncidentNetId(), e);
    }
  }

  @Override
  public void inviteTnic(String endpointId, String dial) {
    checkInit();
    if (mIncidentInstance != null) {
      LOGGER.debug(
          "inviting tnic " + endpointId + " to " + mIncident.getIncidentNetId() + " with " + dial);
      try {
        mIncidentInstance.inviteTnicToIncident(endpointId, dial);
      } catch (IncidentException e) {
        LOGGER.error(
            "Unable to invite tnic: " + endpointId + " to " + mIncident.getIncidentNetId(), e);
      }
    }
  }

  @Override
  public void removeEndpoint(String endpointId) {
    checkInit();
    try {
      LOGGER.debug("removing endpoint " + endpointId + " from " + mIncident.getIncidentNetId());
      if (mIncident.isTalkgroup()) {
        getWorkspaceContext().removeTalkgroupEndpoint(mIncident.getIncidentNetName(), endpointId);
      } else {
        mIncidentInstance.removeEndpointFromIncident(endpointId);
      }

    } catch (ServiceException er) {
      LOGGER.error("Error removing: " + endpointId + " from " + mIncident.getIncidentNetId(), er);
    }
  }

  @Override
  public void sendDtmfDigit(String endpointId, String digit) {
    checkInit();
    if (mIncidentInstance != null) {
      LOGGER.debug("sending dtmf digits '" + digit + "' for " + endpointId);
      try {
        mIncidentInstance.sendDtmfDigit(endpointId, digit);
      } catch (IncidentException e) {
        LOGGER.error(
            "Unable to send DTMF digit to " + endpointId + " : " + mIncident.getIncidentNetId());
      }
    }
  }

  @Override
  public void sendRadioMonitorRequest(String endpointId, boolean enable) {
    checkInit();
    if (mIncidentInstance != null) {
      LOGGER.debug("sending radio monitor request " + enable + " for " + endpointId);
      try {
        mIncidentInstance.sendRadioMonitorRequest(endpointId, enable);
      } catch (IncidentException e) {
        LOGGER.error("Unable to send radio monitor request to " + endpointId + " " + enable, e);
      }
    }
  }

  @Override
  public UpdateIncidentNetConduit getConduit(IncidentMember incidentMember) {
    checkInit();
    UpdateIncidentNetConduit conduit = null;
    if (mIncidentInstance != null) {
      try {
        conduit = mIncidentInstance.getConduit(incidentMember);
      } catch (IncidentException e) {
        LOGGER.error(
            "Unable to get conduit for "
                + (incidentMember != null ? incidentMember.toString() : null));
      }
    }
    return conduit;
  }

  @Override
  public void selectExternalChannel(Endpoint endpoint, ChannelSelection channelSelection) {
    checkInit();
    if (mIncidentInstance != null && endpoint != null && channelSelection != null) {
      LOGGER.debug(
          "selecting external channel "
              + channelSelection.getChannel()
              + " for "
              + endpoint.getEndpointId());
      if (StringUtils.containsIgnoreCase(endpoint.getCapability(), "video")) {
        mPendingInvitedVideo.add(endpoint.getEndpointId());
      }
      try {
        mIncidentInstance.selectExternalChannel(endpoint, channelSelection);
      } catch (IncidentException er) {
        LOGGER.error("Unable to select external channel " + channelSelection + " for " + endpoint);
      }
    }
  }

  @Override
  public void muteAudio(AudioType type, boolean enable) {
    checkInit();
    if (mIncidentInstance != null) {
      LOGGER.debug("muting " + type + " audio " + enable);
      try {
        if (AudioType.TX.equals(type)) {
          mIncidentInstance.muteTxAudio(enable);
          mTxMuted = enable;
        } else if (AudioType.ICOM.equals(type)) {
          mIncidentInstance.muteIcomAudio(enable);
          mIcomMuted = enable;
        }
      } catch (IncidentException e) {
        LOGGER.debug(
            "Unable to mute " + type + ": " + enable + " for " + mIncident.getIncidentNetId());
      }
    }
    mEventHandler.sendEvent(new AudioMuteEvent(mIncident, type, enable));
  }

  @Override
  public boolean isTxMuted() {
    return mTxMuted;
  }

  @Override
  public boolean isIcomMuted() {
    return mIcomMuted;
  }

  @Override
  public void audioSelect(AudioType type, boolean selected) {
    checkInit();
    if (mIncidentInstance != null) {
      LOGGER.debug(
          "Audio "
              + type
              + " select setting: "
              + selected
              + " for "
              + mIncident.getIncidentNetId());
      try {
        if (mContextParameters.getRuntimeManager().isLocalEpswRuntime()) {
          mIncidentInstance.audioSelect(type, selected);
        } else {
          LOGGER.debug("skipping sending select audio to EPSW... this is an edge instance");
        }
      } catch (IncidentException e) {
        LOGGER.debug(
            "Unable to select: " + type + " " + selected + " for " + mIncident.getIncidentNetId());
      }
    }
    // Example: with TX selected, audioSelect(ICOM, true) leaves icom true and TX false; a
    // following audioSelect(ICOM, false) leaves both false and clears this incident from the audio
    // manager.
    mWorkspaceContext.clearAudioSelected(mIncident.getIncidentNetId()); // Ensures only one
    // gets selected at a
    // time
    if (AudioType.ICOM.equals(type)) {
      this.mIcomSelected = selected;
      this.mTxSelected = false;
    } else if (AudioType.TX.equals(type)) {
      this.mTxSelected = selected;
      this.mIcomSelected = false;
    }
    if (mAudioManager != null) {
      if (selected) {
        this.mAudioManager.setSelectedIncident(this, type);
      } else {
        this.mAudioManager.clearIncident(this);
      }
    }
    mEventHandler.sendEvent(new AudioSelectedEvent(mIncident.getIncidentNetId(), type, selected));
  }

  /**
   * Resets both selection flags only, without sending events or touching the audio manager.
   */
  void clearAudioSelected() {
    this.mTxSelected = false;
    this.mIcomSelected = false;
  }

  @Override
  public boolean isTxSelected() {
    return mTxSelected;
  }

  @Override
  public boolean isIcomSelected() {
    return mIcomSelected;
  }

  @Override
  public void audioTransmission(AudioType type, boolean send) {
    checkInit();
    AUDIO_POOL.execute(
        () -> {
          if (mIncidentInstance != null) {
            LOGGER.debug("Audio " + type + " transmission enabled: " + send);
            try {
              if (!send) {
                // If the sleep is interrupted, the stop goes ahead straight away.
                Thread.sleep(250);
              }
            } catch (InterruptedException e) {
            }
            try {
              if (send) {
                // The audio manager is switched before the instance call, so it changes even when
                // the instance call then throws.
                mAudioManager.startTransmitting();
              } else {
                mAudioManager.stopTransmitting();
              }
              if (AudioType.TX.equals(type)) {
                mIncidentInstance.audioTxTransmission(send);
              } else if (AudioType.ICOM.equals(type)) {
                mIncidentInstance.audioIcomTransmission(send);
              }
            } catch (IncidentException e) {
              LOGGER.debug(
                  "Unable to send " + type + ": " + send + " for " + mIncident.getIncidentNetId());
            }
          }
        });
  }

  @Override
  public void appendLog(String message) {
    ActivityLog activityLog = new ActivityLog(new Date(), message);
    mActivityLogs.add(activityLog);
    mEventHandler.sendEvent(new ActivityLoggerEvent(mIncident.getIncidentNetId(), activityLog));
  }

  @Override
  public boolean isSharingVideo() {
    checkInit();
    return this.mVideoManager.getVideoHolder(this.mSession.getInfo().getIvnic()) != null;
  }

  /**
   * Called first by most public methods, so misuse fails fast instead of reaching null managers.
   */
  private void checkInit() {
    if (!mIsInit) {
      throw new IllegalStateException(
          "IncidentContextImpl has not been initialized! Be sure to call init()");
    }
  }

  // INCIDENT LISTENER COMMANDS ----------------------------------------------

  @Override
  public void onNewTextMessage(TextMessage textMessage) {
    // The listener callbacks from here on run outside checkInit and delegate straight to the
    // managers built in init.
    mMessageManager.onNewTextMessage(textMessage);
  }

  @Override
  public void onFileAvailable(IncidentFile incidentFile) {
    mFileManager.onFileAvailable(incidentFile);
  }

  @Override
  public void onFileUnavailable(String uniqueId) {
    mFileManager.onFileUnavailable(uniqueId);
  }

  @Override
  public void onFileUpdate(IncidentFile incidentFile) {
    mFileManager.onFileUpdate(incidentFile);
  }

  @Override
  public void onVideoAvailable(UpdateIncidentNetConduit updateIncidentNetConduit) {
    // The conduit name is used as the endpoint id.
    String endpointId = updateIncidentNetConduit.getName();
    // The remove runs first on every call, so a pending entry is always used up even when a later
    // condition fails; example: a remote video nobody asked for, while a member, lands in the
    // unseen list.
    if (!mPendingInvitedVideo.remove(endpointId) // we weren't waiting on it to start
        && !endpointId.equals(
            mSession.getInfo().getIvnic()) // the video isn't from us (we sending our video here)
        && isMember()) { // we are a member of this incident
      mVideoManager.addVideoToUnseenList(endpointId);
      // The new-message sound is played only when the runtime is not the local EPSW one.
      if (!mContextParameters.getRuntimeManager().isLocalEpswRuntime()) {
        SoundPlayer player = SoundPlayerFactory.create();
        player.startPlaying(
            mContextParameters.getRuntimeManager().getSoundFile(SoundFile.AUDIO_NEW_MSG), false);
      }
    }
  }

  @Override
  public void onVideoUnavailable(String endpointId) {
    mVideoManager.clean(endpointId);
  }

  @Override
  public void onVideoStateChanged(
      IncidentMember member,
      UpdateIncidentNetConduit incidentNetConduit,
      VideoState videoState) {
    // States other than CONNECTED and IDLE are ignored.
    if (VideoState.CONNECTED.equals(videoState)) {
      mVideoManager.remoteVideoStart(member);
    } else if (VideoState.IDLE.equals(videoState)) {
      mVideoManager.remoteVideoStop(member);
    }
  }

  @Override
  public void onAudioReceived(Endpoint endpoint, AudioType audioType) {
    // Removal in onAudioReceivedStopped relies on a Talker built from the same endpoint id, net id
    // and audio type matching this one.
    Talker talker = new Talker(endpoint.getEndpointId(), mIncident.getIncidentNetId(), audioType);
    mAudioManager.onEndpointTalking(talker); // Plays audio for new incoming audio
    appendLog(mContextParameters.getActivityLogger().onAudioReceived(endpoint, audioType));
    mWorkspaceContext.addTalker(talker); // Adds talker to global workspace talkers
    mCurrentTalkers.add(talker); // Adds talker to incident talkers
    mLastTalker = null; // clears the last talker when someone is speaking
    mEventHandler.sendEvent(
        new AudioReceivedEvent(mIncident.getIncidentNetId(), endpoint, audioType, true));
  }

  @Override
  public void onAudioReceivedStopped(Endpoint endpoint, AudioType audioType) {
    Talker talker = new Talker(endpoint.getEndpointId(), mIncident.getIncidentNetId(), audioType);
    mAudioManager.onEndpointStoppedTalking(talker); // Stops audio for remote source
    appendLog(mContextParameters.getActivityLogger().onAudioReceivedStopped(endpoint, audioType));
    mWorkspaceContext.removeTalker(talker); // Remove talker from global workspace talkers.
    mCurrentTalkers.remove(talker); // Remove talker from incident talkers
    // Example: A and B talking, A stops, the set holds B and mLastTalker stays null; B stops, the
    // set is empty and B becomes the last talker.
    if (mCurrentTalkers.size() == 0) {
      LOGGER.debug("New incident last talker: " + talker.toString());
      mLastTalker = talker; // updates who the last talker is
    }
    mEventHandler.sendEvent(
        new AudioReceivedEvent(mIncident.getIncidentNetId(), endpoint, audioType, false));
  }

  @Override
  public void onAudioTransmitting(AudioType audioType) {
    // The log entry names the local endpoint and agency from the session data rather than a remote
    // endpoint.
    String agency = mSession.getSessionData().getAgency();
    String endpointName = mSession.getSessionData().getName();
    appendLog(mContextParameters.getActivityLogger()
      .onAudioTransmitting(endpointName, agency, audioType));

    mAudioManager.startTransmitting();
    mEventHandler.sendEvent(new AudioTransmitEvent(
        mIncident.getIncidentNetId(), audioType, true));
  }

  @Override
  public void onAudioTransmittingStopped(AudioType audioType) {
    String agency = mSession.getSessionData().getAgency();
    String endpointName = mSession.getSessionData().getName();
    appendLog(mContextParameters.getActivityLogger()
      .onAudioTransmittingStopped(endpointName, agency, audioType));

    // The audio manager stop mirrors the start in onAudioTransmitting, followed by an
    // AudioTransmitEvent with false.
    mAudioManager.stopTransmitting();
    mEventHandler.sendEvent(new AudioTransmitEvent(
        mIncident.getIncidentNetId(), audioType, false));
  }

  @Override
  public void onUpdateMember(IncidentMember incidentMember) {
    // The snapshot is replaced before the checks below, and previous is used only to detect the
    // status change.
    IncidentMember previous = mMembers.get(incidentMember.getEndpointId());
    mMembers.put(incidentMember.getEndpointId(), incidentMember);
    // Example: B reported INVITED then ACCEPTED logs invited, then accepted; a member first seen
    // already ACCEPTED logs nothing.
    if (previous != null
        && !previous.getStatus().equals(Status.ACCEPTED)
        && incidentMember.getStatus().equals(Status.ACCEPTED)) {
      appendLog(mContextParameters.getActivityLogger().incidentMemberAccepted(incidentMember));
    } else if (incidentMember.getStatus().equals(Status.INVITED)) {
      appendLog(mContextParameters.getActivityLogger().incidentMemberInvited(incidentMember));
    } else if (incidentMember.getStatus().equals(Status.REJECTED)) {
      appendLog(mContextParameters.getActivityLogger().incidentMemberRejected(incidentMember));
    }

    if (Status.ACCEPTED.equals(incidentMember.getStatus())) {
      // Only the first ACCEPTED update for the local endpoint switches membership, recolors,
      // checks existing conduits for auto video and requests a map when the incident has AutoMap
      // set.
      if (!mIsMember
          && mSession.getSessionData().getEndpointId().equals(incidentMember.getEndpointId())) {
        mIsMember = true;
        updateIncidentColor();
        checkAllConduits();

        if(getIncident().isAutoMap()) {
          LOGGER.info("AutoMap=true on incident accept - requesting map.");
          mEventHandler.sendEvent(new MapRequestEvent(mIncident.getIncidentNetId()));
        }
      }
      // An accepted channel member may bring its own video conduit, so auto-receive is checked for
      // it alone.
      if (Type.CHAN.equals(incidentMember.getType())) {
        try {
          UpdateIncidentNetConduit conduit = mIncidentInstance.getConduit(incidentMember);
          checkAutoReceiveVideo(conduit);
        } catch (IncidentException e) {
          LOGGER.error("Error getting conduit for: " + incidentMember.getIncidentNetId(), e);
        }
      }
    }
    mEventHandler.sendEvent(new MemberUpdatedEvent(incidentMember));
  }

  @Override
  public void onRemoveMember(IncidentMember incidentMember, RemoveReason removeReason) {
    // Declined invitations and other removals are logged differently.
    mMembers.remove(incidentMember.getEndpointId());
    if (RemoveReason.INVITATION_DECLINED.equals(removeReason)) {
      appendLog(mContextParameters.getActivityLogger().incidentMemberDeclined(incidentMember));
    } else {
      appendLog(mContextParameters.getActivityLogger().incidentMemberRemoved(incidentMember));
    }
    // When the local endpoint is removed, membership, color lock, video, unseen counters and the
    // outstanding invitation for this net id are all reset.
    if (mSession.getSessionData().getEndpointId().equals(incidentMember.getEndpointId())) {
      mIsMember = false;
      updateIncidentColor();
      mColorPicker.unlockColor(mIncident);
      mVideoManager.cleanAll();
      mVideoManager.clearUnseenVideos();
      mFileManager.clearUnseenFiles();
      mMessageManager.clearUnseenMessages();
      mInvitationManager.removeOutstandingInvitation(incidentMember.getIncidentNetId());
    } else if (StringUtils.equals(incidentMember.getEndpointId(), mSession.getInfo().getIvnic())) {
      // our own video share left the incident, clean up its video
      mVideoManager.clean(mSession.getInfo().getIvnic());
    }
    mEventHandler.sendEvent(new MemberRemovedEvent(incidentMember));
  }

  @Override
  public void onIncidentDeleted() {
    // Only releases the color lock; the managers and listener registration stay until shutdown.
    mColorPicker.unlockColor(mIncident);
  }

  @Override
  public void onRequestExternalChannel(Endpoint endpoint, List<ChannelSelection> list) {
    // Passes the offered channel list on as an event for the UI to choose from.
    mEventHandler.sendEvent(
        new RequestExternalChannelEvent(mIncident.getIncidentNetId(), endpoint, list));
  }

  @Override
  public boolean hasIncidentNotifications() {
    // Unseen messages, videos or files count only while the local endpoint is a member.
    return (mMessageManager.unseenMessageCount() > 0
            || mVideoManager.unseenVideoCount() > 0
            || mFileManager.unseenFileCount() > 0)
        && isMember();
  }

  private void updateIncidentColor() {
    // Asks the picker again with the current membership and broadcasts the resulting color.
    mIncidentColor = mColorPicker.obtainColor(mIncident, mIsMember);
    mEventHandler.sendEvent(new IncidentColorChangeEvent(mIncident.getIncidentNetId(), mIncidentColor));
  }

  private void checkAutoReceiveVideo(UpdateIncidentNetConduit conduit) {
    // Auto-receives only when member, auto play is enabled in the workspace, and the conduit type
    // is exactly "video"; the conduit name is looked up as the member's endpoint id.
    if (mIsMember
        && mWorkspaceContext.isVideoAutoPlay()
        && conduit != null
        && "video".equals(conduit.getType())) {
      try {
        IncidentMember member =
            mSession
                .getIncidentManager()
                .getIncidentMember(conduit.getName(), mIncident.getIncidentNetId());
        // Skips the local endpoint's own video share, identified by the session's ivnic id.
        if (member != null && !member.getEndpointId().equals(mSession.getInfo().getIvnic())) {
          LOGGER.debug("Auto starting video for: " + conduit.getName());
          mVideoManager.startReceiveVideo(member);
        }
      } catch (ServiceException e) {
        LOGGER.debug(
            "Error getting incident member checking for auto play video: " + conduit.getName(), e);
      }
    }
  }

  /**
   * Checks every conduit currently on the instance; a failure in one check is handled inside
   * checkAutoReceiveVideo, so the loop carries on.
   */
  private void checkAllConduits() {
    try {
      List<UpdateIncidentNetConduit> conduits = mIncidentInstance.getConduits();
      for (UpdateIncidentNetConduit conduit : conduits) {
        checkAutoReceiveVideo(conduit);
      }
    } catch (ServiceException e) {
      LOGGER.debug("Unable to get conduits for " + mIncident.getIncidentNetId(), e);
    }
  }
}
