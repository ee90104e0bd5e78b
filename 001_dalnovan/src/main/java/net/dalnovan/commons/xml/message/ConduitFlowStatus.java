/*
 * Holds one status report for a conduit at an endpoint within an incident net, and identifies
 * itself as a ConduitFlowStatus message. Simple XML maps only the annotated fields: IncidentNetId,
 * EndpointId and Conduit are required elements, TxEnable and RxEnable are optional, and the active
 * flags, flow state, name, flow and type exist only on the Java object. Each setter returns this
 * so calls can be chained. The four transmit and receive flags are stored as strings, each with a
 * boolean getter and setter that convert through Boolean. equals, hashCode and toString cover all
 * eleven fields, including the ones that never reach XML.
 */
package net.dalnovan.commons.xml.message;

import net.dalnovan.commons.xml.MessageType;
import net.dalnovan.commons.xml.marshall.EpswMarshable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "ConduitFlowStatus")
public class ConduitFlowStatus implements Message, EpswMarshable
{
    /**
     * Required element, so on read Simple XML rejects a ConduitFlowStatus document that lacks it.
     */
    @Element(name = "IncidentNetId")
    private String mIncidentNetId;

    @Element(name = "EndpointId")
    private String mEndpointId;

    @Element(name = "Conduit")
    private String mConduit;

    /**
     * Optional, so a document without TxEnable still reads and leaves this null, which isTxEnable
     * then reports as false.
     */
    @Element(name = "TxEnable", required = false)
    private String mTxEnable;
    /**
     * Has no annotation, so Simple XML neither writes nor reads this value; only the setters fill
     * it.
     */
    private String mTxActive;

    @Element(name = "RxEnable", required = false)
    private String mRxEnable;
    private String mRxActive;

    /**
     * This and the three fields below are also unannotated and stay out of the XML form, yet
     * equals and hashCode still compare them.
     */
    private String mFlowState;
    private String mName;
    private String mFlow;
    private String mType;

    public String getIncidentNetId()
    {
        return mIncidentNetId;
    }

    public ConduitFlowStatus setIncidentNetId(String incidentNetId)
    {
        this.mIncidentNetId = incidentNetId;
        return this;
    }

    public String getEndpointId()
    {
        return mEndpointId;
    }

    public ConduitFlowStatus setEndpointId(String endpointId)
    {
        this.mEndpointId = endpointId;
        return this;
    }

    public String getConduit()
    {
        return mConduit;
    }

    public ConduitFlowStatus setConduit(String conduit)
    {
        this.mConduit = conduit;
        return this;
    }

    public String getFlowState()
    {
        return mFlowState;
    }

    public ConduitFlowStatus setFlowState(String flowState)
    {
        this.mFlowState = flowState;
        return this;
    }

    public String getName()
    {
        return mName;
    }

    public ConduitFlowStatus setName(String name)
    {
        this.mName = name;
        return this;
    }

    public String getFlow()
    {
        return mFlow;
    }

    public ConduitFlowStatus setFlow(String flow)
    {
        this.mFlow = flow;
        return this;
    }

    public String getType()
    {
        return mType;
    }

    public ConduitFlowStatus setType(String type)
    {
        this.mType = type;
        return this;
    }

    // RxEnable
    public String getRxEnable()
    {
        return mRxEnable;
    }

    /**
     * Boolean.parseBoolean returns true only for the text true in any letter case: "TRUE" gives
     * true, while "yes", "1" or a null field all give false.
     */
    public boolean isRxEnable()
    {
        return Boolean.parseBoolean(mRxEnable);
    }

    public ConduitFlowStatus setRxEnable(String rxEnable)
    {
        this.mRxEnable = rxEnable;
        return this;
    }

    /**
     * Stores the flag as the text "true" or "false", which the string getter returns and
     * isRxEnable reads back unchanged.
     */
    public ConduitFlowStatus setRxEnable(boolean rxEnable)
    {
        this.mRxEnable = Boolean.toString(rxEnable);
        return this;
    }

    // RxActive
    public String getRxActive()
    {
        return mRxActive;
    }

    /**
     * Same parse rule as isRxEnable, so an unset RxActive reads as false.
     */
    public boolean isRxActive()
    {
        return Boolean.parseBoolean(mRxActive);
    }

    public ConduitFlowStatus setRxActive(String rxActive)
    {
        this.mRxActive = rxActive;
        return this;
    }

    public ConduitFlowStatus setRxActive(boolean rxActive)
    {
        this.mRxActive = Boolean.toString(rxActive);
        return this;
    }

    // TxEnable
    public String getTxEnable()
    {
        return mTxEnable;
    }

    /**
     * A missing optional TxEnable element leaves the field null, which reads as false here.
     */
    public boolean isTxEnable()
    {
        return Boolean.parseBoolean(mTxEnable);
    }

    public ConduitFlowStatus setTxEnable(String txEnable)
    {
        this.mTxEnable = txEnable;
        return this;
    }

    public ConduitFlowStatus setTxEnable(boolean txEnable)
    {
        this.mTxEnable = Boolean.toString(txEnable);
        return this;
    }

    // TxActive
    public String getTxActive()
    {
        return mTxActive;
    }

    public boolean isTxActive()
    {
        return Boolean.parseBoolean(mTxActive);
    }

    public ConduitFlowStatus setTxActive(String txActive)
    {
        this.mTxActive = txActive;
        return this;
    }

    /**
     * Stores "true" or "false", so getTxActive and isTxActive agree.
     */
    public ConduitFlowStatus setTxActive(boolean txActive)
    {
        this.mTxActive = Boolean.toString(txActive);
        return this;
    }

    @Override
    public String toString()
    {
        // Labels use the XML element names without the m prefix. Null fields print as null inside
        // quotes, for example TxEnable='null'.
        return "ConduitFlowStatus{" + "IncidentNetId='" + mIncidentNetId + '\''
                + ", EndpointId='" + mEndpointId + '\'' + ", Conduit='" + mConduit
                + '\'' + ", TxEnable='" + mTxEnable + '\'' + ", TxActive='"
                + mTxActive + '\'' + ", RxEnable='" + mRxEnable + '\''
                + ", RxActive='" + mRxActive + '\'' + ", FlowState='" + mFlowState
                + '\'' + ", Name='" + mName + '\'' + ", Flow='" + mFlow + '\''
                + ", Type='" + mType + '\'' + '}';
    }

    @Override
    public boolean equals(Object o)
    {
        // A same-reference check comes first. The exact class check below makes a subclass
        // instance unequal even when its fields match.
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        ConduitFlowStatus that = (ConduitFlowStatus) o;

        // Compares each field null-safely: two nulls match, while a null and a value do not. The
        // first mismatch returns false.
        if (mIncidentNetId != null ? !mIncidentNetId.equals(that.mIncidentNetId)
                : that.mIncidentNetId != null)
            return false;
        if (mEndpointId != null ? !mEndpointId.equals(that.mEndpointId)
                : that.mEndpointId != null)
            return false;
        if (mConduit != null ? !mConduit.equals(that.mConduit) : that.mConduit != null)
            return false;
        if (mTxEnable != null ? !mTxEnable.equals(that.mTxEnable)
                : that.mTxEnable != null)
            return false;
        if (mTxActive != null ? !mTxActive.equals(that.mTxActive)
                : that.mTxActive != null)
            return false;
        if (mRxEnable != null ? !mRxEnable.equals(that.mRxEnable)
                : that.mRxEnable != null)
            return false;
        if (mRxActive != null ? !mRxActive.equals(that.mRxActive)
                : that.mRxActive != null)
            return false;
        if (mFlowState != null ? !mFlowState.equals(that.mFlowState)
                : that.mFlowState != null)
            return false;
        if (mName != null ? !mName.equals(that.mName) : that.mName != null)
            return false;
        if (mFlow != null ? !mFlow.equals(that.mFlow) : that.mFlow != null)
            return false;
        return mType != null ? mType.equals(that.mType) : that.mType == null;
    }

    @Override
    public int hashCode()
    {
        // Uses the same eleven fields, in the same order, as equals, so equal objects hash alike.
        // Each step multiplies the running value by 31 and adds the field's hash, with null
        // counting as 0. With only IncidentNetId set to a string whose hash is h, the result is h
        // times 31 to the tenth power, wrapping on int overflow.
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
    public MessageType getMessageType()
    {
        // Fixed tag for the message kind, whatever the field contents.
        return MessageType.ConduitFlowStatus;
    }
}
