/*
 * Immutable pairing of a Media with a selection flag, both fixed at construction and read back
 * unchanged.
 */
package net.dalnovan.iws.events;

import net.dalnovan.eii.client.data.Media;

public class AudioSelectedEvent {

  private final Media media;
  private final boolean selected;

  public AudioSelectedEvent(Media media, boolean selected) {
    this.media = media;
    this.selected = selected;
  }

  public final Media getMedia() {
    return media;
  }

  public final boolean isSelected() {
    return selected;
  }
}
