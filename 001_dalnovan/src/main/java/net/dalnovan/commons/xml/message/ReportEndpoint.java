/*
 * An Endpoint sent as the XML element ReportEndpoint, adding an attribute map written as
 * Attributes with Attr entries of Name and Val. setSharedGeoLocation stores a GeoCoords entry.
 * equals and hashCode come from Endpoint plus the class and type checks, so the attributes take no
 * part in them.
 */
package net.dalnovan.commons.xml.message;

import net.dalnovan.commons.data.Endpoint;
import net.dalnovan.commons.xml.MessageType;
import net.dalnovan.commons.xml.marshall.EpswMarshable;

import org.simpleframework.xml.ElementMap;
import org.simpleframework.xml.Root;

@Root(name = "ReportEndpoint")
public class ReportEndpoint extends Endpoint implements Message, EpswMarshable {

    private static final MessageType MESSAGE_TYPE = MessageType.ReportEndpoint;

    @ElementMap(name = "Attributes", entry = "Attr", key = "Name", value = "Val", required = true)
    private AttributeSet mAttributeSet = new AttributeSet();

    /**
     * Stores the value through AttributeSet.addAttribute under the key GeoCoords and returns this
     * for chaining.
     */
    public ReportEndpoint setSharedGeoLocation(String val) {
        mAttributeSet.addAttribute("GeoCoords", val);
        return this;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result += MESSAGE_TYPE.hashCode();
        return result;
    }

    @Override
    public boolean equals(Object o) {
        boolean result = super.equals(o);
        return result && o.getClass() == this.getClass();
    }

    @Override
    public String toString() {
        return "ReportEndpoint{" +
                super.toString() +
                '}';
    }

    @Override
    public MessageType getMessageType() {
        return MESSAGE_TYPE;
    }
}
