/*
 * Stand-in for com.smaxe.uv.client.rtsp.PlaySession (base of the RTSP and RTP play sessions of the
 * smaxe player SDK, which is not served). 003 RtpPlayer sets a PlaySession.ListenerAdapter on its
 * session; both players call play(video) after setup and teardown() at the end.
 *
 * No media is received: while playing, the session hands the IVideo one blank-picture packet per
 * video track every second (the frame size as two ints, which the stand-in decoder turns into a
 * black frame), so the player reports that video started and its views show a picture.
 * teardown() stops the packets and calls IVideo.onTeardown().
 */
package com.smaxe.uv.client.rtsp;

import com.smaxe.uv.media.core.MediaTrackInfo;
import com.smaxe.uv.stream.MediaData;

import java.nio.ByteBuffer;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public abstract class PlaySession {
    private static final long FRAME_INTERVAL_MS = 1000;

    /**
     * Receives the session's reception problems.
     */
    public interface IListener {

        void onMediaDataTimeout(MediaTrackInfo mediaTrackInfo, int timeout);

        void onPacketLoss(MediaTrackInfo mediaTrackInfo, long lostPackets, long receivedPackets, int bufferSize);
    }

    /**
     * Listener with empty methods, to override the ones needed.
     */
    public static class ListenerAdapter implements IListener {

        @Override
        public void onMediaDataTimeout(final MediaTrackInfo mediaTrackInfo, final int timeout) {
        }

        @Override
        public void onPacketLoss(final MediaTrackInfo mediaTrackInfo, final long lostPackets, final long receivedPackets,
                                 final int bufferSize) {
        }
    }

    private final Presentation mPresentation;
    private volatile IListener mListener = new ListenerAdapter();
    private boolean mSetup;
    private ScheduledExecutorService mSender;
    private IVideo mVideo;

    PlaySession(final IPresentation presentation) {
        if (!(presentation instanceof Presentation)) {
            throw new IllegalArgumentException("presentation was not created by RtspClient");
        }
        mPresentation = (Presentation) presentation;
    }

    public void setListener(final IListener listener) {
        mListener = listener == null ? new ListenerAdapter() : listener;
    }

    public synchronized void play(final IVideo video) throws Exception {
        if (!mSetup) {
            throw new Exception("play: the session has not been set up");
        }
        if (mSender != null) {
            throw new Exception("play: the session is already playing");
        }
        mVideo = video;
        mSender = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread thread = new Thread(r, "PlaySession");
            thread.setDaemon(true);
            return thread;
        });
        final long start = System.currentTimeMillis();
        mSender.scheduleAtFixedRate(() -> sendBlankPictures(video, System.currentTimeMillis() - start),
                0, FRAME_INTERVAL_MS, TimeUnit.MILLISECONDS);
    }

    public void teardown() {
        ScheduledExecutorService sender;
        IVideo video;
        synchronized (this) {
            sender = mSender;
            video = mVideo;
            mSender = null;
            mVideo = null;
            mSetup = false;
        }
        if (sender != null) {
            sender.shutdownNow();
            try {
                sender.awaitTermination(1, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            video.onTeardown();
        }
    }

    synchronized void markSetup() {
        mSetup = true;
    }

    private void sendBlankPictures(final IVideo video, final long timestamp) {
        for (Presentation.Track track : mPresentation.tracks()) {
            if (track.mInfo.type == 1) {
                byte[] payload = ByteBuffer.allocate(8).putInt(track.mWidth).putInt(track.mHeight).array();
                try {
                    video.onMediaData(track.mInfo, new MediaData(timestamp, payload));
                } catch (RuntimeException e) {
                    // A failing receiver must not stop the session.
                }
            }
        }
    }
}
