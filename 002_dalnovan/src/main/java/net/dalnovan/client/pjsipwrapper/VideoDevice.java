/*
 * Immutable description of a video device, built either directly or from a PJSUA2 VideoDevInfo.
 * The native constructor copies each supported frame size into a Format and maps the numeric
 * direction to a Type. For capture devices only, it infers which way a mobile camera faces from
 * the name prefix. Equality and hashing use only id and name, so type, facing and formats do not
 * affect them.
 */
package net.dalnovan.client.pjsipwrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.pjsip.pjsua2.MediaFormatVideo;
import org.pjsip.pjsua2.VideoDevInfo;

public class VideoDevice {
    private final String mName;
    private final int mId;
    private final Type mType;
    private final MobileCameraFacing mMobileCameraFacing;
    /**
     * The list passed to the first constructor is stored as is, and getFormats returns that same
     * instance, so outside changes to it show up here.
     */
    private final List<Format> mFormatList;

    public VideoDevice(int inId, String inName, Type inType, MobileCameraFacing inMobileCameraFacing, List<Format> inFormatList) {
        mId = inId;
        mName = inName;
        mType = inType;
        mMobileCameraFacing = inMobileCameraFacing;
        mFormatList = inFormatList;
    }

    public VideoDevice(VideoDevInfo inDevInfo) {
        mName = inDevInfo.getName();
        mId = inDevInfo.getId();
        // Sized from the native format count; each entry is converted at once, so the device keeps
        // plain width and height values rather than the native vector.
        mFormatList = new ArrayList<>(inDevInfo.getFmt().size());
        for (int i = 0; i < inDevInfo.getFmt().size(); i++) {
            MediaFormatVideo videoFormat = inDevInfo.getFmt().get(i);
            mFormatList.add(new Format(videoFormat));
        }
        // 1 = capture direction, 2 = render direction
        if (1 == inDevInfo.getDir()) {
            mType = Type.CAPTURE;
        } else if (2 == inDevInfo.getDir()){
            mType = Type.RENDERER;
        } else {
            // Any other direction value, for example 3, becomes UNKNOWN.
            mType = Type.UNKNOWN;
        }
        MobileCameraFacing cameraFacing = MobileCameraFacing.NONE;
        if (mType == Type.CAPTURE) {
            // Matching is case-insensitive on the start of the name: a capture device named "Front
            // Camera" gets FRONT, "BackCam" gets BACK, and "USB Camera" stays NONE. Renderers and
            // unknown devices always get NONE.
            if (mName.toLowerCase().startsWith("front")) {
                cameraFacing = MobileCameraFacing.FRONT;
            } else if (mName.toLowerCase().startsWith("back")) {
                cameraFacing = MobileCameraFacing.BACK;
            }
        }
        mMobileCameraFacing = cameraFacing;
    }

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public Type getType() {
        return mType;
    }

    public MobileCameraFacing getMobileCameraFacing() {
        return mMobileCameraFacing;
    }

    public List<Format> getFormats() {
        return mFormatList;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        VideoDevice that = (VideoDevice) o;
        return getId() == that.getId() &&
                Objects.equals(getName(), that.getName());
    }

    @Override
    public int hashCode() {
        return Objects.hash(getName(), getId());
    }

    @Override
    public String toString() {
        return "VideoDevice{" +
                "mName='" + mName + '\'' +
                ", mId=" + mId +
                ", mType=" + mType +
                ", mFormatList=" + mFormatList +
                '}';
    }

    public enum MobileCameraFacing {
        BACK, FRONT, NONE
    }

    /**
     * Width and height of one supported frame size; the package-private constructor copies them
     * from a native MediaFormatVideo.
     */
    public static class Format {
        public Format(long width, long height) {
            mWidth = width;
            mHeight = height;
        }

        Format(MediaFormatVideo mediaFormatVideo) {
            mWidth = mediaFormatVideo.getWidth();
            mHeight = mediaFormatVideo.getHeight();
        }

        public long getWidth() {
            return mWidth;
        }

        public long getHeight() {
            return mHeight;
        }

        private final long mWidth;
        private final long mHeight;

        @Override
        public String toString() {
            return "Format{" +
                    "mWidth=" + mWidth +
                    ", mHeight=" + mHeight +
                    '}';
        }
    }

    public enum Type {
        CAPTURE,
        RENDERER,
        UNKNOWN,
    }
}
