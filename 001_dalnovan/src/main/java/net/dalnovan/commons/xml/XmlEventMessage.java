/*
 * Pairs a parsed Message with its payload text. Neither field is changed after construction, and
 * equality is value-based.
 */
package net.dalnovan.commons.xml;

import java.util.Objects;

import net.dalnovan.commons.xml.message.Message;

public class XmlEventMessage {
    private Message mMessage;
    private String mPayload;

    public XmlEventMessage(Message message, String payload) {
        mMessage = message;
        mPayload = payload;
    }

    public Message getMessage() {
        return mMessage;
    }

    public String getPayload() {
        return mPayload;
    }

    @Override
    public String toString() {
        return "XmlEventMessage{" +
                "mMessage=" + mMessage +
                ", mPayload='" + mPayload + '\'' +
                '}';
    }

    /**
     * Objects are equal when both message and payload match, and either field may be null. The
     * instanceof test lets subclass instances compare equal too.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o instanceof XmlEventMessage) {
            XmlEventMessage that = (XmlEventMessage) o;
            return Objects.equals(mMessage, that.mMessage) &&
                    Objects.equals(mPayload, that.mPayload);
        }
        return false;
    }

    /**
     * Hashes the same two fields that equals compares, so equal objects share a hash code.
     */
    @Override
    public int hashCode() {

        return Objects.hash(mMessage, mPayload);
    }
}
