/*
 * Acts as the media sink of a play session: it decodes incoming video-track data and fans each
 * decoded frame out to registered paint listeners. The decoder is created lazily from the first
 * video packet, when the start listener is told playback began, and released on teardown. Paint
 * listeners are held through weak references, so the Video does not keep them alive; references
 * whose listener has been collected are pruned after the next decoded frame. One lock guards both
 * listener lists between the decoding thread and callers adding or removing listeners.
 */
package net.dalnovan.iws_desktop_context.backend.smaxe;

import com.smaxe.uv.client.rtsp.IVideo;
import com.smaxe.uv.client.rtsp.video.AbstractVideo;
import com.smaxe.uv.media.core.IVideoDecoder;
import com.smaxe.uv.media.core.MediaTrackInfo;
import com.smaxe.uv.media.core.VideoFrame;
import com.smaxe.uv.media.sdk.IMediaSdk;
import com.smaxe.uv.media.sdk.MediaSdkFactory;
import com.smaxe.uv.stream.MediaData;
import com.smaxe.uv.stream.MediaDataFactory;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * decodes incoming video media data and hands the decoded frames to the
 * registered paint listeners
 */
public class Video extends AbstractVideo implements IVideo
{
    private static final Log LOGGER = LogFactory.getLog(Video.class);

    /**
     * Guards mPaintListeners and mRemoveList, and is held while a frame is handed out.
     */
    private final Object mLock = new Object();
    private final List<WeakReference<VideoPaintListener>> mPaintListeners;
    /**
     * Scratch list reused across frames to collect dead references, since the list being iterated
     * cannot change inside the loop.
     */
    private final List<WeakReference<VideoPaintListener>> mRemoveList;

    private IVideoDecoder mVideoDecoder;
    private VideoStartListener mStartListener;

    /**
     * Video constructor accepting a {@link VideoStartListener}
     *
     * @param videoStartListener the video start listener
     */
    public Video(final VideoStartListener videoStartListener)
    {
        mStartListener = videoStartListener;
        mPaintListeners = new ArrayList<>();  // internal list of paint listeners
        mRemoveList = new ArrayList<>();
    }
    /** {@inheritDoc} */
    @Override
    public void onMediaData(final MediaTrackInfo mti, final MediaData mediaData)
    {
        // only video tracks (type 1) are decoded
        if (mti.type == 1)
        {
            // The first video packet's codec and config fix the decoder for the rest of this
            // Video's life.
            if (mVideoDecoder == null)
            {
                LOGGER.debug("creating video decoder, video should start playing shortly");
                final IMediaSdk mediaSdk = MediaSdkFactory.getMediaSdk();
                mVideoDecoder = mediaSdk.getMediaCodecSdk().createVideoDecoder(mti.codec, mti.codecConfig, null);

                if (mStartListener != null)
                {
                    // Called once, on the thread delivering media, when the decoder is created,
                    // which is before any frame has been decoded.
                    mStartListener.onVideoStarted();
                }
            }

            try
            {
                // Frames come back through the callback rather than as a return value; a packet
                // may also yield a delayed-frame notice instead.
                mVideoDecoder.decodeFrame(mediaData.timestamp, MediaDataFactory.getMediaDataPayload(mediaData), new IVideoDecoder.CallbackAdapter()
                {
                    @Override
                    public void onDelayedFrame(Object context)
                    {
                        LOGGER.debug("Delayed Frame");
                    }

                    @Override
                    public void onDecodedFrame(VideoFrame videoFrame)
                    {

                        // setFrame runs with the lock held, so a listener must not add or remove
                        // listeners from inside setFrame on the same thread, which would change
                        // the list mid-iteration; other threads wait until every listener has the
                        // frame.
                        synchronized(mLock)
                        {
                            for (final WeakReference<VideoPaintListener> reference : mPaintListeners)
                            {
                                VideoPaintListener videoPaintListener = reference.get();

                                if (videoPaintListener != null)
                                {
                                    videoPaintListener.setFrame(videoFrame);
                                }
                                else
                                {
                                    mRemoveList.add(reference);
                                }
                            }

                            if (mRemoveList.size() > 0)
                            {
                                // WeakReference does not override equals, so removeAll drops
                                // exactly the collected entries; with three entries and the second
                                // collected, two remain.
                                mPaintListeners.removeAll(mRemoveList);
                                mRemoveList.clear();
                            }
                        }
                    }

                    @Override
                    public void onException(Object context, Exception e)
                    {
                    }
                });
            }
            catch(Exception er)
            {
                // A failing packet is logged and skipped; the next call decodes the next packet
                // with the same decoder.
                LOGGER.error("Video Decoder had an issue!",er);
            }
        }
    }

    /**
     * add a paint listener to get all video frames
     *
     * @param videoPaintListener the listener object to add
     */
    public void addPaintListener(final VideoPaintListener videoPaintListener)
    {
        // only one instance of a listener is added.
        synchronized(mLock)
        {
            // Duplicates are found by equals against the live referents; collected entries yield
            // null and never match.
            boolean toAdd = true;
            for (int i=0; i<mPaintListeners.size(); i++)
            {
                WeakReference<VideoPaintListener> reference = mPaintListeners.get(i);
                VideoPaintListener listener = reference.get();
                if (videoPaintListener.equals(listener))
                {
                   toAdd = false;
                   break;
                }
            }
            if (toAdd)
            {
                LOGGER.debug("Adding VideoPaintListener");
                mPaintListeners.add(new WeakReference(videoPaintListener));
            }
        }
    }

    /**
     * remove the passed paint listener
     *
     * @param videoPaintListener the listener object to remove
     */
    public void removePaintListener(final VideoPaintListener videoPaintListener)
    {
        LOGGER.debug("Removing VideoPaintListener");
        synchronized(mLock)
        {
            for (int i=0; i<mPaintListeners.size(); i++)
            {
                WeakReference<VideoPaintListener> reference = mPaintListeners.get(i);
                VideoPaintListener listener = reference.get();
                // At most one entry can match since add rejects duplicates; an unknown listener
                // leaves the list unchanged.
                if (videoPaintListener.equals(listener))
                {
                    mPaintListeners.remove(i);
                    break;
                }
            }
        }
    }
    /** {@inheritDoc} */
    @Override
    public void onTeardown()
    {
        LOGGER.debug("Video was torn down");
        if (mVideoDecoder != null)
        {
            // Frees the decoder made on the first video packet; nothing is released if no video
            // data ever arrived.
            mVideoDecoder.release();
        }
    }
}
