/*
 * Stand-in for org.pjsip.pjsua2.VideoDevInfoVector2 (PJSIP's SWIG Java binding, whose native
 * library is not served). Video device list returned by VidDevManager.enumDev2().
 */
package org.pjsip.pjsua2;

import java.util.ArrayList;

public class VideoDevInfoVector2 extends ArrayList<VideoDevInfo> {
}
