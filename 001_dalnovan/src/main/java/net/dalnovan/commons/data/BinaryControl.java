/*
 * Holds a named control with a string value, which Simple XML maps to a BinaryCntrl element with
 * Name and Val children. The class reports itself as a binary control with message type
 * BinaryCntrl. Setters return this so calls can be chained.
 */
package net.dalnovan.commons.data;

import net.dalnovan.commons.xml.MessageType;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Data type
 */
@Root(name = "BinaryCntrl")
public class BinaryControl implements DevControl {

    @Element(name = "Name")
    private String mName;

    @Element(name = "Val")
    private String mVal;

    /**
     * A fixed constant, so any code that holds a DevControl can branch on the kind without a cast.
     */
    public Type getType(){
        return Type.BINARY_CONTROL;
    }

    public String getName() {
        return mName;
    }

    public BinaryControl setName(String name) {
        mName = name;
        return this;
    }

    public String getVal() {
        return mVal;
    }

    public BinaryControl setVal(String val) {
        mVal = val;
        return this;
    }

    public MessageType getMessageType() {
        return MessageType.BinaryCntrl;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        // Comparing getClass rather than using instanceof means a subclass instance never equals a
        // BinaryControl.
        if (o == null || getClass() != o.getClass())
            return false;
        BinaryControl that = (BinaryControl) o;
        if (mName != null ? !mName.equals(that.mName) : that.mName != null)
            return false;
        // Null-safe comparison: two null values count as equal, while null against a non-null
        // value does not.
        return mVal != null ? mVal.equals(that.mVal) : that.mVal == null;
    }

    @Override
    public int hashCode() {
        // Hashes name then value with a multiplier of 31; null fields contribute 0, which keeps
        // the hash consistent with equals.
        int result = mName != null ? mName.hashCode() : 0;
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
