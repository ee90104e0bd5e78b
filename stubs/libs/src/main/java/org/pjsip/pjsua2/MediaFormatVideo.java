/*
 * Stand-in for org.pjsip.pjsua2.MediaFormatVideo (PJSIP's SWIG Java binding, whose native library
 * is not served). A video format: type, format id, frame size, frame rate and bit rates. 002
 * VideoConfig/PjsipContext read and change the encoder and decoder formats of a VidCodecParam
 * through it, and VideoDevice reads the sizes a video device offers.
 */
package org.pjsip.pjsua2;

public class MediaFormatVideo {
    private int mType;
    private long mId;
    private long mWidth;
    private long mHeight;
    private int mFpsNum;
    private int mFpsDenum = 1;
    private long mAvgBps;
    private long mMaxBps;

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public long getWidth() {
        return mWidth;
    }

    public void setWidth(long width) {
        mWidth = width;
    }

    public long getHeight() {
        return mHeight;
    }

    public void setHeight(long height) {
        mHeight = height;
    }

    public int getFpsNum() {
        return mFpsNum;
    }

    public void setFpsNum(int fpsNum) {
        mFpsNum = fpsNum;
    }

    public int getFpsDenum() {
        return mFpsDenum;
    }

    public void setFpsDenum(int fpsDenum) {
        mFpsDenum = fpsDenum;
    }

    public long getAvgBps() {
        return mAvgBps;
    }

    public void setAvgBps(long avgBps) {
        mAvgBps = avgBps;
    }

    public long getMaxBps() {
        return mMaxBps;
    }

    public void setMaxBps(long maxBps) {
        mMaxBps = maxBps;
    }

    /**
     * The binding copies structs by value when they are set into another struct.
     */
    MediaFormatVideo copy() {
        MediaFormatVideo copy = new MediaFormatVideo();
        copy.mType = mType;
        copy.mId = mId;
        copy.mWidth = mWidth;
        copy.mHeight = mHeight;
        copy.mFpsNum = mFpsNum;
        copy.mFpsDenum = mFpsDenum;
        copy.mAvgBps = mAvgBps;
        copy.mMaxBps = mMaxBps;
        return copy;
    }

    /**
     * The format id is left at its default and the frame rate denominator at 1, so the device
     * formats built here name no pixel format, while the binding reports each device format's own
     * format id.
     */
    static MediaFormatVideo of(long width, long height, int fps, long bps) {
        MediaFormatVideo fmt = new MediaFormatVideo();
        fmt.mType = pjmedia_type.PJMEDIA_TYPE_VIDEO;
        fmt.mWidth = width;
        fmt.mHeight = height;
        fmt.mFpsNum = fps;
        fmt.mAvgBps = bps;
        fmt.mMaxBps = bps;
        return fmt;
    }
}
