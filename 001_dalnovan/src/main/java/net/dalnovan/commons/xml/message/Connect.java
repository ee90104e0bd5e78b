/*
 * Carries a connection request made of a username and the requested capabilities, plus an optional
 * call sign, Options block and API version. Simple XML maps each field to an element under the
 * Connect root. Username and RequestedCapabilities are required; the other three may be absent on
 * read and then stay null. Setters return this for chaining, and equals, hashCode and toString
 * cover all five fields.
 */
package net.dalnovan.commons.xml.message;

import net.dalnovan.commons.xml.MessageType;
import net.dalnovan.commons.xml.marshall.EpswMarshable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "Connect")
public class Connect implements Message, EpswMarshable
{
    @Element(name = "Username")
    private String mUsername;

    /**
     * Optional on read. Its accessors are getCallsign and setCallsign, spelled with a lower-case s
     * unlike the element name.
     */
    @Element(name = "CallSign", required = false)
    private String mCallSign;

    @Element(name = "RequestedCapabilities")
    private String mRequestedCapabilities;

    /**
     * A nested element mapped by Options' own annotations. Equality and hashing here defer to
     * Options.equals and Options.hashCode.
     */
    @Element(name = "Options", required = false)
    private Options mOptions;

    @Element(name = "ApiVersion", required = false)
    private String mApiVersion;

    /**
     * Gives Simple XML a no-argument constructor for building the object before it fills the
     * fields on read.
     */
    public Connect()
    {
    }

    public String getUsername()
    {
        return mUsername;
    }

    public Connect setUsername(String username)
    {
        this.mUsername = username;
        return this;
    }

    public String getCallsign()
    {
        return mCallSign;
    }

    public Connect setCallsign(String callSign)
    {
        this.mCallSign = callSign;
        return this;
    }

    public String getRequestedCapabilities()
    {
        return mRequestedCapabilities;
    }

    public Connect setRequestedCapabilities(String requestedCapabilities)
    {
        this.mRequestedCapabilities = requestedCapabilities;
        return this;
    }

    public Options getOptions()
    {
        return mOptions;
    }

    public Connect setOptions(Options options)
    {
        this.mOptions = options;
        return this;
    }

    public String getApiVersion()
    {
        return mApiVersion;
    }

    public Connect setApiVersion(String apiVersion)
    {
        this.mApiVersion = apiVersion;
        return this;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        Connect connect = (Connect) o;

        // Compares fields null-safely in declaration order and returns false at the first
        // mismatch.
        if (mUsername != null ? !mUsername.equals(connect.mUsername)
                : connect.mUsername != null)
            return false;
        if (mCallSign != null ? !mCallSign.equals(connect.mCallSign)
                : connect.mCallSign != null)
            return false;
        if (mRequestedCapabilities != null
                ? !mRequestedCapabilities.equals(connect.mRequestedCapabilities)
                : connect.mRequestedCapabilities != null)
            return false;
        if (mOptions != null ? !mOptions.equals(connect.mOptions)
                : connect.mOptions != null)
            return false;
        return mApiVersion != null ? mApiVersion.equals(connect.mApiVersion)
                : connect.mApiVersion == null;
    }

    @Override
    public int hashCode()
    {
        // Uses the same fields and order as equals, with null counting as 0. With only Username
        // set to a string whose hash is u, the result is u times 31 to the fourth power.
        int result = mUsername != null ? mUsername.hashCode() : 0;
        result = 31 * result + (mCallSign != null ? mCallSign.hashCode() : 0);
        result = 31 * result
                + (mRequestedCapabilities != null ? mRequestedCapabilities.hashCode() : 0);
        result = 31 * result + (mOptions != null ? mOptions.hashCode() : 0);
        result = 31 * result + (mApiVersion != null ? mApiVersion.hashCode() : 0);
        return result;
    }

    @Override
    public String toString()
    {
        // Labels keep the Java field names, m prefix included. mOptions prints unquoted through
        // its own toString.
        return "Connect{" + "mUsername='" + mUsername + '\'' + ", mCallSign='"
                + mCallSign + '\'' + ", mRequestedCapabilities='"
                + mRequestedCapabilities + '\'' + ", mOptions=" + mOptions
                + ", mApiVersion='" + mApiVersion + '\'' + '}';
    }

    @Override
    public MessageType getMessageType()
    {
        return MessageType.Connect;
    }
}
