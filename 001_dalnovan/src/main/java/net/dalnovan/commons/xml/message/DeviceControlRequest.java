/*
 * Requests device control on one endpoint of an incident net. It carries the net and endpoint
 * identifiers and a DevControl payload. All three are required Simple XML elements under the
 * DeviceControlRequest root. Setters return this for chaining, and equals, hashCode and toString
 * cover the same three fields.
 */
package net.dalnovan.commons.xml.message;

import net.dalnovan.commons.data.DevControl;
import net.dalnovan.commons.xml.MessageType;
import net.dalnovan.commons.xml.marshall.EpswMarshable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "DeviceControlRequest")
public class DeviceControlRequest implements Message, EpswMarshable
{
    @Element(name = "IncidentNetId")
    private String mIncidentNetId;

    @Element(name = "EndpointId")
    private String mEndpointId;

    /**
     * In XML this element is named DevCntrl, not after the field or its accessors. Its inner
     * structure comes from DevControl's own mapping.
     */
    @Element(name = "DevCntrl")
    private DevControl mDevControl;

    public String getIncidentNetId()
    {
        return mIncidentNetId;
    }

    public DeviceControlRequest setIncidentNetId(String incidentNetId)
    {
        this.mIncidentNetId = incidentNetId;
        return this;
    }

    public String getEndpointId()
    {
        return mEndpointId;
    }

    public DeviceControlRequest setEndpointId(String endpointId)
    {
        this.mEndpointId = endpointId;
        return this;
    }

    public DevControl getDevControl()
    {
        return mDevControl;
    }

    public DeviceControlRequest setDevControl(DevControl devControl)
    {
        this.mDevControl = devControl;
        return this;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        DeviceControlRequest request = (DeviceControlRequest) o;

        // Compares fields null-safely. Payload equality is whatever DevControl.equals defines.
        if (mIncidentNetId != null
                ? !mIncidentNetId.equals(request.mIncidentNetId)
                : request.mIncidentNetId != null)
            return false;
        if (mEndpointId != null ? !mEndpointId.equals(request.mEndpointId)
                : request.mEndpointId != null)
            return false;
        return mDevControl != null ? mDevControl.equals(request.mDevControl)
                : request.mDevControl == null;
    }

    @Override
    public int hashCode()
    {
        // With all three fields null the hash is 0. With only EndpointId set to a string whose
        // hash is e, it is 31 times e: e is added at the second step and then multiplied once
        // more.
        int result = mIncidentNetId != null ? mIncidentNetId.hashCode() : 0;
        result = 31 * result + (mEndpointId != null ? mEndpointId.hashCode() : 0);
        result = 31 * result + (mDevControl != null ? mDevControl.hashCode() : 0);
        return result;
    }

    @Override
    public String toString()
    {
        // The payload prints unquoted through DevControl.toString.
        return "DeviceControlRequest{" + "IncidentNetId='" + mIncidentNetId + '\''
                + ", EndpointId='" + mEndpointId + '\'' + ", DevControl="
                + mDevControl + '}';
    }

    @Override
    public MessageType getMessageType()
    {
        return MessageType.DeviceControlRequest;
    }
}
