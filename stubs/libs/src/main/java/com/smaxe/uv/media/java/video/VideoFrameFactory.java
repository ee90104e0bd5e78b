/*
 * Stand-in for com.smaxe.uv.media.java.video.VideoFrameFactory (Java2D helpers of the smaxe player
 * SDK, which is not served). 001 ImageDecoder converts each VideoFrame to a BufferedImage with it.
 */
package com.smaxe.uv.media.java.video;

import com.smaxe.uv.media.core.VideoFrame;

import java.awt.image.BufferedImage;

public final class VideoFrameFactory {

    private VideoFrameFactory() {
    }

    public static BufferedImage toBufferedImage(final VideoFrame videoFrame) {
        BufferedImage image = new BufferedImage(videoFrame.width, videoFrame.height, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(0, 0, videoFrame.width, videoFrame.height, videoFrame.rgb, 0, videoFrame.width);
        return image;
    }
}
