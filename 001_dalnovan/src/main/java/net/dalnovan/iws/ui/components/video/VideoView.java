/*
 * Shows a video stream as a JavaFX image view: frames from the video backend go to an ImageDecoder
 * created on the first frame, and decoded images come back and are set on the UI thread.
 */
package net.dalnovan.iws.ui.components.video;

import com.smaxe.uv.media.core.VideoFrame;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

import net.dalnovan.iws.application.UiRunner;
import net.dalnovan.iws_desktop_context.backend.smaxe.VideoPaintListener;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * An image view that shows video frames decoded on a background thread.
 */
public class VideoView extends ImageView implements VideoPaintListener, ImageDecodedListener {

    private static final Logger LOGGER = LogManager.getLogger(VideoView.class);

    /**
     * Holds up to 16 decoded images waiting for the UI thread.
     */
    private BlockingQueue<Image> mQueue = new LinkedBlockingQueue<>(16);
    private ImageDecoder mImageDecoder;

    public void stopDecoder() {
        if (mImageDecoder != null) {
            mImageDecoder.stop();
        }
    }

    @Override
    public void setFrame(final VideoFrame videoFrame) {
        if (mImageDecoder == null) {
            mImageDecoder = new ImageDecoder(this);
            mImageDecoder.start();
        }
        mImageDecoder.decodeImage(videoFrame);
    }

    @Override
    public void onImageDecoded(Image image) {
        // Called on the decoder thread; when the queue is full the image is dropped and no UI task
        // is queued, so each queued task polls exactly one image.
        if (mQueue.offer(image)) {
            UiRunner.run(() -> {
                setImage(mQueue.poll());
            });
        }
    }

    @Override
    public void onDecoderStopped() {
        UiRunner.run(() -> {
            setImage(null);
        });
    }
}
