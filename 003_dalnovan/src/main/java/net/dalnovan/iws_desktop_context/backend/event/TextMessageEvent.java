/*
 * Immutable event wrapping one TextMessage, with equality and hash delegated to that message.
 */
package net.dalnovan.iws_desktop_context.backend.event;

import net.dalnovan.commons.data.TextMessage;

public class TextMessageEvent implements Event {

    private final TextMessage mTextMessage;

    public TextMessageEvent(TextMessage textMessage) {
        this.mTextMessage = textMessage;
    }

    public TextMessage getTextMessage() {
        return mTextMessage;
    }


    @Override
    public EventType getEventType() {
        return EventType.TextMessageEvent;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TextMessageEvent that = (TextMessageEvent) o;

        // Null-safe delegation: two events with null messages are equal and hash to 0, while a
        // null never equals a non-null message.
        return mTextMessage != null ? mTextMessage.equals(that.mTextMessage) : that.mTextMessage == null;
    }

    @Override
    public int hashCode() {
        return mTextMessage != null ? mTextMessage.hashCode() : 0;
    }
}
