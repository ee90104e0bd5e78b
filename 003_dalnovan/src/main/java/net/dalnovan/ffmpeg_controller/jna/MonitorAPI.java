/*
 * Lazily created singleton that loads the native monitor-detect library through JNA and gathers
 * the monitors it reports into a list. The constructor registers itself as listener and then
 * requests monitors, and each callback appends one WindowsMonitor. getMonitors returns that same
 * live list.
 */
package net.dalnovan.ffmpeg_controller.jna;

import com.sun.jna.Native;

import java.util.ArrayList;
import java.util.List;

public final class MonitorAPI implements MonitorCallback {

    private static MonitorAPI sInstance;

    private final MonitorDetectLibrary mLibrary;
    private List<WindowsMonitor> mMonitors;

    private MonitorAPI() throws ApiNotSupportedException {
        super();
        try {
            mLibrary = Native.loadLibrary("monitor-detect", MonitorDetectLibrary.class);
            mLibrary.addDeviceListener(this);
            // The list must exist before requestMonitors runs, because callbacks append to it.
            mMonitors = new ArrayList<>();
            mLibrary.requestMonitors();
        } catch (UnsatisfiedLinkError e) {
            // The cause of the link error is passed on, which may be null.
            throw new ApiNotSupportedException(e.getCause());
        }
    }

    /**
     * A failed construction leaves sInstance null, so a later call tries the load again.
     */
    public static synchronized MonitorAPI get() throws ApiNotSupportedException {
        if(sInstance == null) {
            sInstance = new MonitorAPI();
        }
        return sInstance;
    }

    public List<WindowsMonitor> getMonitors() {
        return mMonitors;
    }

    @Override
    public void callback(int monitorNum, int offsetX, int offsetY, int resX, int resY) {
        mMonitors.add(new WindowsMonitor(monitorNum, offsetX, offsetY, resX, resY));
    }
}
