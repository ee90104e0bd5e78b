/*
 * Stand-in for org.pjsip.pjsua2.MediaFormatVideoVector (PJSIP's SWIG Java binding, whose native
 * library is not served). The formats a video device offers (VideoDevInfo.getFmt()).
 */
package org.pjsip.pjsua2;

import java.util.ArrayList;

public class MediaFormatVideoVector extends ArrayList<MediaFormatVideo> {
}
