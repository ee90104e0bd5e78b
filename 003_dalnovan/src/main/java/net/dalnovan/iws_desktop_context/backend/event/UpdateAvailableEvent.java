/*
 * Hands an UpdateCandidate to listeners of EventType.UpdateAvailableEvent, along with a flag
 * saying whether the user requested the check. It does not override equals or hashCode, so two
 * instances are equal only when they are the same object.
 */
package net.dalnovan.iws_desktop_context.backend.event;

import net.dalnovan.iws_desktop_context.backend.update.UpdateCandidate;

public class UpdateAvailableEvent implements Event {

    private UpdateCandidate mUpdateCandidate;
    private boolean mUserRequested;

    //-----------------------------------------------------------------------------------
    public UpdateAvailableEvent(UpdateCandidate updateCandidate, boolean isUserRequested) {
        mUpdateCandidate = updateCandidate;
        // Listeners read this flag through isUserRequested() to treat user-requested checks apart
        // from others.
        mUserRequested = isUserRequested;
    }

    //-----------------------------------------------------------------------------------
    public UpdateCandidate getUpdateCandidate() {
        return mUpdateCandidate;
    }

    //-----------------------------------------------------------------------------------
    public boolean isUserRequested() {
        return mUserRequested;
    }

    @Override
    public EventType getEventType() {
        return EventType.UpdateAvailableEvent;
    }
}
