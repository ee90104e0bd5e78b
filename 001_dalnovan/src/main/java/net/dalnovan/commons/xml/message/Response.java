/*
 * A plain status-and-text reply reported as MessageType.Response; neither string is checked, and
 * equality covers both values.
 */
package net.dalnovan.commons.xml.message;

import net.dalnovan.commons.xml.MessageType;

public class Response implements Message {

    private String mStatus;
    private String mText;

    public String getStatus() {
        return mStatus;
    }

    public Response setStatus(String status) {
        mStatus = status;
        return this;
    }

    public String getText() {
        return mText;
    }

    public Response setText(String text) {
        mText = text;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        Response response = (Response) o;

        // Status is compared first, with null matching only null; text then decides the result the
        // same way.
        if (mStatus != null ? !mStatus.equals(response.mStatus) : response.mStatus != null)
            return false;
        return mText != null ? mText.equals(response.mText) : response.mText == null;
    }

    @Override
    public int hashCode() {
        // With status "a" (hash 97) and text null the hash is 31*97 = 3007; two nulls give 0.
        int result = mStatus != null ? mStatus.hashCode() : 0;
        result = 31 * result + (mText != null ? mText.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Response{" +
                "Status='" + mStatus + '\'' +
                ", Text='" + mText + '\'' +
                '}';
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.Response;
    }
}
