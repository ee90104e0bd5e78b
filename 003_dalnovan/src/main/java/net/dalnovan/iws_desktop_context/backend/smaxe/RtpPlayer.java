/*
 * Plays an RTP stream described by SDP text, with no RTSP server exchange, on a worker thread
 * started by each play() call. The worker builds a presentation from the SDP, sets up and plays a
 * session that feeds a per-play Video object, then blocks on a disconnect queue until stop() or
 * the client's onDisconnect supplies a reason, and tears the session down. play() swaps in a new
 * queue under the object lock, and the worker compares its captured queue with the current one to
 * tell whether a newer session has taken over.
 */
package net.dalnovan.iws_desktop_context.backend.smaxe;

import com.smaxe.logger.ILogger;
import com.smaxe.logger.support.Loggers;
import com.smaxe.uv.client.rtsp.IPresentation;
import com.smaxe.uv.client.rtsp.License;
import com.smaxe.uv.client.rtsp.PlaySession;
import com.smaxe.uv.client.rtsp.RtpPlaySession;
import com.smaxe.uv.client.rtsp.RtspClient;
import com.smaxe.uv.media.core.MediaTrackInfo;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * implementation of the {@link VideoPlayer} interface using the
 * smaxe frameworks RTP class implementations
 */
class RtpPlayer implements VideoPlayer, Runnable
{
    private static final Log LOGGER = LogFactory.getLog(RtpPlayer.class);

    // thread message queue containing disconnect reasons
    private volatile BlockingQueue<String> mDisconnectQueue = new LinkedBlockingQueue<>();

    private ILogger mLogger = Loggers.createSoLogger(0,"Logger");

    // the current sdp we are playing
    private String mSdp;

    // player variables
    private IPresentation mPresentation = null;
    /**
     * Starts true so isPlaying() is false before the first play(); stop() sets it at once, before
     * the worker has torn anything down.
     */
    private volatile boolean mDisconnected = true;
    private Thread mWorkerThread;
    private VideoStartListener mListener;
    private Video mVideo;

    public RtpPlayer(final String sdp)
    {
        // Registers the library license key each time a player is constructed, before any client
        // is created.
        License.setKey("XXXXX-XXXXX-XXXXX-XXXXX-XXXXX");

        mSdp = sdp;
    }

    @Override
    public IPresentation getPresentation()
    {
        return mPresentation;
    }

    @Override
    public boolean isPlaying()
    {
        return !mDisconnected;
    }

    @Override
    public void play(final VideoStartListener videoStartListener)
    {
        if (isPlaying())
        {
            throw new IllegalStateException("Video Player is already playing!");
        }

        mListener = videoStartListener;
        synchronized (this)
        {
            // A fresh queue means a reason left by an earlier stop() cannot end the new session at
            // once, while the old worker keeps waiting on, and later clearing, its own queue.
            mDisconnectQueue = new LinkedBlockingQueue<>();
            mDisconnected = false;
        }

        // A new Video is made per play, so paint listeners added before this call stay on the
        // earlier Video and must be added again.
        mVideo = new Video(videoStartListener);

        if (mWorkerThread != null)
        {
            // Wakes an earlier worker still blocked in take(); its InterruptedException ends in
            // the catch block.
            mWorkerThread.interrupt();
        }

        mWorkerThread = new Thread(this, "RtpPlayer");

        mWorkerThread.start();
    }

    @Override
    public void stop()
    {
        // Flagged first so isPlaying() is false immediately; clearing the listener keeps errors
        // raised during shutdown from being reported, and the offered reason releases the worker's
        // take().
        mDisconnected = true;
        mListener = null;
        mDisconnectQueue.offer("normal shutdown");
    }

    @Override
    public void run()
    {
        // Captured once: play() assigned the queue before Thread.start(), so this is the queue of
        // the session that started this worker, even after a later play() replaces the field.
        final BlockingQueue<String> QUEUE = mDisconnectQueue;
        final RtspClient        RTSP_CLIENT = new RtspClient();

        // Client settings must be in place before any session is created from this client.
        RTSP_CLIENT.configuration().put("rtpDatagramJitterBufferMargin", 16);
        RTSP_CLIENT.configuration().put("rtpDatagramSoEnableConfiguration", true);
        RTSP_CLIENT.configuration().put("rtpDatagramSoRcvBuf", 131072);

        RTSP_CLIENT.addListener(new RtspClient.IListener()
        {

            @Override
            public void onConnect()
            {
            }

            @Override
            public void onStateChange(final int oldState, final int newState)
            {
            }

            @Override
            public void onDisconnect(final String reason)
            {
                // A disconnect reported by the library ends the wait in take() just as stop()
                // does.
                QUEUE.offer(reason);
            }
        });

        try
        {
            // The presentation comes straight from the SDP text and is rebuilt on every run, so
            // getPresentation() returns the latest session's.
            mPresentation = RtspClient.createSdpPresentation(mSdp);
            final RtpPlaySession playSession = RTSP_CLIENT.createRtpPlaySession(mPresentation);

            playSession.setListener(new PlaySession.ListenerAdapter() {
                @Override
                public void onMediaDataTimeout(final MediaTrackInfo mediaTrackInfo, final int timeout)
                {
                    LOGGER.debug("PlaySession.IListener#onMediaDataTimeout: " + mediaTrackInfo + " " + timeout);
                }

                @Override
                public void onPacketLoss(final MediaTrackInfo mediaTrackInfo,
                                         final long lostPackets,
                                         final long receivedPackets,
                                         final int bufferSize)
                {
                    LOGGER.debug("PlaySession.IListener#onPacketLoss: " + mediaTrackInfo + " " + lostPackets + " " + receivedPackets);
                }
            });

            playSession.setup();
            // From here media data flows into mVideo.onMediaData, which decodes it for the paint
            // listeners.
            playSession.play(mVideo);

            // Blocks until a reason is offered; the teardown below runs only on this normal path.
            final String REASON = QUEUE.take();
            LOGGER.debug("video session disconnected with reason: " + REASON);
            playSession.teardown();
        }
        catch (Exception e)
        {
            // The listener is null after stop(), so failures during or after a requested shutdown
            // go unreported.
            if (mListener != null)
            {
                mListener.onError(e);
            }
        }
        finally
        {
            // Runs after success, failure or interrupt, so isPlaying() turns false however the
            // session ends, unless a newer session has already started.
            synchronized (RtpPlayer.this)
            {
                // play() replaces the queue under this same lock, so an unchanged identity shows
                // this worker still owns the player's state.
                if (QUEUE == mDisconnectQueue)
                {
                    mDisconnected = true;
                }
            }
            RTSP_CLIENT.close();
            RTSP_CLIENT.release();
            // Clears only this session's captured queue, leaving a newer session's queue
            // untouched.
            QUEUE.clear();
        }
    }

    @Override
    public void addVideoPaintListener(final VideoPaintListener videoPaintListener)
    {
        // Listeners can only be added between play() and stop(), since they go onto the Video
        // created by play().
        if (!isPlaying())
        {
            throw new IllegalStateException("Must call play() before adding a videoPaintListener");
        }

        if (mVideo != null)
        {
            mVideo.addPaintListener(videoPaintListener);
        }
    }

    @Override
    public void removeVideoPaintListener(final VideoPaintListener videoPaintListener)
    {
        if (mVideo != null)
        {
            mVideo.removePaintListener(videoPaintListener);
        }
    }

    public Thread getWorkerThread()
    {
        return mWorkerThread;
    }

    public ILogger getLogger()
    {
        return mLogger;
    }

    @Override
    public void setLogger(final ILogger logger)
    {
        // A null argument becomes a null logger, so getLogger() never returns null after this
        // call.
        mLogger = logger == null ? Loggers.createNullLogger() : logger;
    }

    public VideoStartListener getVideoStartListener()
    {
        return mListener;
    }

    public Video getVideo()
    {
        return mVideo;
    }


}
