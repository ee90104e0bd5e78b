/*
 * Jackson XML bean for one conduit: three string elements mapped by JacksonXmlProperty, fluent
 * setters that return this for chaining, and value equality over all three fields.
 */
package net.dalnovan.commons.xml.message;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

/**
 * A named media conduit with its type and flow. Read from the Conduit children of
 * DefineIncidentNet and stored per incident; CreateGlobalConduit adds the root element and the
 * message type.
 */
public class Conduit {

    @JacksonXmlProperty(localName = "Name")
    private String mName;

    @JacksonXmlProperty(localName = "Type")
    private String mType;

    @JacksonXmlProperty(localName = "Flow")
    private String mFlow;

    public String getName() {
        return mName;
    }

    public Conduit setName(String name) {
        mName = name;
        return this;
    }

    public String getType() {
        return mType;
    }

    public Conduit setType(String type) {
        mType = type;
        return this;
    }

    public String getFlow() {
        return mFlow;
    }

    public Conduit setFlow(String flow) {
        mFlow = flow;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Conduit that = (Conduit) o;

        if (mName != null ? !mName.equals(that.mName) : that.mName != null) return false;
        if (mType != null ? !mType.equals(that.mType) : that.mType != null) return false;
        return mFlow != null ? mFlow.equals(that.mFlow) : that.mFlow == null;
    }

    @Override
    public int hashCode() {
        // Combines the same three fields as equals with the multiplier 31, and a null field adds
        // 0, so equal conduits always share a hash code.
        int result = mName != null ? mName.hashCode() : 0;
        result = 31 * result + (mType != null ? mType.hashCode() : 0);
        result = 31 * result + (mFlow != null ? mFlow.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Conduit{" +
                "name='" + mName + '\'' +
                ", type='" + mType + '\'' +
                ", flow='" + mFlow + '\'' +
                '}';
    }
}
