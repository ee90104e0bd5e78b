/*
 * An immutable message holding the server's disconnect reason, with type G_DISCONNECT. Equality
 * and hash code depend only on the reason, and two null reasons count as equal.
 */
package net.dalnovan.commons.xml.message.client;

import net.dalnovan.commons.xml.MessageType;
import net.dalnovan.commons.xml.message.Message;

/**
 * Broadcast to the session listeners when the server has sent Disconnect; carries its cause.
 */
public class ClientDisconnect implements Message {
    private final String mReason;

    public ClientDisconnect(String reason) {
        mReason = reason;
    }

    public String getReason() {
        return mReason;
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.G_DISCONNECT;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ClientDisconnect that = (ClientDisconnect) o;

        // A null reason equals only another null reason.
        return mReason != null ? mReason.equals(that.mReason) : that.mReason == null;
    }

    @Override
    public int hashCode() {
        // Returning 0 for a null reason keeps hashCode consistent with equals.
        return mReason != null ? mReason.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "ClientDisconnect{" +
                "Reason='" + mReason + '\'' +
                '}';
    }
}
