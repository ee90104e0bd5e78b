package net.dalnovan.iws.events;

import net.dalnovan.eii.client.data.Media;

public class AudioMuteChangedEvent {

  private final Media media;
  private final boolean transmitting;

  public AudioMuteChangedEvent(Media media, boolean transmitting) {
    this.media = media;
    this.transmitting = transmitting;
  }

  /**
   * Reads the id through media, so this throws NullPointerException when media is null.
   */
  public final String getMediaId() {
    return this.media.getUuid();
  }

  public final boolean isMuted() {
    return this.transmitting;
  }

  public final Media getMedia() {
    return this.media;
  }

  public final String getMediaUuid() {
    return getMediaId();
  }

  /**
   * The flag is posted as "not muted", so true means this client transmits on the media.
   */
  public final boolean isTransmitting() {
    return this.transmitting;
  }

  public final boolean isStarted() {
    return this.transmitting;
  }
}
