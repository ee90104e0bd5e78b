package net.dalnovan.iws_desktop_context.backend.smaxe;

import com.smaxe.uv.media.core.VideoFrame;

/**
 * this class is used to manage video painting operations for a video component
 *
 */
public interface VideoPaintListener
{
    /**
     * set the image on a video component
     *
     * @param frame the {@link VideoFrame} to paint
     */
    void setFrame(final VideoFrame frame);
}
