/*
 * Delivers a UserMessage to listeners registered for EventType.UserMessageEvent. Two events are
 * equal when their messages are equal by UserMessage.equals, or when both are null, and the hash
 * follows the message so that equal events hash alike.
 */
package net.dalnovan.iws_desktop_context.backend.event;

import net.dalnovan.commons.xml.message.UserMessage;

public class UserMessageEvent implements Event {

    private final UserMessage mUserMessage;

    //-----------------------------------------------------------------------------------
    public UserMessageEvent(UserMessage userMessage) {
        mUserMessage = userMessage;
    }

    //-----------------------------------------------------------------------------------
    public UserMessage getUserMessage() {
        return mUserMessage;
    }

    //-----------------------------------------------------------------------------------
    @Override
    public EventType getEventType() {
        return EventType.UserMessageEvent;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UserMessageEvent that = (UserMessageEvent) o;

        // A null message matches only a null message, which avoids calling equals on null.
        return mUserMessage != null ? mUserMessage.equals(that.mUserMessage) : that.mUserMessage == null;

    }

    @Override
    public int hashCode() {
        // Using 0 for a null message keeps hashCode consistent with the equals above.
        return mUserMessage != null ? mUserMessage.hashCode() : 0;
    }
}
