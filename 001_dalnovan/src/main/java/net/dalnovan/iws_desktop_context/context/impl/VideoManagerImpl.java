/*
 * Keeps one VideoHolder per endpoint id, covering both the local video share and the streams
 * received from other incident members. Front-end calls (start or stop share, start or stop
 * receive, expand, collapse, find) change the map under this manager's lock and send requests
 * through IncidentInstance. The two nested listeners handle the replies: they attach an ffmpeg
 * process or a VideoPlayer to the holder, or clean up when the holder has already gone. The local
 * endpoint is the session's ivnic, and any other endpoint id is treated as a remote member.
 * Teardown goes through clean, which stops ffmpeg and the player and sends VideoStoppedEvent.
 */
package net.dalnovan.iws_desktop_context.context.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.dalnovan.commons.EPSession;
import net.dalnovan.commons.IncidentInstance;
import net.dalnovan.commons.data.Incident;
import net.dalnovan.commons.data.IncidentMember;
import net.dalnovan.commons.listeners.VideoReceiveListener;
import net.dalnovan.commons.listeners.VideoShareListener;
import net.dalnovan.commons.session.IncidentException;
import net.dalnovan.commons.xml.message.UserMessage;
import net.dalnovan.ffmpeg_controller.FfmpegCommand;
import net.dalnovan.ffmpeg_controller.FfmpegFactory;
import net.dalnovan.ffmpeg_controller.FfmpegListener;
import net.dalnovan.iws_desktop_context.backend.event.VideoCollapseEvent;
import net.dalnovan.iws_desktop_context.backend.event.VideoDeviceUnavailableEvent;
import net.dalnovan.iws_desktop_context.backend.event.VideoExpandedEvent;
import net.dalnovan.iws_desktop_context.backend.event.VideoFindExternalEvent;
import net.dalnovan.iws_desktop_context.backend.event.VideoStartedEvent;
import net.dalnovan.iws_desktop_context.backend.event.VideoStoppedEvent;
import net.dalnovan.iws_desktop_context.backend.eventbus.EventHandler;
import net.dalnovan.iws_desktop_context.backend.smaxe.VideoPlayer;
import net.dalnovan.iws_desktop_context.backend.smaxe.VideoPlayerFactory;
import net.dalnovan.iws_desktop_context.backend.smaxe.VideoStartListener;
import net.dalnovan.iws_desktop_context.context.RuntimeManager;
import net.dalnovan.iws_desktop_context.context.VideoManager;
import net.dalnovan.iws_desktop_context.context.WorkspaceContext;
import net.dalnovan.iws_desktop_context.context.extra.VideoHolder;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Implementation of the VideoManager
 */
class VideoManagerImpl implements VideoManager {
  private static final Log LOGGER = LogFactory.getLog(VideoManagerImpl.class);

  /**
   * Keyed by endpoint id, so there is at most one holder per endpoint; replacing a holder with put
   * leaves the old one running unless it is passed to clean.
   */
  private Map<String, VideoHolder> mVideoHolder;
  private IncidentInstance mIncidentInstance;
  private Incident mIncident;
  private RuntimeManager mRuntimeManager;
  private EventHandler mEventHandler;
  private WorkspaceContext mWorkspaceContext;
  private EPSession mSession;

  VideoManagerImpl(WorkspaceContext workspaceContext, EventHandler eventHandler,
                   IncidentInstance incidentInstance, EPSession session, Incident incident,
                   RuntimeManager runtimeManager) {
    mIncidentInstance = incidentInstance;
    mIncident = incident;
    mVideoHolder = new HashMap<String, VideoHolder>();
    mRuntimeManager = runtimeManager;
    mSession = session;
    mEventHandler = eventHandler;
    mWorkspaceContext = workspaceContext;
  }

  /**
   * Used by the share listener to build VideoDeviceUnavailableEvent when ffmpeg reports a bad
   * device.
   */
  protected Incident getIncident() {
    return mIncident;
  }

  /**
   * Removes before cleaning, so the holder is gone from the map when VideoStoppedEvent is sent; an
   * unknown id yields null from remove, which the overload ignores, so no event goes out.
   */
  protected synchronized void clean(String endpointId) {
    clean(mVideoHolder.remove(endpointId));
  }

  /**
   * Does not touch the map, so callers remove the holder first. ffmpeg is stopped before the
   * player. The stopped event is sent even when both are null, as for a holder made by
   * remoteVideoStart.
   */
  protected synchronized void clean(VideoHolder videoHolder) {
    if (videoHolder != null) {
      FfmpegCommand ffmpeg = videoHolder.getFfmpegCommand();
      VideoPlayer player = videoHolder.getVideoPlayer();

      if (ffmpeg != null) {
        LOGGER.debug("Stopping ffmpeg");
        ffmpeg.stop();
      }

      if (player != null) {
        LOGGER.debug("Stopping smaxe video player");
        player.stop();
      }

      mEventHandler.sendEvent(new VideoStoppedEvent(videoHolder.getEndpointId(), videoHolder.getIncidentNetId()));
    }
  }

  protected synchronized void cleanAll() {
    // The keys are copied first because clean(endpointId) removes entries, and removing while
    // iterating entrySet would throw ConcurrentModificationException.
    List<String> removeList = new ArrayList<String>();
    for (Map.Entry<String, VideoHolder> entry : mVideoHolder.entrySet()) {
      removeList.add(entry.getKey());
    }
    for (String endpointId : removeList) {
      clean(endpointId);
    }
  }

  /**
   * Registers a bare holder (no listener, player or ffmpeg) for a member announced as sending
   * video; if any holder already exists for that endpoint, nothing happens and no second start
   * event is sent.
   */
  protected synchronized void remoteVideoStart(IncidentMember incidentMember) {
    VideoHolder holder = getVideoHolder(incidentMember.getEndpointId());
    if (holder == null) {
      LOGGER.debug("Adding video holder: " + incidentMember.getEndpointId());
      holder = new VideoHolder()
          .setEndpointId(incidentMember.getEndpointId())
          .setIncidentNetId(mIncident.getIncidentNetId())
          .setShowing(true);

      mVideoHolder.put(incidentMember.getEndpointId(), holder);
      mEventHandler.sendEvent(new VideoStartedEvent(holder));
    }
  }

  protected synchronized void remoteVideoStop(IncidentMember incidentMember) {
    VideoHolder holder = mVideoHolder.get(incidentMember.getEndpointId());
    // Only holders without a receive listener are removed here, which are the ones made by
    // remoteVideoStart; streams this client requested are ended by stopReceiveVideo or the
    // listener's onVideoStop.
    if (holder != null && holder.getVideoReceiveListener() == null) {
      mVideoHolder.remove(incidentMember.getEndpointId());
      LOGGER.debug("Cleaning video holder: " + incidentMember.getEndpointId());
      clean(holder);
    }
  }

  @Override
  public synchronized VideoHolder getVideoHolder(String endpointId) {
    return mVideoHolder.get(endpointId);
  }

  @Override
  public synchronized List<VideoHolder> getVideoHolders() {
    // Returns a copy, so callers can iterate without holding this lock while the map changes.
    return new ArrayList<VideoHolder>(mVideoHolder.values());
  }

  @Override
  public synchronized int getVideoHolderCount() {
    return mVideoHolder.size();
  }

  @Override
  public synchronized void startShareVideo() {
    // A fresh FfmpegCommand is built for every share from the runtime's ffmpeg directory.
    FfmpegCommand command  = FfmpegFactory.getFfmpegCommand(mRuntimeManager.getFfmpegDir());
    internalStartShareVideo(command);
  }

  /**
   * Not synchronized itself; startShareVideo calls it while holding the monitor. Bitrate, scale
   * and framerate are set before the device check and the SDP request.
   */
  protected void internalStartShareVideo(FfmpegCommand ffmpegCommand) {
    LOGGER.debug("Attempting to startShareVideo()");
    ffmpegCommand.setBitrate(mWorkspaceContext.getVideoBitrate());
    ffmpegCommand.setScale(mWorkspaceContext.getVideoScale());
    ffmpegCommand.setFramerate(mWorkspaceContext.getVideoFramerate());

    String endpointId = mSession.getInfo().getIvnic();
    String deviceId = mWorkspaceContext.getSelectedVideoDevice().getId();

    // With an invalid device no holder is created and no transmission is requested; the front end
    // gets the unavailable event and then a stopped event for the local endpoint.
    if (!ffmpegCommand.isDeviceValid(deviceId)) {
      LOGGER.debug("Invalid video device '" + deviceId + "' on share video");
      mEventHandler.sendEvent(new VideoDeviceUnavailableEvent(mIncident));
      mEventHandler.sendEvent(new VideoStoppedEvent(mSession.getInfo().getIvnic(), mIncident.getIncidentNetId()));
    } else {
      try {
        // The SDP is derived from the gateway IP. It becomes the holder's url and later the source
        // for the local preview player in onStreamReady.
        String sdp = ffmpegCommand.getSdp(mSession.getInfo().getXmlGatewayIp());
        VideoShareListener shareListener = new VideoShareListenerImpl(endpointId, sdp, mIncidentInstance,
            mWorkspaceContext, mEventHandler, this, ffmpegCommand);

        // Starts COLLAPSED with no player; ffmpeg is not streaming yet, because streaming only
        // begins when the listener receives onStreamReady.
        VideoHolder videoHolder = new VideoHolder()
            .setUrl(sdp)
            .setFfmpegCommand(ffmpegCommand)
            .setEndpointId(endpointId)
            .setIncidentNetId(mIncident.getIncidentNetId())
            .setState(VideoHolder.State.COLLAPSED)
            .setShowing(true)
            .setVideoShareListener(shareListener);

        // put returns any earlier holder for the local endpoint, such as a previous share, and
        // clean stops its ffmpeg and player before the new transmission starts; on a first share
        // put returns null and clean does nothing.
        clean(mVideoHolder.put(endpointId, videoHolder));
        // The holder is registered before this request so that onStreamReady can find it by
        // endpoint id.
        mIncidentInstance.startVideoTransmission(sdp, shareListener);
      } catch (IncidentException er) {
        LOGGER.error("Not able to send share message to EPSW", er);
        // Removes and tears down the holder that was just registered, since the transmission was
        // never requested.
        clean(endpointId);
        mEventHandler.sendEvent(new VideoStoppedEvent(endpointId, mIncident.getIncidentNetId()));
      }
    }
  }

  @Override
  public synchronized void stopReceiveVideo(IncidentMember incidentMember) {
    LOGGER.debug("StopReceive video is called for: " + incidentMember.getEndpointId() + " : " +
        incidentMember.getIncidentNetId());
    // For the local endpoint this only hides the preview: it marks the holder not showing,
    // collapses it and tells the front end. The ffmpeg stream and the transmission keep running.
    if (incidentMember.getEndpointId().equals(mSession.getInfo().getIvnic())) {
      VideoHolder videoHolder = getVideoHolder(incidentMember.getEndpointId());
      if (videoHolder != null) {
        videoHolder.setShowing(false);
      }
      collapseVideo(incidentMember);

      // notify the front end that you stopped broadcasting
      mEventHandler.sendEvent(new VideoStoppedEvent(incidentMember.getEndpointId(), incidentMember.getIncidentNetId()));
    } else {
      // The local player is stopped and the holder removed before the stop request; if that
      // request fails it is only logged, since local state is already cleared.
      clean(incidentMember.getEndpointId());
      try {
        mIncidentInstance.videoStopStream(incidentMember);
      } catch (IncidentException er) {
        LOGGER.error("Issue stopping video receive!", er);
      }
    }
  }

  @Override
  public synchronized void startReceiveVideo(IncidentMember incidentMember) {
    LOGGER.debug("StartReceiveVideo is called for: " + incidentMember.getEndpointId() + " : " +
        incidentMember.getIncidentNetId());
    // For the local endpoint this re-shows the preview hidden by stopReceiveVideo; nothing is
    // restarted.
    if (incidentMember.getEndpointId().equals(mSession.getInfo().getIvnic())) {
      VideoHolder videoHolder = getVideoHolder(incidentMember.getEndpointId());
      if (videoHolder != null) {
        videoHolder.setShowing(true);
      }

      // notify the front end that you are back to broadcasting
      mEventHandler.sendEvent(new VideoStartedEvent(getVideoHolder(incidentMember.getEndpointId())));
    } else {
      // Only one receive per endpoint; a holder made by remoteVideoStart also counts, so the
      // request returns here.
      if (getVideoHolder(incidentMember.getEndpointId()) != null) {
        LOGGER.warn("Already receiving video from " + incidentMember.toString());
        return;
      }

      try {
        IncidentInstance incidentInstance = mIncidentInstance;
        VideoReceiveListener receiveListener = new VideoReceiveListenerImpl(incidentMember, this,
            mIncidentInstance, mEventHandler);

        VideoHolder videoHolder = new VideoHolder()
            .setEndpointId(incidentMember.getEndpointId())
            .setIncidentNetId(incidentMember.getIncidentNetId())
            .setVideoReceiveListener(receiveListener)
            .setShowing(true);

        // Registered before the stream request so the listener's videoStart finds it. If the
        // holder is removed before the server answers, the listener sends a stop instead.
        mVideoHolder.put(incidentMember.getEndpointId(), videoHolder);

        incidentInstance.videoRequestStream(incidentMember, receiveListener);
      } catch (IncidentException er) {
        LOGGER.error("Unable to send start receive to EPSW", er);
        clean(incidentMember.getEndpointId());
        mEventHandler.sendEvent(new VideoStoppedEvent(incidentMember.getEndpointId(), incidentMember.getIncidentNetId()));
      }
    }
  }

  @Override
  public synchronized void stopShareVideo() {
    LOGGER.debug("StopShareVideo is called");

    // The local share is keyed by the session's ivnic. Cleaning first stops ffmpeg and the player
    // even if the stop message to the server then fails.
    String endpointId = mSession.getInfo().getIvnic();
    clean(endpointId);

    try {
      mIncidentInstance.stopVideoTransmission();
    } catch (IncidentException er) {
      LOGGER.error("Unable to send stop video share to EPSW", er);
    }
  }

  @Override
  public synchronized void expandVideo(IncidentMember incidentMember) {
    LOGGER.debug("Received a expand video request for: " + incidentMember.getEndpointId() + " : " +
        incidentMember.getIncidentNetId());
    // An unknown endpoint changes no state, but the expanded event is still sent.
    VideoHolder videoHolder = mVideoHolder.get(incidentMember.getEndpointId());
    if (videoHolder != null) videoHolder.setState(VideoHolder.State.EXPANDED);

    mEventHandler.sendEvent(new VideoExpandedEvent(incidentMember));
  }

  @Override
  public synchronized void collapseVideo(IncidentMember incidentMember) {
    LOGGER.debug("Received a collapse request for: " + incidentMember.getEndpointId() + " : " +
        incidentMember.getIncidentNetId());
    // Also called from stopReceiveVideo for the local preview; as with expand, the event is sent
    // even without a holder.
    VideoHolder videoHolder = mVideoHolder.get(incidentMember.getEndpointId());
    if (videoHolder != null) videoHolder.setState(VideoHolder.State.COLLAPSED);

    mEventHandler.sendEvent(new VideoCollapseEvent(incidentMember));
  }

  @Override
  public synchronized void findVideo(IncidentMember incidentMember) {
    LOGGER.debug("Received a findVideo request for: " + incidentMember.getEndpointId() + " : " +
        incidentMember.getIncidentNetId());
    // Only forwards the request to the front end; no holder state changes.
    mEventHandler.sendEvent(new VideoFindExternalEvent(incidentMember));
  }

  /**
   * Listener for video receive.
   */
  private static class VideoReceiveListenerImpl implements VideoReceiveListener {
    /**
     * Bound to one remote member; callbacks look the holder up again by endpoint id rather than
     * keeping it, so a holder cleaned meanwhile is detected.
     */
    private final IncidentMember mIncidentMember;
    private final VideoManagerImpl mVideoManager;
    private final IncidentInstance mIncidentInstance;
    private final EventHandler mEventHandler;

    public VideoReceiveListenerImpl(IncidentMember incidentMember, VideoManagerImpl videoManager,
                                    IncidentInstance incidentInstance,
                                    EventHandler eventHandler) {
      mIncidentMember = incidentMember;
      mVideoManager = videoManager;
      mIncidentInstance = incidentInstance;
      mEventHandler = eventHandler;
    }

    /**
     * The remote stream ended: removes and tears down the holder, which sends VideoStoppedEvent.
     */
    @Override
    public void onVideoStop() {
      LOGGER.debug("Video receive stopped for " + mIncidentMember.toString());
      mVideoManager.clean(mIncidentMember.getEndpointId());
    }

    /**
     * Variant where this client plays the stream itself. The player is stored on the holder before
     * play, so a clean during startup can stop it. VideoStartedEvent waits until the player
     * reports start; a player error goes through stopReceiveVideo, which cleans and asks the
     * server to stop.
     */
    @Override
    public void onVideoStart(String url) {
      LOGGER.debug("Video start receive for " + mIncidentMember.getEndpointId() + " at " + url);
      final VideoHolder videoHolder = videoStart();
      if (videoHolder != null) {
        VideoPlayer videoPlayer = VideoPlayerFactory.create(url);
        videoHolder.setUrl(url).setVideoPlayer(videoPlayer);

        videoPlayer.play(new VideoStartListener() {
          @Override
          public void onVideoStarted() {
            LOGGER.debug("VideoPlayer has started receiving for: " + mIncidentMember.getEndpointId() + " : " +
                mIncidentMember.getIncidentNetId());
            mEventHandler.sendEvent(new VideoStartedEvent(videoHolder));

          }

          @Override
          public void onError(Exception er) {
            LOGGER.error("VideoPlayer error on receiveVideo: ", er);
            mVideoManager.stopReceiveVideo(mIncidentMember);
          }
        });
      }
    }

    /**
     * Variant where the server side plays the video, so the started event is sent at once.
     */
    @Override
    public void onVideoStart() { //this is when EPS will start the player.
      LOGGER.debug("Video start receive for " + mIncidentMember.getEndpointId() + " using EPSW video player");
      VideoHolder videoHolder = videoStart();
      if (videoHolder != null) {
        //as long as getVideoHolder is not null.
        mEventHandler.sendEvent(new VideoStartedEvent(videoHolder));
      }
    }

    /**
     * A missing holder means the receive was stopped or cleaned before the server answered. The
     * server is then told to stop streaming so the stream does not run with nobody showing it, and
     * null tells the caller to do nothing.
     */
    private VideoHolder videoStart() {
      VideoHolder videoHolder = mVideoManager.getVideoHolder(mIncidentMember.getEndpointId());
      if (videoHolder == null) {
        LOGGER.warn("Video Holder is null for " + mIncidentMember.getEndpointId());
        try {
          mIncidentInstance.videoStopStream(mIncidentMember);
        } catch (IncidentException e) {
          LOGGER.error("Unable to send video receive stop", e);
        }
        return null;
      } else {
        return videoHolder;
      }
    }
  }

  /**
   * Listener for video share.
   */
  private static class VideoShareListenerImpl implements VideoShareListener {
    /**
     * Bound to one share; keeps the ffmpeg command and SDP built in internalStartShareVideo for
     * use when the stream is ready.
     */
    private final String mEndpointId;
    private final IncidentInstance mIncidentInstance;
    private final WorkspaceContext mWorkspaceContext;
    private final EventHandler mEventHandler;
    private final VideoManagerImpl mVideoManager;
    private final FfmpegCommand mFfmpegCommand;
    private final String mSdp;

    public VideoShareListenerImpl(String endpointId,
                                  String sdp,
                                  IncidentInstance incidentInstance,
                                  WorkspaceContext workspaceContext,
                                  EventHandler eventHandler,
                                  VideoManagerImpl videoManager,
                                  FfmpegCommand ffmpegCommand) {
      mEndpointId = endpointId;
      mIncidentInstance = incidentInstance;
      mWorkspaceContext = workspaceContext;
      mEventHandler = eventHandler;
      mVideoManager = videoManager;
      mFfmpegCommand = ffmpegCommand;
      mSdp = sdp;
    }

    @Override
    public void onStreamReady(String url) {
      LOGGER.debug("Stream is ready at: " + url);
      final VideoHolder videoHolder = mVideoManager.getVideoHolder(mEndpointId);
      // A missing holder means the share was stopped or replaced before the server was ready, so
      // the transmission is stopped instead of starting ffmpeg.
      if (videoHolder == null) {
        LOGGER.warn("Video Holder is null for " + mEndpointId + ". Sending stop video share");
        try {
          mIncidentInstance.stopVideoTransmission();
        } catch (IncidentException e) {
          LOGGER.error("Unable to send stop video", e);
        }
        return;
      }
      // The preview player reads the same SDP that describes the outgoing stream, so it shows what
      // ffmpeg sends.
      VideoPlayer videoPlayer = VideoPlayerFactory.create(mSdp);
      // Both the player and ffmpeg are attached before either starts, so a failure callback that
      // calls stopShareVideo makes clean stop both.
      videoHolder.setVideoPlayer(videoPlayer).setFfmpegCommand(mFfmpegCommand);

      // start FFMPEG
      mFfmpegCommand.stream(url, mWorkspaceContext.getSelectedVideoDevice().getId(), new FfmpegListener() {
        // Every ffmpeg failure routes to stopShareVideo, which removes and cleans the holder and
        // sends the stop-transmission request.
        @Override
        public void onError(String message) {
          LOGGER.error("Ffmpeg error: " + message);
          mVideoManager.stopShareVideo();
        }

        @Override
        public void onProcessInterrupted() {
          LOGGER.debug("Process interrupted, calling stopShareVideo");
          mVideoManager.stopShareVideo();
        }

        @Override
        public void onInvalidVideoDevice() {
          LOGGER.debug("Ffmpeg video device is unavailable");
          // The unavailable event follows stopShareVideo, so the front end first gets
          // VideoStoppedEvent from clean (when a holder was still present) and then the device
          // notice.
          mVideoManager.stopShareVideo();
          mEventHandler.sendEvent(new VideoDeviceUnavailableEvent(mVideoManager.getIncident()));
        }
      });

      // For a share, VideoStartedEvent is sent only once the local preview actually plays; a
      // player error tears down the whole share.
      videoPlayer.play(new VideoStartListener() {
        @Override
        public void onVideoStarted() {
          LOGGER.debug("VideoPlayer has started to play shared video");
          mEventHandler.sendEvent(new VideoStartedEvent(videoHolder));
        }

        @Override
        public void onError(Exception er) {
          LOGGER.error("VideoPlayer error on share Video ", er);
          mVideoManager.stopShareVideo();
        }
      });
    }

    /**
     * An error from the server cleans only the local holder; no stop-transmission request is sent
     * from here.
     */
    @Override
    public void onError(UserMessage userMessage) {
      LOGGER.debug("Video share error from EPSW: " + userMessage.getText());
      mVideoManager.clean(mEndpointId);
    }
  }
}
