/*
 * Immutable width and height pair, set once in the constructor and read through two getters.
 */
package net.dalnovan.client.pjsipwrapper;

public class VideoInfo {
    public VideoInfo(long width, long height) {
        mWidth = width;
        mHeight = height;
    }

    private final long mWidth;
    private final long mHeight;

    public long getHeight() {
        return mHeight;
    }

    public long getWidth() {
        return mWidth;
    }
}
