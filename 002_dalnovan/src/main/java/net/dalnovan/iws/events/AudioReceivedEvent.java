package net.dalnovan.iws.events;

import net.dalnovan.eii.client.data.Media;

public class AudioReceivedEvent {

    private final Media media;
    private final boolean local;
    private final String streamId;

    /**
     * The parameter order is media, streamId, local, which differs from the field order.
     */
    public AudioReceivedEvent(Media media, String streamId, boolean local) {
        this.media = media;
        this.streamId = streamId;
        this.local = local;
    }

    /**
     * Dereferences media, so a null media throws NullPointerException here.
     */
    public final String getMediaId() {
        return this.media.getUuid();
    }

    public final boolean isLocal() {
        return this.local;
    }

    public final String getStreamId() {
        return this.streamId;
    }

    public final Media getMedia() {
        return this.media;
    }
}
