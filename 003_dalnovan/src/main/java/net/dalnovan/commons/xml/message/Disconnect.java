/*
 * Ends a session and carries only an optional cause string, mapping to the XML element Disconnect.
 * The setter returns the instance for chaining.
 */
package net.dalnovan.commons.xml.message;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import net.dalnovan.commons.xml.MessageType;
import net.dalnovan.commons.xml.marshall.EpswMarshable;

@JacksonXmlRootElement(localName = "Disconnect")
public class Disconnect implements Message, EpswMarshable {

    @JacksonXmlProperty(localName = "Cause")
    private String mCause;

    public String getCause() {
        return mCause;
    }

    public Disconnect setCause(String cause) {
        mCause = cause;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        // Two disconnects are equal exactly when their causes match as text or are both null, so
        // any two disconnects without a cause are equal and both hash to 0.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Disconnect that = (Disconnect) o;

        return mCause != null ? mCause.equals(that.mCause) : that.mCause == null;
    }

    @Override
    public int hashCode() {
        int result = mCause != null ? mCause.hashCode() : 0;
        return result;
    }

    @Override
    public String toString() {
        return "Disconnect{" +
                "cause='" + mCause + '\'' +
                '}';
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.Disconnect;
    }
}
