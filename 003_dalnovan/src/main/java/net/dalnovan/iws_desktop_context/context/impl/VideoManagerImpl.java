package net.dalnovan.iws_desktop_context.context.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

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
import net.dalnovan.iws_desktop_context.backend.event.VideoSeenEvent;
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

class VideoManagerImpl implements VideoManager {
    private final static Log LOGGER = LogFactory.getLog(VideoManagerImpl.class);

    /**
     * Unseen-video set is concurrent because videoIsSeen, clearUnseenVideos, unseenVideoCount and
     * addVideoToUnseenList run without the manager's lock. Duplicate adds collapse into one entry.
     */
    private final Set<String> mNewVideos = ConcurrentHashMap.newKeySet();

    /**
     * Plain HashMap, keyed by endpoint id; every read and write happens inside a synchronized
     * method or a synchronized (this) block.
     */
    private Map<String, VideoHolder> mVideoHolder;
    private IncidentInstance mIncidentInstance;
    private Incident mIncident;
    private RuntimeManager mRuntimeManager;
    private EventHandler mEventHandler;
    private WorkspaceContext mWorkspaceContext;
    private EPSession mSession;


    VideoManagerImpl(WorkspaceContext workspaceContext,
                     EventHandler eventHandler,
                     IncidentInstance incidentInstance,
                     EPSession session,
                     Incident incident,
                     RuntimeManager runtimeManager) {

        mIncidentInstance = incidentInstance;
        mIncident = incident;

        mVideoHolder = new HashMap<>();
        mRuntimeManager = runtimeManager;
        mSession = session;
        mEventHandler = eventHandler;
        mWorkspaceContext = workspaceContext;
    }

    protected Incident getIncident() {
        return mIncident;
    }

    /**
     * Removes video holder for a given endpoint ID
     * @param endpointId ivnic of the endpoint to be removed
     */
    protected synchronized void clean(String endpointId) {
        // Removes the holder from the map before stopping it; the VideoHolder overload never
        // touches the map, so callers of that overload remove the entry themselves.
        clean(mVideoHolder.remove(endpointId));
        mNewVideos.remove(endpointId);
    }

    /**
     * Stops ffmpeg and smaxe and sends a VideoStoppedEvent with endpointId
     *
     * @param videoHolder VideoHolder for the current endpoint
     */
    protected synchronized void clean(VideoHolder videoHolder) {
        if (videoHolder != null) {
            FfmpegCommand ffmpeg = videoHolder.getFfmpegCommand();
            VideoPlayer player = videoHolder.getVideoPlayer();

            if (ffmpeg != null) {
                LOGGER.debug("Stopping ffmpeg");
                ffmpeg.stop();
                videoHolder.setFfmpegCommand(null);
            }

            if (player != null) {
                LOGGER.debug("Stopping smaxe video player");
                player.stop();
                videoHolder.setVideoPlayer(null);
            }

            // Sent for any non-null holder, even one with neither ffmpeg nor player. A null holder
            // (unknown endpoint) sends nothing.
            mEventHandler.sendEvent(new VideoStoppedEvent(videoHolder.getEndpointId(), videoHolder.getIncidentNetId()));
        }
    }

    /**
     * Removes video holder for all available endpoints
     */
    protected synchronized void cleanAll() {
        // Keys are copied first because clean(endpointId) removes entries from mVideoHolder;
        // removing while iterating entrySet would throw ConcurrentModificationException.
        List<String> removeList = new ArrayList<>();
        for (Map.Entry<String, VideoHolder> entry : mVideoHolder.entrySet()) {
            removeList.add(entry.getKey());
        }

        for (String endpointId : removeList) {
            clean(endpointId);
        }
    }

    protected synchronized void remoteVideoStart(IncidentMember incidentMember) {

        VideoHolder holder = getVideoHolder(incidentMember.getEndpointId());

        // An existing holder is left as it is, so a repeated remote start sends no second
        // VideoStartedEvent and does not replace a holder created by startReceiveVideo.
        if (holder == null) {
            // No holder yet for this remote endpoint, create one
            LOGGER.debug("Adding video holder: " + incidentMember.getEndpointId());
            holder = new VideoHolder()
                    .setEndpointId(incidentMember.getEndpointId())
                    .setIncidentNetId(mIncident.getIncidentNetId())
                    .setShowing(true);

            mVideoHolder.put(incidentMember.getEndpointId(), holder);
            mEventHandler.sendEvent(new VideoStartedEvent(holder));
        }
    }

    /**
     * Removes video holder from the video holder list if it does not have an active video player holder
     * @param incidentMember Incident member to remove
     */
    protected synchronized void remoteVideoStop(IncidentMember incidentMember) {
        VideoHolder holder = mVideoHolder.get(incidentMember.getEndpointId());
        if (holder != null) {
            // A holder with a receive listener was requested by this desktop and is left for its
            // own stop path (onVideoStop or stopReceiveVideo). Only holders added by
            // remoteVideoStart are removed here.
            if (holder.getVideoReceiveListener() == null) {
                mVideoHolder.remove(incidentMember.getEndpointId());
                LOGGER.debug("Cleaning video holder: " + incidentMember.getEndpointId());
                clean(holder);
            }
        }
    }

    void addVideoToUnseenList(String endpointId) {
        mNewVideos.add(endpointId);
        mEventHandler.sendEvent(new VideoSeenEvent(this));
    }

    @Override
    public synchronized VideoHolder getVideoHolder(String endpointId) {
        return mVideoHolder.get(endpointId);
    }

    @Override
    public synchronized List<VideoHolder> getVideoHolders() {
        return new ArrayList<>(mVideoHolder.values());
    }

    @Override
    public synchronized int getVideoHolderCount() {
        return mVideoHolder.size();
    }

    /**
     * Creates an ffmpeg command
     * Starts a stream using the ffmpeg command
     */
    @Override
    public void startShareVideo() {
        // A new ffmpeg command is built from the runtime's ffmpeg directory for each share.
        FfmpegCommand ffmpegCommand = FfmpegFactory.getFfmpegCommand(mRuntimeManager.getFfmpegDir());
        internalStartShareVideo(ffmpegCommand);
    }

    /**
     * Applies the video settings to the given ffmpeg command and starts a stream with it
     */
    private void internalStartShareVideo(FfmpegCommand ffmpegCommand) {
        String endpointId;
        String sdp;
        VideoShareListener shareListener;
        // Synchronize reference to the endpoint Id and sdp
        synchronized (this) {
            LOGGER.debug("Attempting to startShareVideo()");

            ffmpegCommand.setBitrate(mWorkspaceContext.getVideoBitrate());
            ffmpegCommand.setScale(mWorkspaceContext.getVideoScale());
            ffmpegCommand.setFramerate(mWorkspaceContext.getVideoFramerate());

            // Shared video is keyed by our own ivnic, the same key stopShareVideo and the local
            // branch of start/stopReceiveVideo use.
            endpointId = mSession.getInfo().getIvnic();

            String deviceId = mWorkspaceContext.getSelectedVideoDevice().getId();
            // An invalid device returns before any holder is stored or EPSW is contacted; the two
            // events tell the UI why nothing started.
            if (!ffmpegCommand.isDeviceValid(deviceId)) {
                LOGGER.debug("Invalid video device '" + deviceId + "' on share video");
                mEventHandler.sendEvent(new VideoDeviceUnavailableEvent(mIncident));
                mEventHandler.sendEvent(new VideoStoppedEvent(mSession.getInfo().getIvnic(), mIncident.getIncidentNetId()));
                return;
            }

            sdp = ffmpegCommand.getSdp(mSession.getInfo().getXmlGatewayIp());

            shareListener = new VideoShareListenerImpl(endpointId, sdp, this);

            VideoHolder videoHolder = new VideoHolder().setUrl(sdp)
                    .setFfmpegCommand(ffmpegCommand)
                    .setEndpointId(endpointId)
                    .setIncidentNetId(mIncident.getIncidentNetId())
                    .setState(VideoHolder.State.COLLAPSED)
                    .setShowing(true)
                    .setVideoShareListener(shareListener);

            // Holder must be in the map before startVideoTransmission, because onStreamReady leads
            // to onVideoShareStart, which looks it up by endpoint id and stops transmission if it
            // is missing.
            mVideoHolder.put(endpointId, videoHolder);
        }

        // Separate the EPSW transmission from the synchronized section
        try {
            mIncidentInstance.startVideoTransmission(sdp, shareListener);
        } catch (IncidentException er) {
            synchronized (this) {
                LOGGER.error("Not able to send share message to EPSW", er);
                clean(endpointId);
                mEventHandler.sendEvent(new VideoStoppedEvent(endpointId, mIncident.getIncidentNetId()));
            }
        }
    }

    /**
     * Stops receiving video from the given endpoint
     * If the endpoint ID is our local endpoint id then we assume that we are not receiving our own video so only set showing to false
     */
    @Override
    public synchronized void stopReceiveVideo(IncidentMember incidentMember) {
        LOGGER.debug("StopReceive video is called for: " + incidentMember.getEndpointId() + " : " + incidentMember.getIncidentNetId());

        //If the endpointId from the callback is our local endpoint id, it just set to showing = false
        if (incidentMember.getEndpointId().equals(mSession.getInfo().getIvnic())) {
            VideoHolder videoHolder = getVideoHolder(incidentMember.getEndpointId());
            if (videoHolder != null) {
                videoHolder.setShowing(false);
            }
            collapseVideo(incidentMember);
            mEventHandler.sendEvent(new VideoStoppedEvent(incidentMember.getEndpointId(), incidentMember.getIncidentNetId()));
        } else {
            // Holder is removed before EPSW is told, so a failed videoStopStream is only logged
            // and a later startReceiveVideo can create a new holder.
            clean(incidentMember.getEndpointId());
            try {
                mIncidentInstance.videoStopStream(incidentMember);
            } catch (IncidentException er) {
                LOGGER.error("Issue stopping video receive!", er);
            }
        }
    }

    /**
     * Sends a start receive video request to the given incident member
     * If the incident member already has a video holder then this method returns without additional processing
     */
    @Override
    public synchronized void startReceiveVideo(IncidentMember incidentMember) {
        LOGGER.debug("StartReceiveVideo is called for: " + incidentMember.getEndpointId() + " : " + incidentMember.getIncidentNetId());

        if (incidentMember.getEndpointId().equals(mSession.getInfo().getIvnic())) {
            // The endpoint is our local endpoint id
            VideoHolder videoHolder = getVideoHolder(incidentMember.getEndpointId());
            if (videoHolder != null) {
                videoHolder.setShowing(true);
            }
            // Sent even when no holder exists for our endpoint, in which case the event carries
            // null.
            mEventHandler.sendEvent(new VideoStartedEvent(getVideoHolder(incidentMember.getEndpointId())));
        } else {
            // The endpoint is not our local endpoint id
            // Check for existing video holder
            if (getVideoHolder(incidentMember.getEndpointId()) != null) {
                LOGGER.warn("Already receiving video from " + incidentMember.toString());
                return;
            }

            try {
                // Send request to EPSW for IncidentMember and store incident member in videoholder list
                IncidentInstance incidentInstance = mIncidentInstance;
                VideoReceiveListener receiveListener = new VideoReceiveListenerImpl(incidentMember, this, mIncidentInstance, mEventHandler);

                VideoHolder videoHolder = new VideoHolder()
                        .setEndpointId(incidentMember.getEndpointId())
                        .setIncidentNetId(incidentMember.getIncidentNetId())
                        .setVideoReceiveListener(receiveListener)
                        .setShowing(true);

                // Stored before videoRequestStream so that videoStart() in the listener finds it;
                // if the holder is gone by then, the listener tells EPSW to stop the stream.
                mVideoHolder.put(incidentMember.getEndpointId(), videoHolder);

                incidentInstance.videoRequestStream(incidentMember, receiveListener);
            } catch (IncidentException er) {
                LOGGER.error("Unable to send start receive to EPSW", er);
                // Removing the holder on failure keeps the duplicate check above from blocking a
                // later retry.
                clean(incidentMember.getEndpointId());
                mEventHandler.sendEvent(new VideoStoppedEvent(incidentMember.getEndpointId(), incidentMember.getIncidentNetId()));
            }
        }
    }

    /**
     * Removes video holder list for the local endpoint id and notifies EPSW of video stop
     */
    @Override
    public synchronized void stopShareVideo() {
        LOGGER.debug("StopShareVideo is called");
        // Video will be stopped and removed by endpointId
        String endpointId = mSession.getInfo().getIvnic();
        // Local holder is cleaned first, so it is gone even if stopVideoTransmission fails.
        clean(endpointId);

        try {
            mIncidentInstance.stopVideoTransmission();
        } catch (IncidentException er) {
            LOGGER.error("Unable to send stop video share to EPSW", er);
        }
    }

    /**
     * Sets video state to expanded for the given endpoint id and sends a video expanded event
     */
    @Override
    public synchronized void expandVideo(IncidentMember incidentMember) {
        LOGGER.debug("Received a expand video request for: " + incidentMember.getEndpointId() + " : " + incidentMember.getIncidentNetId());
        VideoHolder videoHolder = mVideoHolder.get(incidentMember.getEndpointId());
        // A missing holder is skipped, but the expand event is still sent.
        if (videoHolder != null) {
            videoHolder.setState(VideoHolder.State.EXPANDED);
        }

        mEventHandler.sendEvent(new VideoExpandedEvent(incidentMember));
    }

    /**
     * Sets video state to collapsed for the given endpoint id and sends a video collapse event
     */
    @Override
    public synchronized void collapseVideo(IncidentMember incidentMember) {
        LOGGER.debug("Received a collapse request for: " + incidentMember.getEndpointId() + " : " + incidentMember.getIncidentNetId());
        VideoHolder videoHolder = mVideoHolder.get(incidentMember.getEndpointId());
        // A missing holder is skipped, but the collapse event is still sent.
        if (videoHolder != null) {
            videoHolder.setState(VideoHolder.State.COLLAPSED);
        }

        mEventHandler.sendEvent(new VideoCollapseEvent(incidentMember));
    }

    /**
     * Sends a video find external event
     */
    @Override
    public synchronized void findVideo(IncidentMember incidentMember) {
        LOGGER.debug("Received a findVideo request for: " + incidentMember.getEndpointId() + " : " + incidentMember.getIncidentNetId());
        mEventHandler.sendEvent(new VideoFindExternalEvent(incidentMember));
    }

    /**
     * Starts the ffmpeg stream to url and a video player at sdp
     * Sends VideoStartedEvent once the video player has started
     */
    protected synchronized void onVideoShareStart(String endpointId, String sdp, String url) {
        VideoHolder videoHolder = getVideoHolder(endpointId);

        // Check for valid VideoHolder with ffmpeg command
        if (videoHolder == null) {
            LOGGER.warn("Video Holder is null for " + endpointId + ". Sending stop video share");
            try {
                mIncidentInstance.stopVideoTransmission();
            } catch (IncidentException e) {
                LOGGER.error("Unable to send stop video", e);
            }

            return;
        }

        FfmpegCommand ffmpegCommand = videoHolder.getFfmpegCommand();
        // clean() nulls the ffmpeg command, so a holder without one has already been stopped;
        // nothing is streamed or announced.
        if (ffmpegCommand == null) {
            LOGGER.warn("Ffmpeg command is null on start");
            return;
        }

        // Player is stored on the holder before ffmpeg starts, so a stopShareVideo from an ffmpeg
        // callback also stops the player.
        VideoPlayer videoPlayer = VideoPlayerFactory.create(sdp);
        videoHolder.setVideoPlayer(videoPlayer);

        // Each failure callback calls stopShareVideo, which takes the manager's lock and removes
        // the local holder.
        ffmpegCommand.stream(url, mWorkspaceContext.getSelectedVideoDevice().getId(), new FfmpegListener() {
            @Override
            public void onError(String message) {
                LOGGER.error("Ffmpeg error: " + message);
                stopShareVideo();
            }

            @Override
            public void onProcessInterrupted() {
                LOGGER.debug("Process interrupted, calling stopShareVideo");
                stopShareVideo();
            }

            @Override
            public void onInvalidVideoDevice() {
                LOGGER.debug("Ffmpeg video device is unavailable");
                stopShareVideo();
                // Device-unavailable event follows the stop, so the UI sees the share stopped
                // before being told why.
                mEventHandler.sendEvent(new VideoDeviceUnavailableEvent(getIncident()));
            }
        });

        videoPlayer.play(new VideoStartListener() {

            @Override
            public void onVideoStarted() {
                LOGGER.debug("VideoPlayer has started to play shared video");
                mEventHandler.sendEvent(new VideoStartedEvent(videoHolder));
            }

            @Override
            public void onError(Exception er) {
                LOGGER.error("VideoPlayer error on share Video ", er);
                stopShareVideo();
            }
        });
    }

    /**
     * Removes the given endpoint id from the unseen videos list
     */
    @Override
    public void videoIsSeen(String endpointId) {
        mNewVideos.remove(endpointId);
        mEventHandler.sendEvent(new VideoSeenEvent(this));
    }

    /**
     * Clears the list of unseen videos and sends a VideoSeenEvent
     */
    @Override
    public void clearUnseenVideos() {
        mNewVideos.clear();
        mEventHandler.sendEvent(new VideoSeenEvent(this));
    }

    /**
     * Gets the current number of unseen videos
     */
    @Override
    public int unseenVideoCount() {
        return mNewVideos.size();
    }

    private static class VideoReceiveListenerImpl implements VideoReceiveListener {
        private final IncidentMember mIncidentMember;
        private final VideoManagerImpl mVideoManager;
        private final IncidentInstance mIncidentInstance;
        private final EventHandler mEventHandler;

        public VideoReceiveListenerImpl(IncidentMember incidentMember, VideoManagerImpl videoManager, IncidentInstance incidentInstance, EventHandler eventHandler) {
            mIncidentMember = incidentMember;
            mVideoManager = videoManager;
            mIncidentInstance = incidentInstance;
            mEventHandler = eventHandler;
        }

        /**
         * Video receive stopped, cleans video holder for this endpoint ID
         */
        @Override
        public void onVideoStop() {
            LOGGER.debug("Video receive stopped for " + mIncidentMember.toString());
            // String overload is used so the holder is also removed from the map, not only
            // stopped.
            mVideoManager.clean(mIncidentMember.getEndpointId());
        }

        /**
         * Video receive start listener, this creates a new video player at the given url and sends a VideoStartedEvent once it plays
         *
         * @param url sdp to connect to
         */
        @Override
        public void onVideoStart(String url) {
            LOGGER.debug("Video start receive for " + mIncidentMember.getEndpointId() + " at " + url);
            VideoHolder videoHolder = videoStart();
            if (videoHolder != null) {
                VideoPlayer videoPlayer = VideoPlayerFactory.create(url);
                videoHolder.setUrl(url).setVideoPlayer(videoPlayer);

                videoPlayer.play(new VideoStartListener() {

                    @Override
                    public void onVideoStarted() {
                        LOGGER.debug("VideoPlayer has started receiving for: " + mIncidentMember.getEndpointId() + " : " + mIncidentMember.getIncidentNetId());
                        mEventHandler.sendEvent(new VideoStartedEvent(videoHolder));
                    }

                    @Override
                    public void onError(Exception er) {
                        LOGGER.error("VideoPlayer error on receiveVideo: ", er);
                        // Player failure goes through stopReceiveVideo, which for a remote member
                        // removes the holder and asks EPSW to stop the stream.
                        mVideoManager.stopReceiveVideo(mIncidentMember);

                    }
                });
            }
        }

        /**
         * Video receive start listener, This is called when the EPSW video player will be used and the URL is not needed
         *
         */
        @Override
        public void onVideoStart() {
            LOGGER.debug("Video start receive for " + mIncidentMember.getEndpointId() + " using EPSW video player");
            VideoHolder videoHolder = videoStart();
            if (videoHolder != null) {
                mEventHandler.sendEvent(new VideoStartedEvent(videoHolder));
            }
        }

        /**
         * Returns null when the holder was removed before the start arrived, after asking EPSW to
         * stop the stream; callers then create no player.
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
            }
            return videoHolder;
        }
    }

    private static class VideoShareListenerImpl implements VideoShareListener {

        private final String mEndpointId;
        private final VideoManagerImpl mVideoManager;
        /**
         * SDP produced when the share began; handed to onVideoShareStart so the local player opens
         * the same description ffmpeg was set up for.
         */
        private final String mSdp;

        public VideoShareListenerImpl(String endpointId, String sdp, VideoManagerImpl videoManager) {
            mEndpointId = endpointId;
            mVideoManager = videoManager;
            mSdp = sdp;
        }

        /**
         * Starts the ffmpeg stream and the video player for the shared video
         * @param url Url of the ready stream
         */
        @Override
        public void onStreamReady(String url) {
            LOGGER.debug("Stream is ready at: " + url);
            mVideoManager.onVideoShareStart(mEndpointId, mSdp, url);
        }

        /**
         * Error from EPSW on video transmission, cleans video
         */
        @Override
        public void onError(UserMessage userMessage) {
            LOGGER.debug("Video share error from EPSW: " + userMessage.getText());
            // Cleaning by endpoint id removes the share holder and stops any ffmpeg or player
            // already attached.
            mVideoManager.clean(mEndpointId);
        }
    }
}
