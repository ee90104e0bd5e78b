/*
 * Stand-in for org.pjsip.pjsua2.VideoPreviewOpParam (PJSIP's SWIG Java binding, whose native
 * library is not served). Options for VideoPreview.start(); callers pass the defaults, so it
 * carries no fields.
 */
package org.pjsip.pjsua2;

public class VideoPreviewOpParam {
}
