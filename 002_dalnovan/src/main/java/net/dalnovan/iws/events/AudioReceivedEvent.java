/*
 * Immutable record of a Media, a stream id string and a local flag, readable under several
 * accessor names. Every id getter except the media ones returns the stream id. Every boolean
 * getter returns the local flag, so callers that use different names see identical values.
 */
package net.dalnovan.iws.events;

import net.dalnovan.eii.client.data.Media;

public class AudioReceivedEvent {

    private final Media media;
    private final boolean local;
    private final String streamId;

    public AudioReceivedEvent(Media media, String streamId, boolean local) {
        this.media = media;
        this.streamId = streamId;
        this.local = local;
    }

    /**
     * Reads the uuid from the held Media on each call, so a null media surfaces here as a
     * NullPointerException. getMediaUuid delegates here.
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

    public final String getMediaUuid() {
        return getMediaId();
    }

    /**
     * The talker's identity; the stream id names it.
     */
    public final String getEntityUuid() {
        return this.streamId;
    }

    public final String getSourceId() {
        return this.streamId;
    }

    public final String getMemberUuid() {
        return this.streamId;
    }

    public final String getEndpointId() {
        return this.streamId;
    }

    /**
     * True while the talker transmits, false once it stopped.
     */
    public final boolean isStarted() {
        return this.local;
    }

    public final boolean isReceiving() {
        return this.local;
    }

    public final boolean isTransmitting() {
        return this.local;
    }
}
