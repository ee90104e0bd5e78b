/*
 * Asks for a device control to be applied to one endpoint in an incident net and maps to the XML
 * element DeviceControlRequest. The two identifiers are written as plain text elements. The
 * DevControl payload is written by DeviceControlRequestMarshaller, which wraps it in an element
 * named after the control's own message type. Setters return the instance for chaining, and
 * equality and hashing cover all three fields.
 */
package net.dalnovan.commons.xml.message;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import net.dalnovan.commons.data.DevControl;
import net.dalnovan.commons.xml.MessageType;
import net.dalnovan.commons.xml.marshall.EpswMarshable;

@JacksonXmlRootElement(localName = "DeviceControlRequest")
public class DeviceControlRequest implements Message, EpswMarshable {

    @JacksonXmlProperty(localName = "IncidentNetId")
    private String mIncidentNetId;

    @JacksonXmlProperty(localName = "EndpointId")
    private String mEndpointId;

    /**
     * The custom serializer applies only when writing. It calls getMessageType on the value to
     * name the wrapper, so a DevControl that is written must report a type.
     */
    @JsonSerialize(using = DeviceControlRequestMarshaller.class)
    @JacksonXmlProperty(localName = "DevCntrl")
    private DevControl mDevControl;

    public String getIncidentNetId() {
        return mIncidentNetId;
    }

    public DeviceControlRequest setIncidentNetId(String incidentNetId) {
        this.mIncidentNetId = incidentNetId;
        return this;
    }

    public String getEndpointId() {
        return mEndpointId;
    }

    public DeviceControlRequest setEndpointId(String endpointId) {
        this.mEndpointId = endpointId;
        return this;
    }

    public DevControl getDevControl() {
        return mDevControl;
    }

    public DeviceControlRequest setDevControl(DevControl devControl) {
        mDevControl = devControl;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        // Compares the two identifiers as text and the DevControl through its own equals; null
        // matches only null, and the classes must be identical.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DeviceControlRequest request = (DeviceControlRequest) o;

        if (mIncidentNetId != null ? !mIncidentNetId.equals(request.mIncidentNetId) : request.mIncidentNetId != null)
            return false;
        if (mEndpointId != null ? !mEndpointId.equals(request.mEndpointId) : request.mEndpointId != null)
            return false;
        return mDevControl != null ? mDevControl.equals(request.mDevControl) : request.mDevControl == null;
    }

    @Override
    public int hashCode() {
        // With all three fields null, the result is 0, the same as for any other empty request.
        int result = mIncidentNetId != null ? mIncidentNetId.hashCode() : 0;
        result = 31 * result + (mEndpointId != null ? mEndpointId.hashCode() : 0);
        result = 31 * result + (mDevControl != null ? mDevControl.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Prints DevControl through its own toString, without quotes.
        return "DeviceControlRequest{" +
                "IncidentNetId='" + mIncidentNetId + '\'' +
                ", EndpointId='" + mEndpointId + '\'' +
                ", DevControl=" + mDevControl +
                '}';
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.DeviceControlRequest;
    }
}
