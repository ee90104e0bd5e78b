/*
 * Pairs a list of Message objects with a payload string; both references are stored as passed and
 * returned without copying or null checks.
 */
package net.dalnovan.commons.xml.message;

import java.util.List;

public class MessagesContainer {

    private List<Message> mMessages;
    private String mPayload;

    public MessagesContainer(List<Message> messages, String payload) {
        mMessages = messages;
        mPayload = payload;
    }

    public List<Message> getMessages() {
        return mMessages;
    }

    public String getPayload() {
        return mPayload;
    }
}
