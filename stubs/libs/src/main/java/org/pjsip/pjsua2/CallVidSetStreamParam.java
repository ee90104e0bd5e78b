/*
 * Stand-in for org.pjsip.pjsua2.CallVidSetStreamParam (PJSIP's SWIG Java binding, whose native
 * library is not served). Parameters of Call.vidSetStream(): media index, direction and capture
 * device.
 */
package org.pjsip.pjsua2;

public class CallVidSetStreamParam {
    private int mMedIdx = -1;
    private int mDir = pjmedia_dir.PJMEDIA_DIR_ENCODING;
    private int mCapDev = -1;

    int getMedIdx() {
        return mMedIdx;
    }

    public void setMedIdx(int medIdx) {
        mMedIdx = medIdx;
    }

    int getDir() {
        return mDir;
    }

    public void setDir(int dir) {
        mDir = dir;
    }

    int getCapDev() {
        return mCapDev;
    }

    public void setCapDev(int capDev) {
        mCapDev = capDev;
    }
}
