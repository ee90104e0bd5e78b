/*
 * A name and value pair describing a binary device control, mapped by Jackson to an XML root named
 * BinaryCntrl with Name and Val child elements. It implements DevControl by reporting a fixed
 * BINARY_CONTROL type and BinaryCntrl message type. Setters return the same instance so calls can
 * be chained. Equality and hashing use both fields and treat null as a value of its own.
 */
package net.dalnovan.commons.data;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import net.dalnovan.commons.xml.MessageType;

@JacksonXmlRootElement(localName = "BinaryCntrl")
@JsonInclude(JsonInclude.Include.NON_NULL)
public class BinaryControl implements DevControl {
    @JacksonXmlProperty(localName = "Name")
    private String mName;
    @JacksonXmlProperty(localName = "Val")
    private String mVal;

    @Override
    public Type getType() {
        return Type.BINARY_CONTROL;
    }

    @Override
    public String getName() {
        return mName;
    }

    public BinaryControl setName(String name) {
        mName = name;
        return this;
    }

    @Override
    public String getVal() {
        return mVal;
    }

    public BinaryControl setVal(String val) {
        mVal = val;
        return this;
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.BinaryCntrl;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BinaryControl that = (BinaryControl) o;

        // Two controls are equal only when both name and value match, where null equals only null.
        if (mName != null ? !mName.equals(that.mName) : that.mName != null) return false;
        return mVal != null ? mVal.equals(that.mVal) : that.mVal == null;
    }

    @Override
    public int hashCode() {
        int result = mName != null ? mName.hashCode() : 0;
        // Combines the two field hashes with the usual 31 multiplier so the hash agrees with
        // equals; a null field adds 0.
        result = 31 * result + (mVal != null ? mVal.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "BinaryControl{" +
                "Name='" + mName + '\'' +
                ", Val='" + mVal + '\'' +
                '}';
    }
}
