/*
 * Opens a session. It carries the account's username, a callsign, the requested capabilities as
 * text, an Options object and the API version the client supports, and maps to the XML element
 * Connect. Setters store values as given and return the instance, so a request can be built in one
 * chained expression. Equality and hashing cover all five fields, delegating to Options for that
 * field, and the message type is fixed.
 */
package net.dalnovan.commons.xml.message;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import net.dalnovan.commons.xml.MessageType;
import net.dalnovan.commons.xml.marshall.EpswMarshable;

@JacksonXmlRootElement(localName = "Connect")
public class Connect implements Message, EpswMarshable {

    @JacksonXmlProperty(localName = "Username")
    private String mUsername;

    @JacksonXmlProperty(localName = "CallSign")
    private String mCallSign;

    @JacksonXmlProperty(localName = "RequestedCapabilities")
    private String mRequestedCapabilities;

    /**
     * A nested object; it takes part in this message's equality and hashing through its own equals
     * and hashCode.
     */
    @JacksonXmlProperty(localName = "Options")
    private Options mOptions;

    @JacksonXmlProperty(localName = "ApiVersion")
    private String mApiVersion;

    public String getUsername() {
        return mUsername;
    }

    /**
     * Username associated with the account the client wants to establish a
     * session for.
     */
    public Connect setUsername(String username) {
        this.mUsername = username;
        return this;
    }

    public String getCallsign() {
        return mCallSign;
    }

    /**
     * User callsign.
     */
    public Connect setCallsign(String callsign) {
        this.mCallSign = callsign;
        return this;
    }

    public String getRequestedCapabilities() {
        return mRequestedCapabilities;
    }

    /**
     * Holds the capabilities as a single string; this class does not split or check it.
     */
    public Connect setRequestedCapabilities(String requestedCapabilities) {
        this.mRequestedCapabilities = requestedCapabilities;
        return this;
    }

    public Options getOptions() {
        return mOptions;
    }

    public Connect setOptions(Options options) {
        this.mOptions = options;
        return this;
    }

    public String getApiVersion() {
        return mApiVersion;
    }

    /**
     * API version the client supports.
     */
    public Connect setApiVersion(String apiVersion) {
        this.mApiVersion = apiVersion;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        // Returns false at the first differing field. Options is compared through Options.equals,
        // so two requests whose options hold the same values are equal only if Options defines
        // equality beyond identity.
        Connect connect = (Connect) o;

        if (mUsername != null ? !mUsername.equals(connect.mUsername) : connect.mUsername != null)
            return false;
        if (mCallSign != null ? !mCallSign.equals(connect.mCallSign) : connect.mCallSign != null)
            return false;
        if (mRequestedCapabilities != null ? !mRequestedCapabilities.equals(connect.mRequestedCapabilities) : connect.mRequestedCapabilities != null)
            return false;
        if (mOptions != null ? !mOptions.equals(connect.mOptions) : connect.mOptions != null)
            return false;
        return mApiVersion != null ? mApiVersion.equals(connect.mApiVersion) : connect.mApiVersion == null;
    }

    @Override
    public int hashCode() {
        // Folds the five fields in the same order as equals with multiplier 31, and a null
        // contributes 0; e.g. with only Username set to "a", the result is 97 * 31^4.
        int result = mUsername != null ? mUsername.hashCode() : 0;
        result = 31 * result + (mCallSign != null ? mCallSign.hashCode() : 0);
        result = 31 * result + (mRequestedCapabilities != null ? mRequestedCapabilities.hashCode() : 0);
        result = 31 * result + (mOptions != null ? mOptions.hashCode() : 0);
        result = 31 * result + (mApiVersion != null ? mApiVersion.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Labels fields with their Java names, including the m prefix, not their XML element
        // names; Options is printed through its own toString, without quotes.
        return "Connect{" +
                "mUsername='" + mUsername + '\'' +
                ", mCallSign='" + mCallSign + '\'' +
                ", mRequestedCapabilities='" + mRequestedCapabilities + '\'' +
                ", mOptions=" + mOptions +
                ", mApiVersion='" + mApiVersion + '\'' +
                '}';
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.Connect;
    }
}
