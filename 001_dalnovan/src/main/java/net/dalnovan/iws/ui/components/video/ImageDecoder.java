/*
 * Converts video frames to JavaFX images on a worker thread of its own and hands each to a
 * listener. decodeImage puts frames in a bounded queue, run takes them one by one, and stop ends
 * the loop by clearing the running flag and interrupting the blocked take. The listener is held
 * weakly; once it is gone the loop stops, and a still reachable listener is told when the thread
 * ends.
 */
package net.dalnovan.iws.ui.components.video;

import com.smaxe.uv.media.core.VideoFrame;
import com.smaxe.uv.media.java.video.VideoFrameFactory;

import java.awt.image.BufferedImage;
import java.lang.ref.WeakReference;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javafx.embed.swing.SwingFXUtils;
import javafx.scene.image.Image;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ImageDecoder implements Runnable {

    private Logger LOGGER = LogManager.getLogger(VideoView.class);

    private Thread mWorkerThread;
    /**
     * Holds at most 16 frames; offer drops a frame rather than blocking when the queue is full.
     */
    private BlockingQueue<VideoFrame> mQueue = new LinkedBlockingQueue<>(16);
    private boolean mRunning;
    /**
     * Weak, so the decoder does not keep the listener alive; a collected listener ends the loop.
     */
    private WeakReference<ImageDecodedListener> mListener;

    public ImageDecoder(ImageDecodedListener listener) {
        mListener = new WeakReference<>(listener);
    }

    /**
     * A thread is started only when not already running, so a second call has no effect.
     */
    public void start() {
        if (!mRunning) {
            LOGGER.debug("Staring image decoder");
            mRunning = true;
            mWorkerThread = new Thread(this, "ImageDecoder");
            mWorkerThread.start();
        }
    }

    public void stop() {
        LOGGER.debug("Stopping image decoder");
        // The flag is cleared before interrupting, so the catch in run sees a stopped decoder and
        // logs no error.
        mRunning = false;
        if (mWorkerThread != null) {
            mWorkerThread.interrupt();
        }
    }

    public void decodeImage(VideoFrame videoFrame) {
        if (mRunning) {
            // Frames sent while stopped are ignored; a null frame makes offer throw
            // NullPointerException.
            mQueue.offer(videoFrame);
        }
    }

    @Override
    public void run() {
        try {
            while (mRunning) {
                VideoFrame videoFrame = mQueue.take();
                if (videoFrame != null) {
                    BufferedImage bufferedImage = VideoFrameFactory.toBufferedImage(videoFrame);
                    Image image = SwingFXUtils.toFXImage(bufferedImage, null);

                    if (mListener != null) {
                        ImageDecodedListener listener = mListener.get();
                        if (listener != null) {
                            listener.onImageDecoded(image);
                        } else {
                            LOGGER.warn("Image decode listener is null, stopping...");
                            mRunning = false;
                        }
                    } else {
                        LOGGER.warn("Image decode listener is null, stopping...");
                        mRunning = false;
                    }
                }
            }
        } catch (InterruptedException ex) {
            // An interrupt is logged as an error only when stop was not its cause.
            if (mRunning) {
                LOGGER.error("Interrupted image decoder", ex);
            }
            mRunning = false;
        } finally {
            // Runs on every exit path, normal or interrupted, so the listener can reset its
            // display.
            if (mListener != null) {
                ImageDecodedListener listener = mListener.get();
                if (listener != null) {
                    listener.onDecoderStopped();
                }
            }
        }
    }
}
