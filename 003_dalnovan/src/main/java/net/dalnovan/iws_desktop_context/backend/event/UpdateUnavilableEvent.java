/*
 * Signals EventType.UpdateUnavilableEvent with a single flag recording whether the user requested
 * it. There is no equals override, so instances compare by identity.
 */
package net.dalnovan.iws_desktop_context.backend.event;

public class UpdateUnavilableEvent implements Event {

    private boolean mUserRequested;

    //-----------------------------------------------------------------------------------
    public UpdateUnavilableEvent(boolean isUserRequested) {
        mUserRequested = isUserRequested;
    }

    //-----------------------------------------------------------------------------------
    public boolean isUserRequested() {
        return mUserRequested;
    }

    //-----------------------------------------------------------------------------------
    @Override
    public EventType getEventType() {
        return EventType.UpdateUnavilableEvent;
    }
}
