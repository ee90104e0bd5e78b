/*
 * Stand-in for com.smaxe.uv.media.core.VideoFrame (a decoded picture of the smaxe player SDK,
 * which is not served). 003 VideoView paints width x height ARGB pixels from rgb (stride width);
 * 001 ImageDecoder turns it into an image through VideoFrameFactory.
 */
package com.smaxe.uv.media.core;

public final class VideoFrame {
    public final int width;
    public final int height;
    /** ARGB pixels, row by row. */
    public final int[] rgb;

    public VideoFrame(final int width, final int height, final int[] rgb) {
        this.width = width;
        this.height = height;
        this.rgb = rgb;
    }
}
