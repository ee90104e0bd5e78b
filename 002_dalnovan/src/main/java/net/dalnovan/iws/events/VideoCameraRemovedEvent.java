/*
 * Carries the VideoDevice reference given at construction, returned as is by getCamera.
 */
package net.dalnovan.iws.events;

import net.dalnovan.client.pjsipwrapper.VideoDevice;

public class VideoCameraRemovedEvent {
  private final VideoDevice camera;

  public VideoCameraRemovedEvent(VideoDevice camera) {
    this.camera = camera;
  }

  public final VideoDevice getCamera() {
    return camera;
  }
}
