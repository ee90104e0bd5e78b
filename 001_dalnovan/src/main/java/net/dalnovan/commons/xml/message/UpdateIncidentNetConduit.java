/*
 * Describes the state of one conduit of an endpoint within an incident net: the conduit, a receive
 * flag, flow state, name, flow and type, all held as strings. Setters return this so an update can
 * be built in one chain. The receive flag has both a raw string form and a boolean view: the
 * boolean setter writes "true" or "false", and isRxEnabled parses whatever string is stored.
 * Equality and hashing use all eight fields, and the message reports
 * MessageType.UpdateIncidentNetConduit.
 */
package net.dalnovan.commons.xml.message;

import net.dalnovan.commons.xml.MessageType;

public class UpdateIncidentNetConduit implements Message {

    private String mIncidentNetId;
    private String mEndpointId;
    private String mConduit;
    /**
     * The flag is held as text; null stands for not set, and isRxEnabled then reads it as false.
     */
    private String mRxEnable;
    private String mFlowState;
    private String mName;
    private String mFlow;
    private String mType;

    public String getIncidentNetId() {
        return mIncidentNetId;
    }

    public UpdateIncidentNetConduit setIncidentNetId(final String incidentNetId) {
        mIncidentNetId = incidentNetId;
        return this;
    }

    public String getEndpointId() {
        return mEndpointId;
    }

    public UpdateIncidentNetConduit setEndpointId(final String endpointId) {
        mEndpointId = endpointId;
        return this;
    }

    public String getConduit() {
        return mConduit;
    }

    public UpdateIncidentNetConduit setConduit(final String conduit) {
        mConduit = conduit;
        return this;
    }

    public String getFlowState() {
        return mFlowState;
    }

    public UpdateIncidentNetConduit setFlowState(final String flowState) {
        mFlowState = flowState;
        return this;
    }

    public String getName() {
        return mName;
    }

    public UpdateIncidentNetConduit setName(final String name) {
        mName = name;
        return this;
    }

    public String getFlow() {
        return mFlow;
    }

    public UpdateIncidentNetConduit setFlow(final String flow) {
        mFlow = flow;
        return this;
    }

    public String getType() {
        return mType;
    }

    public UpdateIncidentNetConduit setType(final String type) {
        mType = type;
        return this;
    }

    public String getRxEnable() {
        return mRxEnable;
    }

    public UpdateIncidentNetConduit setRxEnable(final String rxEnable) {
        mRxEnable = rxEnable;
        return this;
    }

    /**
     * Writes through Boolean.toString, so this overload only ever stores the exact strings "true"
     * or "false".
     */
    public UpdateIncidentNetConduit setRxEnable(final boolean rxEnable) {
        mRxEnable = Boolean.toString(rxEnable);
        return this;
    }

    /**
     * Boolean.parseBoolean ignores case and yields false for null or any other text, so "TRUE"
     * reads as true while "yes" or "1" read as false.
     */
    public boolean isRxEnabled() {
        return Boolean.parseBoolean(mRxEnable);
    }

    /**
     * Labels each value with its field name, including the m prefix, and prints null fields as
     * null.
     */
    @Override
    public String toString() {
        return "UpdateIncidentNetConduit{" +
                "mIncidentNetId='" + mIncidentNetId + '\'' +
                ", mEndpointId='" + mEndpointId + '\'' +
                ", mConduit='" + mConduit + '\'' +
                ", mRxEnable='" + mRxEnable + '\'' +
                ", mFlowState='" + mFlowState + '\'' +
                ", mName='" + mName + '\'' +
                ", mFlow='" + mFlow + '\'' +
                ", mType='" + mType + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UpdateIncidentNetConduit that = (UpdateIncidentNetConduit) o;

        if (mIncidentNetId != null ? !mIncidentNetId.equals(that.mIncidentNetId) : that.mIncidentNetId != null)
            return false;
        if (mEndpointId != null ? !mEndpointId.equals(that.mEndpointId) : that.mEndpointId != null) return false;
        if (mConduit != null ? !mConduit.equals(that.mConduit) : that.mConduit != null) return false;
        // The raw strings are compared, not the parsed flag, so stored values "TRUE" and "true"
        // make two objects unequal even though isRxEnabled returns true for both.
        if (mRxEnable != null ? !mRxEnable.equals(that.mRxEnable) : that.mRxEnable != null) return false;
        if (mFlowState != null ? !mFlowState.equals(that.mFlowState) : that.mFlowState != null) return false;
        if (mName != null ? !mName.equals(that.mName) : that.mName != null) return false;
        if (mFlow != null ? !mFlow.equals(that.mFlow) : that.mFlow != null) return false;
        return mType != null ? mType.equals(that.mType) : that.mType == null;

    }

    @Override
    public int hashCode() {
        // The eight fields are folded with a factor of 31 in the same order as equals. Each null
        // adds 0, so an object with every field null hashes to 0.
        int result = mIncidentNetId != null ? mIncidentNetId.hashCode() : 0;
        result = 31 * result + (mEndpointId != null ? mEndpointId.hashCode() : 0);
        result = 31 * result + (mConduit != null ? mConduit.hashCode() : 0);
        result = 31 * result + (mRxEnable != null ? mRxEnable.hashCode() : 0);
        result = 31 * result + (mFlowState != null ? mFlowState.hashCode() : 0);
        result = 31 * result + (mName != null ? mName.hashCode() : 0);
        result = 31 * result + (mFlow != null ? mFlow.hashCode() : 0);
        result = 31 * result + (mType != null ? mType.hashCode() : 0);
        return result;
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.UpdateIncidentNetConduit;
    }
}
