package net.dalnovan.ffmpeg_controller.jna;

/**
 * Stores monitor information. This is for Windows usage only.
 */
public class WindowsMonitor {

    /**
     * Offsets give the monitor's top-left corner on the desktop and the resolution gives its size.
     * They feed gdigrab's -offset_x, -offset_y and -s.
     */
    private final int mMonitorNum;
    private final int mOffsetX;
    private final int mOffsetY;
    private final int mResX;
    private final int mResY;

    /**
     * Constructs new monitor.
     * @param monitorNumber monitor number
     * @param offsetX x offset
     * @param offsetY y offset
     * @param resX x resolution
     * @param resY y resolution
     */
    public WindowsMonitor(int monitorNumber, int offsetX, int offsetY, int resX, int resY) {
        super();
        mMonitorNum = monitorNumber;
        mOffsetX = offsetX;
        mOffsetY = offsetY;
        mResX = resX;
        mResY = resY;
    }

    /**
     * This number forms the device name "Capture screen N".
     */
    public int getMonitorNum() {
        return mMonitorNum;
    }

    public int getOffsetX() {
        return mOffsetX;
    }

    public int getOffsetY() {
        return mOffsetY;
    }

    public int getResX() {
        return mResX;
    }

    public int getResY() {
        return mResY;
    }
}
