/*
 * Reports the transmit and receive state of one conduit for one endpoint in an incident net, along
 * with the conduit's flow state, name, flow and type. The four transmit and receive flags are kept
 * as strings. Each flag has a String getter and setter for the raw text, plus a boolean reader and
 * setter that convert through Boolean.parseBoolean and Boolean.toString. Setters return the
 * instance for chaining. Equality and hashing compare the raw strings of all eleven fields, so two
 * messages whose flags read the same as booleans can still be unequal.
 */
package net.dalnovan.commons.xml.message;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import net.dalnovan.commons.xml.MessageType;
import net.dalnovan.commons.xml.marshall.EpswMarshable;

/**
 * Only IncidentNetId, EndpointId, Conduit, TxEnable and RxEnable carry explicit XML names;
 * TxActive, RxActive, FlowState, Name, Flow and Type are left to Jackson's default property
 * naming.
 */
@JacksonXmlRootElement(localName = "ConduitFlowStatus")
public class ConduitFlowStatus implements Message, EpswMarshable {

    @JacksonXmlProperty(localName = "IncidentNetId")
    private String mIncidentNetId;

    @JacksonXmlProperty(localName = "EndpointId")
    private String mEndpointId;

    @JacksonXmlProperty(localName = "Conduit")
    private String mConduit;

    @JacksonXmlProperty(localName = "TxEnable")
    private String mTxEnable;

    private String mTxActive;

    @JacksonXmlProperty(localName = "RxEnable")
    private String mRxEnable;

    private String mRxActive;

    private String mFlowState;

    private String mName;

    private String mFlow;

    private String mType;

    public String getIncidentNetId() {
        return mIncidentNetId;
    }

    public ConduitFlowStatus setIncidentNetId(String incidentNetId) {
        this.mIncidentNetId = incidentNetId;
        return this;
    }

    public String getEndpointId() {
        return mEndpointId;
    }

    public ConduitFlowStatus setEndpointId(String endpointId) {
        this.mEndpointId = endpointId;
        return this;
    }

    public String getConduit() {
        return mConduit;
    }

    public ConduitFlowStatus setConduit(String conduit) {
        this.mConduit = conduit;
        return this;
    }

    public String getFlowState() {
        return mFlowState;
    }

    public ConduitFlowStatus setFlowState(String flowState) {
        this.mFlowState = flowState;
        return this;
    }

    public String getName() {
        return mName;
    }

    public ConduitFlowStatus setName(String name) {
        this.mName = name;
        return this;
    }

    public String getFlow() {
        return mFlow;
    }

    public ConduitFlowStatus setFlow(String flow) {
        this.mFlow = flow;
        return this;
    }

    public String getType() {
        return mType;
    }

    public ConduitFlowStatus setType(String type) {
        this.mType = type;
        return this;
    }

    public String getRxEnable() {
        return mRxEnable;
    }

    public boolean isRxEnable() {
        // Parses the raw text: only "true", in any letter case, gives true, so null, an empty
        // string or "yes" all read as false. isRxActive, isTxEnable and isTxActive work the same
        // way on their own fields.
        return Boolean.parseBoolean(mRxEnable);
    }

    public ConduitFlowStatus setRxEnable(String rxEnable) {
        this.mRxEnable = rxEnable;
        return this;
    }

    public ConduitFlowStatus setRxEnable(boolean rxEnable) {
        // Stores "true" or "false". The boolean and String setters write the same field, so
        // whichever is called last decides the value.
        this.mRxEnable = Boolean.toString(rxEnable);
        return this;
    }

    public String getRxActive() {
        return mRxActive;
    }

    public boolean isRxActive() {
        return Boolean.parseBoolean(mRxActive);
    }

    public ConduitFlowStatus setRxActive(String rxActive) {
        this.mRxActive = rxActive;
        return this;
    }

    public ConduitFlowStatus setRxActive(boolean rxActive) {
        this.mRxActive = Boolean.toString(rxActive);
        return this;
    }

    public String getTxEnable() {
        return mTxEnable;
    }

    public boolean isTxEnable() {
        return Boolean.parseBoolean(mTxEnable);
    }

    /**
     * Stores the text exactly as given. For example, setTxEnable("TRUE") makes isTxEnable() return
     * true, yet the message is not equal to one built with setTxEnable(true), whose stored text is
     * "true".
     */
    public ConduitFlowStatus setTxEnable(String txEnable) {
        this.mTxEnable = txEnable;
        return this;
    }

    public ConduitFlowStatus setTxEnable(boolean txEnable) {
        this.mTxEnable = Boolean.toString(txEnable);
        return this;
    }

    public String getTxActive() {
        return mTxActive;
    }

    public boolean isTxActive() {
        return Boolean.parseBoolean(mTxActive);
    }

    public ConduitFlowStatus setTxActive(String txActive) {
        this.mTxActive = txActive;
        return this;
    }

    public ConduitFlowStatus setTxActive(boolean txActive) {
        this.mTxActive = Boolean.toString(txActive);
        return this;
    }

    @Override
    public String toString() {
        // Prints the raw stored strings for all eleven fields, so an unset flag shows as 'null'
        // rather than false.
        return "ConduitFlowStatus{" +
                "IncidentNetId='" + mIncidentNetId + '\'' +
                ", EndpointId='" + mEndpointId + '\'' +
                ", Conduit='" + mConduit + '\'' +
                ", TxEnable='" + mTxEnable + '\'' +
                ", TxActive='" + mTxActive + '\'' +
                ", RxEnable='" + mRxEnable + '\'' +
                ", RxActive='" + mRxActive + '\'' +
                ", FlowState='" + mFlowState + '\'' +
                ", Name='" + mName + '\'' +
                ", Flow='" + mFlow + '\'' +
                ", Type='" + mType + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        // Checks each field in declaration order and returns false at the first mismatch. Values
        // are compared as text, null matches only null, and the classes must be identical.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ConduitFlowStatus that = (ConduitFlowStatus) o;

        if (mIncidentNetId != null ? !mIncidentNetId.equals(that.mIncidentNetId) : that.mIncidentNetId != null)
            return false;
        if (mEndpointId != null ? !mEndpointId.equals(that.mEndpointId) : that.mEndpointId != null)
            return false;
        if (mConduit != null ? !mConduit.equals(that.mConduit) : that.mConduit != null) return false;
        if (mTxEnable != null ? !mTxEnable.equals(that.mTxEnable) : that.mTxEnable != null) return false;
        if (mTxActive != null ? !mTxActive.equals(that.mTxActive) : that.mTxActive != null) return false;
        if (mRxEnable != null ? !mRxEnable.equals(that.mRxEnable) : that.mRxEnable != null) return false;
        if (mRxActive != null ? !mRxActive.equals(that.mRxActive) : that.mRxActive != null) return false;
        if (mFlowState != null ? !mFlowState.equals(that.mFlowState) : that.mFlowState != null)
            return false;
        if (mName != null ? !mName.equals(that.mName) : that.mName != null) return false;
        if (mFlow != null ? !mFlow.equals(that.mFlow) : that.mFlow != null) return false;
        return mType != null ? mType.equals(that.mType) : that.mType == null;
    }

    @Override
    public int hashCode() {
        // Combines all eleven fields in the same order as equals, using multiplier 31 and counting
        // a null as 0. Integer overflow simply wraps, so the result stays deterministic for the
        // same field values.
        int result = mIncidentNetId != null ? mIncidentNetId.hashCode() : 0;
        result = 31 * result + (mEndpointId != null ? mEndpointId.hashCode() : 0);
        result = 31 * result + (mConduit != null ? mConduit.hashCode() : 0);
        result = 31 * result + (mTxEnable != null ? mTxEnable.hashCode() : 0);
        result = 31 * result + (mTxActive != null ? mTxActive.hashCode() : 0);
        result = 31 * result + (mRxEnable != null ? mRxEnable.hashCode() : 0);
        result = 31 * result + (mRxActive != null ? mRxActive.hashCode() : 0);
        result = 31 * result + (mFlowState != null ? mFlowState.hashCode() : 0);
        result = 31 * result + (mName != null ? mName.hashCode() : 0);
        result = 31 * result + (mFlow != null ? mFlow.hashCode() : 0);
        result = 31 * result + (mType != null ? mType.hashCode() : 0);
        return result;
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.ConduitFlowStatus;
    }
}
