/*
 * Stand-in for org.pjsip.pjsua2.VidDevManager (PJSIP's SWIG Java binding, whose native library is
 * not served). The endpoint's video device manager: 002 PjsipContext lists the devices
 * (refreshDevs, enumDev2) and sets the capture orientation. The stand-in has no camera access; it
 * lists one null capture device (id 0) and one null renderer (id 1), which produce and show no
 * picture. Ids -1 and -2 name the default capture and render devices.
 */
package org.pjsip.pjsua2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VidDevManager {
    private final List<VideoDevInfo> mDevices = new ArrayList<>();
    private final Map<Integer, Integer> mCaptureOrient = new HashMap<>();

    VidDevManager() {
        refresh();
    }

    /**
     * Rebuilds the same two fixed null devices every time, whereas the binding rescans the devices
     * the platform offers.
     */
    public synchronized void refreshDevs() throws Exception {
        refresh();
    }

    public synchronized VideoDevInfoVector2 enumDev2() throws Exception {
        VideoDevInfoVector2 vector = new VideoDevInfoVector2();
        vector.addAll(mDevices);
        return vector;
    }

    /**
     * @param orient a pjmedia_orient value, 0 (unknown) to 4 (rotated 270 degrees)
     */
    public synchronized void setCaptureOrient(int devId, int orient, boolean keep) throws Exception {
        // keep is ignored here, and the orientation is only recorded in mCaptureOrient, which
        // nothing in this class reads; the binding applies it to the device and uses keep to
        // decide whether it stays for later openings.
        checkCaptureDevice(devId);
        if (orient < 0 || orient > 4) {
            throw new Exception("setCaptureOrient: invalid orientation " + orient);
        }
        mCaptureOrient.put(devId, orient);
    }

    synchronized void checkCaptureDevice(int devId) throws Exception {
        if (devId == -1) {
            return;
        }
        if (devId < 0 || devId >= mDevices.size() || mDevices.get(devId).getDir() != pjmedia_dir.PJMEDIA_DIR_ENCODING) {
            throw new Exception("video device " + devId + " is not a capture device");
        }
    }

    private void refresh() {
        mDevices.clear();
        MediaFormatVideoVector captureFormats = new MediaFormatVideoVector();
        captureFormats.add(MediaFormatVideo.of(352, 288, 15, 256000));
        captureFormats.add(MediaFormatVideo.of(640, 480, 15, 512000));
        mDevices.add(new VideoDevInfo(0, "Null Video Capture", pjmedia_dir.PJMEDIA_DIR_ENCODING, captureFormats));
        MediaFormatVideoVector renderFormats = new MediaFormatVideoVector();
        renderFormats.add(MediaFormatVideo.of(640, 480, 15, 512000));
        mDevices.add(new VideoDevInfo(1, "Null Video Renderer", pjmedia_dir.PJMEDIA_DIR_DECODING, renderFormats));
    }
}
