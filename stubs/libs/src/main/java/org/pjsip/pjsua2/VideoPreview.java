/*
 * Stand-in for org.pjsip.pjsua2.VideoPreview (PJSIP's SWIG Java binding, whose native library is
 * not served). The preview of a capture device: 002 PjsipCall creates it for the camera of an
 * outgoing video call, DesktopVideoWindowConfigurer starts it, shows its window and stops and
 * deletes it. start() checks the device and opens a window with a new id on the endpoint; the
 * device delivers no picture.
 */
package org.pjsip.pjsua2;

public class VideoPreview {
    private final int mDeviceId;
    private VideoWindow mWindow;
    private boolean mStarted;

    public VideoPreview(int deviceId) {
        mDeviceId = deviceId;
    }

    public synchronized void start(VideoPreviewOpParam param) throws Exception {
        // param is ignored here and the window is always shown, whereas the binding takes options
        // from it, such as whether to show the window.
        Endpoint endpoint = Endpoint.instance();
        endpoint.vidDevManager().checkCaptureDevice(mDeviceId);
        if (mWindow == null) {
            mWindow = new VideoWindow(endpoint.nextWindowId());
        }
        mWindow.Show(true);
        mStarted = true;
        endpoint.log(4, "Video preview of device " + mDeviceId + " started in window " + mWindow.getWinId());
    }

    public synchronized void stop() throws Exception {
        if (mStarted) {
            mStarted = false;
            mWindow.Show(false);
        }
    }

    /**
     * @return the preview window, or a window with the invalid id -1 while not started
     */
    public synchronized VideoWindow getVideoWindow() {
        return mWindow != null ? mWindow : new VideoWindow(-1);
    }

    public synchronized void delete() {
        mStarted = false;
        mWindow = null;
    }
}
