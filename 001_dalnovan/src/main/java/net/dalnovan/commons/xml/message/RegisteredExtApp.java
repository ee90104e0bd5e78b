/*
 * Plain holder of endpoint session values served through the EndpointSessionData getters, and also
 * usable as a Message of type RegisteredExtApp. Values are filled through chained setters that
 * return this, and equals, hashCode and toString cover all fifteen fields. It carries no Simple
 * XML annotations and does not implement EpswMarshable. Every field except options and hierarchy
 * is a String, including the keep-alive timings and the bitrate, which stay as text.
 */
package net.dalnovan.commons.xml.message;

import java.util.Objects;

import net.dalnovan.commons.EndpointSessionData;
import net.dalnovan.commons.xml.MessageType;

public class RegisteredExtApp implements Message, EndpointSessionData {
    private String mId;
    private String mType;
    private String mAgency;
    private String mName;
    private String mKeepAliveWait;
    private String mKeepAliveTimeout;
    private String mControls;
    private String mAllowedCapabilities;
    private String mApiVersion;
    private Options mOptions;
    private Hierarchy mHierarchy;
    private String mLocation;
    /**
     * Two fields start non-null: the bitrate defaults to the text "256" and the server version to
     * an empty string, and their getters return these until a setter overwrites them. All other
     * fields start null.
     */
    private String mMaxVideoBitrate = "256";
    private String mBigDataServer;
    private String mServerVersion = "";

    @Override
    public String getAgency() {
        return mAgency;
    }

    /**
     * Every setter returns this, so a full instance can be built in one chained expression.
     */
    public RegisteredExtApp setAgency(String agency) {
        mAgency = agency;
        return this;
    }

    /**
     * The endpoint id is stored in mId and set through setId, so the getter and setter names
     * differ.
     */
    @Override
    public String getEndpointId() {
        return mId;
    }

    public RegisteredExtApp setId(String id) {
        this.mId = id;
        return this;
    }

    @Override
    public Hierarchy getHierarchy() {
        return mHierarchy;
    }

    public RegisteredExtApp setHierarchy(Hierarchy hierarchy) {
        mHierarchy = hierarchy;
        return this;
    }

    @Override
    public String getAllowedCapabilities() {
        return mAllowedCapabilities;
    }

    public RegisteredExtApp setAllowedCapabilities(String allowedCapabilities) {
        mAllowedCapabilities = allowedCapabilities;
        return this;
    }

    @Override
    public String getLocation() {
        return mLocation;
    }

    public RegisteredExtApp setLocation(String location) {
        mLocation = location;
        return this;
    }

    public String getType() {
        return mType;
    }

    /**
     * The parameter shadows the field name, so this. is needed; without it the assignment would
     * write the parameter to itself and the field would stay null.
     */
    public RegisteredExtApp setType(String mType) {
        this.mType = mType;
        return this;
    }

    @Override
    public String getName() {
        return mName;
    }

    public RegisteredExtApp setName(String name) {
        this.mName = name;
        return this;
    }

    @Override
    public String getKeepAliveWait() {
        return mKeepAliveWait;
    }

    public RegisteredExtApp setKeepAliveWait(String keepAliveWait) {
        mKeepAliveWait = keepAliveWait;
        return this;
    }

    @Override
    public String getKeepAliveTimeout() {
        return mKeepAliveTimeout;
    }

    public RegisteredExtApp setKeepAliveTimeout(String keepAliveTimeout) {
        mKeepAliveTimeout = keepAliveTimeout;
        return this;
    }

    @Override
    public String getControls() {
        return mControls;
    }

    public RegisteredExtApp setControls(String controls) {
        mControls = controls;
        return this;
    }

    @Override
    public String getApiVersion() {
        return mApiVersion;
    }

    public RegisteredExtApp setApiVersion(String apiVersion) {
        mApiVersion = apiVersion;
        return this;
    }

    /**
     * Returns the stored Options reference itself, so changes made through it alter this object;
     * equals includes it via Options.equals, which looks only at the video setup protocol.
     */
    @Override
    public Options getOptions() {
        return mOptions;
    }

    public RegisteredExtApp setOptions(Options options) {
        mOptions = options;
        return this;
    }

    @Override
    public String getMaxVideoBitrate() {
        return mMaxVideoBitrate;
    }

    public RegisteredExtApp setMaxVideoBitrate(String maxVideoBitrate) {
        mMaxVideoBitrate = maxVideoBitrate;
        return this;
    }

    @Override
    public String getBigDataServer() {
        return mBigDataServer;
    }

    public RegisteredExtApp setBigDataServer(String bigDataServer) {
        mBigDataServer = bigDataServer;
        return this;
    }

    @Override
    public String getServerVersion() {
        return mServerVersion;
    }

    public RegisteredExtApp setServerVersion(String serverVersion) {
        mServerVersion = serverVersion;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        RegisteredExtApp that = (RegisteredExtApp) o;
        // Compares all fifteen fields null-safely, mostly through their getters; mId and
        // mBigDataServer are read directly, which gives the same values because those getters
        // return the fields unchanged.
        return Objects.equals(mId, that.mId) && Objects.equals(getType(), that.getType()) && Objects.equals(getAgency(), that.getAgency()) && Objects.equals(getName(), that.getName()) && Objects.equals(getKeepAliveWait(), that.getKeepAliveWait()) && Objects.equals(getKeepAliveTimeout(), that.getKeepAliveTimeout()) && Objects.equals(getControls(), that.getControls()) && Objects.equals(getAllowedCapabilities(), that.getAllowedCapabilities()) && Objects.equals(getApiVersion(), that.getApiVersion()) && Objects.equals(getOptions(), that.getOptions()) && Objects.equals(getHierarchy(), that.getHierarchy()) && Objects.equals(getLocation(), that.getLocation()) && Objects.equals(getMaxVideoBitrate(), that.getMaxVideoBitrate()) && Objects.equals(mBigDataServer, that.mBigDataServer) && Objects.equals(getServerVersion(), that.getServerVersion());
    }

    @Override
    public int hashCode() {
        // Hashes the same fifteen fields as equals, so equal instances hash alike; changing the
        // protocol in the shared Options changes this hash too.
        return Objects.hash(mId, getType(), getAgency(), getName(), getKeepAliveWait(), getKeepAliveTimeout(), getControls(), getAllowedCapabilities(), getApiVersion(), getOptions(), getHierarchy(), getLocation(), getMaxVideoBitrate(), mBigDataServer, getServerVersion());
    }

    @Override
    public String toString() {
        return "RegisteredExtApp{" +
                "mId='" + mId + '\'' +
                ", mType='" + mType + '\'' +
                ", mAgency='" + mAgency + '\'' +
                ", mName='" + mName + '\'' +
                ", mKeepAliveWait='" + mKeepAliveWait + '\'' +
                ", mKeepAliveTimeout='" + mKeepAliveTimeout + '\'' +
                ", mControls='" + mControls + '\'' +
                ", mAllowedCapabilities='" + mAllowedCapabilities + '\'' +
                ", mApiVersion='" + mApiVersion + '\'' +
                ", mOptions=" + mOptions +
                ", mHierarchy=" + mHierarchy +
                ", mLocation=" + mLocation +
                ", mMaxVideoBitrate=" + mMaxVideoBitrate +
                ", mBigDataServer=" + mBigDataServer +
                ", mServerVersion=" + mServerVersion +
                '}';
    }

    @Override
    public MessageType getMessageType() {
        // Tags the object as MessageType.RegisteredExtApp for code that handles it as a Message.
        return MessageType.RegisteredExtApp;
    }
}
