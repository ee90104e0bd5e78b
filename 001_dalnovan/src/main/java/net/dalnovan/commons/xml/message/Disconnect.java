/*
 * Announces a disconnect through a required Cause element under the Disconnect root. The cause is
 * its only field and alone decides equality, hashing and the printed form.
 */
package net.dalnovan.commons.xml.message;

import net.dalnovan.commons.xml.MessageType;
import net.dalnovan.commons.xml.marshall.EpswMarshable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "Disconnect")
public class Disconnect implements Message, EpswMarshable
{
    @Element(name = "Cause")
    private String mCause;

    public String getCause()
    {
        return mCause;
    }

    public Disconnect setCause(String cause)
    {
        this.mCause = cause;
        return this;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        Disconnect that = (Disconnect) o;

        // Two instances whose causes are both null compare equal.
        return mCause != null ? mCause.equals(that.mCause) : that.mCause == null;
    }

    @Override
    public int hashCode()
    {
        // A null cause hashes to 0; any other cause uses the string's own hash.
        int result = mCause != null ? mCause.hashCode() : 0;
        return result;
    }

    @Override
    public String toString()
    {
        return "Disconnect{" + "cause='" + mCause + '\'' + '}';
    }

    @Override
    public MessageType getMessageType()
    {
        return MessageType.Disconnect;
    }
}
