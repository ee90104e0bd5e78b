/*
 * Event carrying a GetTokenResponse, tagged EventType.GetTokenEvent. It does not override equals
 * or hashCode, so two instances compare by identity only.
 */
package net.dalnovan.iws_desktop_context.backend.event;

import net.dalnovan.commons.xml.message.GetTokenResponse;

public class GetTokenEvent implements Event {
    private final GetTokenResponse mToken;

    public GetTokenEvent(GetTokenResponse getTokenResponse) {
        mToken = getTokenResponse;
    }

    public GetTokenResponse getToken() {
        return mToken;
    }

    @Override
    public EventType getEventType() {
        return EventType.GetTokenEvent;
    }
}
