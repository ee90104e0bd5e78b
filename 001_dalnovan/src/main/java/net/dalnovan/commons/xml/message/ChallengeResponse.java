/*
 * Wraps a single response string as a ChallengeResponse message, which Simple XML writes as a
 * Response child of a ChallengeResponse element. setResponse returns the instance for chaining,
 * and equals and hashCode depend on the response alone.
 */
package net.dalnovan.commons.xml.message;

import net.dalnovan.commons.xml.MessageType;
import net.dalnovan.commons.xml.marshall.EpswMarshable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "ChallengeResponse")
public class ChallengeResponse implements Message, EpswMarshable {

    /**
     * Required by the annotation default, so a response must be set before the message is written,
     * and reading fails if the element is absent.
     */
    @Element(name = "Response")
    private String mResponse;

    public String getResponse() {
        return mResponse;
    }

    public ChallengeResponse setResponse(String response) {
        mResponse = response;
        return this;
    }

    @Override
    public String toString() {
        return "ChallengeResponse{" +
                "response='" + mResponse + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        ChallengeResponse that = (ChallengeResponse) o;

        // Null-aware: two responses that are both null are equal, and hashCode returns 0 for them.
        return mResponse != null ? mResponse.equals(that.mResponse) : that.mResponse == null;

    }

    @Override
    public int hashCode() {
        int result = mResponse != null ? mResponse.hashCode() : 0;
        return result;
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.ChallengeResponse;
    }
}
