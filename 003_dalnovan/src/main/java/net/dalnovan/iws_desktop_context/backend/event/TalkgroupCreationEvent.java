/*
 * Event reporting a talkgroup name and whether its creation succeeded; fields are set once in the
 * constructor and no equals is defined, so instances compare by identity.
 */
package net.dalnovan.iws_desktop_context.backend.event;

public class TalkgroupCreationEvent implements Event {

    private String mName;

    private boolean mSuccess;


    public TalkgroupCreationEvent(String name, boolean isSuccessful) {
        mName = name;
        mSuccess = isSuccessful;
    }

    public String getName() {
        return mName;
    }

    public boolean isSuccessful() {
        return mSuccess;
    }


    @Override
    public EventType getEventType() {
        return EventType.TalkgroupCreationEvent;
    }
}
