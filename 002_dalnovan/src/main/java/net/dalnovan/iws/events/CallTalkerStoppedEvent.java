package net.dalnovan.iws.events;

/**
 * Both ids are plain strings fixed at construction. Neither is validated here.
 */
public class CallTalkerStoppedEvent {
    private final String talkerId;
    private final String callId;

    public CallTalkerStoppedEvent(String talkerId, String callId) {
        this.talkerId = talkerId;
        this.callId = callId;
    }

    public final String getTalkerId() {
        return talkerId;
    }

    /**
     * The first id is posted as the media uuid.
     */
    public final String getMediaUuid() {
        return talkerId;
    }
}
