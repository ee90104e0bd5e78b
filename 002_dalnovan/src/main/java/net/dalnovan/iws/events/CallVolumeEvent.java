/*
 * Immutable call id and float volume exposed as an EventSip, so it fits wherever that interface is
 * accepted. getCallId and getUri return the same string. The volume is stored as given, with no
 * range check.
 */
package net.dalnovan.iws.events;

import net.dalnovan.client.pjsipwrapper.event.EventSip;

public class CallVolumeEvent implements EventSip {

    private final String callId;
    private final float volume;

    public CallVolumeEvent(String callId, float volume) {
        this.callId = callId;
        this.volume = volume;
    }

    public final String getCallId() {
        return callId;
    }

    /**
     * The call id is the call URI of the media.
     */
    public final String getUri() {
        return callId;
    }

    public final float getVolume() {
        return volume;
    }
}
