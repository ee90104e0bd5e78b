package net.dalnovan.iws.events;

import net.dalnovan.eii.client.data.Media;

public class AudioMuteChangedEvent {

  private final Media media;
  private final boolean muted;

  public AudioMuteChangedEvent(Media media, boolean muted) {
    this.media = media;
    this.muted = muted;
  }

  /**
   * Reads the id through media, so this throws NullPointerException when media is null.
   */
  public final String getMediaId() {
    return this.media.getUuid();
  }

  public final boolean isMuted() {
    return this.muted;
  }

  public final Media getMedia() {
    return this.media;
  }
}
