/*
 * Stand-in for org.pjsip.pjsua2.VideoWindowRenderer (the SIP stack's video renderer callback,
 * registered with Endpoint.addVideoWindowRenderer(windowId, renderer)). 002 VideoFrameRenderer
 * extends it: each time a frame of the window has been written into the endpoint's shared video
 * byte buffer (Endpoint.setVideoByteBuffer) the stack calls videoFrame(). The stand-in stack
 * decodes no video, so it never calls it; the base method does nothing.
 */
package org.pjsip.pjsua2;

public class VideoWindowRenderer {

    public void videoFrame() {
    }
}
