/*
 * Carries a ValidateTokenResponse to listeners of EventType.ValidateTokenEvent. It defines no
 * equals or hashCode, so each instance is equal only to itself.
 */
package net.dalnovan.iws_desktop_context.backend.event;

import net.dalnovan.commons.xml.message.ValidateTokenResponse;

public class ValidateTokenEvent implements Event {

    private final ValidateTokenResponse mTokenResponse;

    //-----------------------------------------------------------------------------------
    public ValidateTokenEvent(ValidateTokenResponse validateTokenResponse) {
        mTokenResponse = validateTokenResponse;
    }

    //-----------------------------------------------------------------------------------
    public ValidateTokenResponse getTokenResponse() {
        return mTokenResponse;
    }

    @Override
    public EventType getEventType() {
        return EventType.ValidateTokenEvent;
    }

}
