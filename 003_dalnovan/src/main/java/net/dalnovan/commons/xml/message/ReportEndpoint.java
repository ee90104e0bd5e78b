/*
 * Extends Endpoint with an XML Attributes element and marks the result as a ReportEndpoint
 * message. setSharedGeoLocation stores its value under the GeoCoords key of that attribute set and
 * returns this for chaining.
 */
package net.dalnovan.commons.xml.message;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import net.dalnovan.commons.data.Endpoint;
import net.dalnovan.commons.xml.MessageType;
import net.dalnovan.commons.xml.marshall.EpswMarshable;

@JacksonXmlRootElement(localName = "ReportEndpoint")
public class ReportEndpoint extends Endpoint implements Message, EpswMarshable {

    private static final MessageType MESSAGE_TYPE = MessageType.ReportEndpoint;

    @JacksonXmlProperty(localName = "Attributes")
    private AttributeSet mAttributeSet = new AttributeSet();

    public ReportEndpoint setSharedGeoLocation(String val) {
        mAttributeSet.addAttribute("GeoCoords", val);
        return this;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Enum hashCode is identity-based, so this added term, and with it the hash, can differ
        // between JVM runs, though it stays stable within one run.
        result += MESSAGE_TYPE.hashCode();
        return result;
    }

    @Override
    public boolean equals(Object o) {
        boolean result = super.equals(o);
        // Adds an exact-class check on top of the base Endpoint comparison, so a plain Endpoint
        // with equal fields is not equal to a ReportEndpoint.
        return result && o.getClass() == getClass();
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
