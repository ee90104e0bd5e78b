/*
 * Immutable holder of three strings given at construction and returned unchanged by the getters;
 * none is checked, so any of them may be null.
 */
package net.dalnovan.iws.core.events;

/**
 * A message the map page asks to show to the user, with its title and sender.
 */
public class MapUserMessageEvent {
    private final String title;
    private final String message;
    private final String sender;

    public MapUserMessageEvent(String title, String message, String sender) {
        this.title = title;
        this.message = message;
        this.sender = sender;
    }

    public final String getTitle() {
        return title;
    }

    public final String getMessage() {
        return message;
    }

    public final String getSender() {
        return sender;
    }
}
