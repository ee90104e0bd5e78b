/*
 * Displays decoded video frames by copying each frame's packed ARGB pixels into a JavaFX image
 * that this view shows. The copy runs inside UiRunner.run. The backing image is kept between
 * frames and replaced only when the frame size changes.
 */
package net.dalnovan.iws.ui.components.video;

import com.smaxe.uv.media.core.VideoFrame;

import java.nio.IntBuffer;

import javafx.scene.image.ImageView;
import javafx.scene.image.PixelFormat;
import javafx.scene.image.WritableImage;

import net.dalnovan.iws.application.UiRunner;
import net.dalnovan.iws_desktop_context.backend.smaxe.VideoPaintListener;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class VideoView extends ImageView implements VideoPaintListener {

    private static final Logger LOGGER = LogManager.getLogger(VideoView.class);
    /**
     * Pixels are read as one int per pixel, in ARGB order.
     */
    private static final PixelFormat<IntBuffer> FORMAT = PixelFormat.getIntArgbInstance();

    private WritableImage mWritableImage;

    @Override
    public void setFrame(VideoFrame frame) {
        UiRunner.run(() -> {
            // A new image is built only when there is none yet or the frame's width or height
            // differs, so frames of the same size reuse one image and setImage runs just on size
            // changes.
            if(mWritableImage == null || mWritableImage.getHeight() != frame.height || mWritableImage.getWidth() != frame.width) {
                mWritableImage = new WritableImage(frame.width, frame.height);
                setImage(mWritableImage);
            }
            // The scanline stride equals frame.width and the offset is 0, so frame.rgb is read as
            // tightly packed rows; a 640x480 frame reads 307200 ints.
            mWritableImage.getPixelWriter().setPixels(0, 0, frame.width, frame.height, FORMAT, frame.rgb, 0, frame.width);
        });
    }
}
