/*
 * Plays a stream from an RTSP URL on a worker thread started by each play() call. The worker
 * prepares a unicast UDP transport, connects, describes the URL once and reuses that presentation,
 * sets up and plays a session feeding a per-play Video, then waits on one shared disconnect queue
 * until stop() or onDisconnect supplies a reason. Because the queue outlives sessions, play(), the
 * disconnect callback and the worker's cleanup all lock this object and compare mWorkerThread with
 * the worker's own thread, so a superseded worker neither marks the player stopped nor drops a
 * newer session's reasons.
 */
package net.dalnovan.iws_desktop_context.backend.smaxe;

import com.smaxe.logger.ILogger;
import com.smaxe.logger.support.Loggers;
import com.smaxe.uv.client.rtsp.IPresentation;
import com.smaxe.uv.client.rtsp.License;
import com.smaxe.uv.client.rtsp.RtspClient;
import com.smaxe.uv.client.rtsp.RtspPlaySession;
import com.smaxe.uv.client.rtsp.UnicastUdpTransport;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * implementation of the {@link VideoPlayer} interface using the smaxe
 * framework RTSP class implementations.
 */
class RtspPlayer implements VideoPlayer, Runnable
{
    private static final Log LOGGER = LogFactory.getLog(RtspPlayer.class);

    // thread message queue containing disconnect reasons
    private final BlockingQueue<String> mDisconnectQueue = new LinkedBlockingQueue<>();

    private ILogger mLogger = Loggers.createSoLogger(0,"Logger");

    // the current rtsp url we are playing
    private String mUrl;

    // player variables
    private IPresentation mPresentation = null;
    /**
     * True before the first play() and from the moment stop() is called.
     */
    private volatile boolean mDisconnected = true;
    private Thread mWorkerThread;
    private VideoStartListener mListener;
    private Video mVideo;

    public RtspPlayer(final String url)
    {
        // Registers the library license key each time a player is constructed.
        License.setKey("XXXXX-XXXXX-XXXXX-XXXXX-XXXXX");
        mUrl = url;
    }

    /** {@inheritDoc} */
    public IPresentation getPresentation()
    {
        return mPresentation;
    }
    /** {@inheritDoc} */
    @Override
    public boolean isPlaying()
    {
        return !mDisconnected;
    }
    /** {@inheritDoc} */
    @Override
    public synchronized void play(final VideoStartListener videoStartListener)
    {
        if (isPlaying())
        {
            throw new IllegalStateException("Video Player is already playing!");
        }

        // Marked playing before the worker exists, so a second play() fails at the check above.
        mDisconnected = false;
        // Drops a reason stop() queued for an earlier worker, which no longer clears it.
        mDisconnectQueue.clear();

        mListener = videoStartListener;

        // A new Video per play, so paint listeners must be added again after each play().
        mVideo = new Video(mListener);

        if (mWorkerThread != null)
        {
            // Wakes an earlier worker blocked in take(), whose InterruptedException ends in the
            // catch block.
            mWorkerThread.interrupt();
        }

        // Assigned under the lock before start(), so the worker's identity checks treat it as
        // current until the next play().
        mWorkerThread = new Thread(this, "RtspPlayer");
        mWorkerThread.start();
    }
    /** {@inheritDoc} */
    @Override
    public void stop()
    {
        // Flagged first so isPlaying() is false at once; the offered reason releases the worker's
        // take().
        mDisconnected = true;
        mListener = null;
        mDisconnectQueue.offer("normal shutdown");
    }

    public void run()
    {
        final RtspClient RTSP_CLIENT = new RtspClient();
        // Kept so the callback and cleanup can check whether this worker is still the one play()
        // started last.
        final Thread WORKER = Thread.currentThread();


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
                synchronized (RtspPlayer.this)
                {
                    // A disconnect from a superseded worker's client is dropped, so it cannot end
                    // the newer session's wait on the shared queue.
                    if (mWorkerThread == WORKER)
                    {
                        mDisconnectQueue.offer(reason);
                    }
                }
            }
        });

        try
        {

            // The transport is prepared before connecting and handed to setup() below.
            final UnicastUdpTransport   UNICAST_UDP_TRANSPORT = RTSP_CLIENT.prepareUnicastUdpTransport();
            RTSP_CLIENT.connect(mUrl);

            // Described only on the first successful run; later plays reuse it for the same URL.
            if (mPresentation == null)
            {
                mPresentation = RTSP_CLIENT.describe(mUrl);
            }

            final RtspPlaySession   PLAY_SESSION = RTSP_CLIENT.createPlaySession(mPresentation);

            PLAY_SESSION.setup(UNICAST_UDP_TRANSPORT);
            PLAY_SESSION.play(mVideo);

            // Blocks until stop() or the current client's disconnect offers a reason.
            String disconnectReason = mDisconnectQueue.take();
            LOGGER.debug("video session disconnected with reason: " + disconnectReason);
            PLAY_SESSION.teardown();
        }
        catch (Exception e)
        {
            if (mListener != null)
            {
                mListener.onError(e);
            }

            // The return still runs the finally block below.
            return;
        }
        finally
        {
            synchronized (this)
            {
                // Only the current worker may mark the player stopped; a worker replaced by a
                // newer play() leaves the newer session's state alone.
                if (mWorkerThread == WORKER)
                {
                    mDisconnected = true;
                }
            }
            RTSP_CLIENT.close();
            RTSP_CLIENT.release();
            synchronized (this)
            {
                if (mWorkerThread == WORKER)
                {
                    // Done after close(), so reasons raised while closing are dropped too, but
                    // only by the current worker, never clearing one meant for a newer session.
                    mDisconnectQueue.clear();
                }
            }
        }
    }
    /** {@inheritDoc} */
    @Override
    public void addVideoPaintListener(final VideoPaintListener videoPaintListener)
    {
        if (!isPlaying())
        {
            throw new IllegalStateException("Must call play() before adding a videoPaintListener");
        }

        if (mVideo != null)
        {
            mVideo.addPaintListener(videoPaintListener);
        }
    }
    /** {@inheritDoc} */
    @Override
    public void removeVideoPaintListener(VideoPaintListener videoPaintListener)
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
    public Video getVideo()
    {
        return mVideo;
    }
    public ILogger getLogger()
    {
        return mLogger;
    }

    @Override
    public void setLogger(final ILogger logger)
    {
        mLogger = logger == null ? Loggers.createNullLogger() : logger;
    }

    public VideoStartListener getVideoStartListener()
    {
        return mListener;
    }
}
