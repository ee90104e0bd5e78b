/*
 * Holds the session values for one endpoint as both a Message and an EndpointSessionData. These
 * are its id, type, agency, name, keep-alive timings, controls, capabilities, API and server
 * versions, Options, Hierarchy, location, video bitrate limit, a big-data server and an MCPTT mode
 * flag. The getters marked Override satisfy those interfaces, and setters return this for
 * chaining. Unlike the other messages here it has no Jackson annotations. equals and hashCode
 * cover all sixteen fields.
 */
package net.dalnovan.commons.xml.message;

import java.util.Objects;

import net.dalnovan.commons.EndpointSessionData;
import net.dalnovan.commons.xml.MessageType;

public class RegisteredExtApp implements Message, EndpointSessionData {
    /**
     * Backs getEndpointId, while its setter is named setId, so the field, the getter and the
     * setter carry different names.
     */
    private String mId;
    private String mType;
    private String mAgency;
    private String mName;
    /**
     * The keep-alive values are kept as strings, and nothing in this class parses or checks them.
     */
    private String mKeepAliveWait;
    private String mKeepAliveTimeout;
    private String mControls;
    private String mAllowedCapabilities;
    private String mApiVersion;
    /**
     * Options equality compares only the video setup protocol, and that carries through to equals
     * here.
     */
    private Options mOptions;
    private Hierarchy mHierarchy;
    private String mLocation;
    /**
     * Starts at "256", so getMaxVideoBitrate returns a value before any setter is called. A caller
     * can still set it to null.
     */
    private String mMaxVideoBitrate = "256";
    private String mBigDataServer;
    /**
     * Starts non-null, so getServerVersion returns a string until someone sets null.
     */
    private String mServerVersion = "";
    /**
     * A primitive flag that stays false until setMcpttMode is called.
     */
    private boolean mMcpttMode;

    /*For Session*/
    @Override
    public String getAgency() {
        return mAgency;
    }

    public RegisteredExtApp setAgency(String agency) {
        mAgency = agency;
        return this;
    }

    /**
     * Returns mId under the interface's endpoint-id name.
     */
    @Override
    public String getEndpointId() {
        return mId;
    }

    public RegisteredExtApp setId(String id) {
        mId = id;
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

    public RegisteredExtApp setType(String type) {
        mType = type;
        return this;
    }

    @Override
    public String getName() {
        return mName;
    }

    public RegisteredExtApp setName(String name) {
        mName = name;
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
    public boolean isMcpttMode() {
        return mMcpttMode;
    }

    public RegisteredExtApp setMcpttMode(boolean mcpttMode) {
        mMcpttMode = mcpttMode;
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

    /**
     * Requires all sixteen fields to match. mId and mBigDataServer are read directly and the rest
     * through getters, which return the same fields. The boolean is boxed for Objects.equals, and
     * the nested Options and Hierarchy use their own equals.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        RegisteredExtApp that = (RegisteredExtApp) o;
        return Objects.equals(mId, that.mId) &&
                Objects.equals(getType(), that.getType()) &&
                Objects.equals(getAgency(), that.getAgency()) &&
                Objects.equals(getName(), that.getName()) &&
                Objects.equals(getKeepAliveWait(), that.getKeepAliveWait()) &&
                Objects.equals(getKeepAliveTimeout(), that.getKeepAliveTimeout()) &&
                Objects.equals(getControls(), that.getControls()) &&
                Objects.equals(getAllowedCapabilities(), that.getAllowedCapabilities()) &&
                Objects.equals(getApiVersion(), that.getApiVersion()) &&
                Objects.equals(getOptions(), that.getOptions()) &&
                Objects.equals(getHierarchy(), that.getHierarchy()) &&
                Objects.equals(getLocation(), that.getLocation()) &&
                Objects.equals(getMaxVideoBitrate(), that.getMaxVideoBitrate()) &&
                Objects.equals(mBigDataServer, that.mBigDataServer) &&
                Objects.equals(isMcpttMode(), that.isMcpttMode()) &&
                Objects.equals(getServerVersion(), that.getServerVersion());
    }

    /**
     * Hashes the same sixteen values that equals compares, in the same order, so equal instances
     * share a hash. A new field must be added to equals, hashCode and toString together.
     */
    @Override
    public int hashCode() {

        return Objects.hash(mId, getType(), getAgency(), getName(), getKeepAliveWait(), getKeepAliveTimeout(), getControls(), getAllowedCapabilities(), getApiVersion(), getOptions(), getHierarchy(), getLocation(), getMaxVideoBitrate(), mBigDataServer, isMcpttMode(), getServerVersion());
    }

    /**
     * The first nine string fields print in quotes and the later strings print without them.
     * Options and Hierarchy print through their own toString.
     */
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
                ", mMcpttMode=" + mMcpttMode +
                ", mServerVersion=" + mServerVersion +
                '}';
    }


    /**
     * Reports MessageType.RegisteredExtApp whatever the field values are.
     */
    @Override
    public MessageType getMessageType() {
        return MessageType.RegisteredExtApp;
    }
}
