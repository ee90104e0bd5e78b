/*
 * Wraps the inherited Incident data as a message with a fixed type, and narrows equality so that
 * only instances of exactly this class can match.
 */
package net.dalnovan.commons.xml.message;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import net.dalnovan.commons.data.Incident;
import net.dalnovan.commons.xml.MessageType;
import net.dalnovan.commons.xml.marshall.EpswMarshable;

/**
 * Message asking for an incident net to be created.
 */
@JacksonXmlRootElement(localName = "CreateIncidentNet")
public class CreateIncidentNet extends Incident implements Message, EpswMarshable {

    private static final MessageType MESSAGE_TYPE = MessageType.CreateIncidentNet;

    @Override
    public int hashCode() {
        // Adds the enum constant's hash to the inherited hash. Enum hashes are identity-based, so
        // the result is stable only within one JVM run.
        int result = super.hashCode();
        result += MESSAGE_TYPE.hashCode();
        return result;
    }

    @Override
    public boolean equals(Object o) {
        // The class check runs only when the inherited comparison has already returned true, and
        // it rejects an equal plain Incident or any other subclass.
        boolean result = super.equals(o);
        return result && o.getClass() == getClass();
    }

    @Override
    public String toString() {
        return "CreateIncidentNet{" + super.toString() + "}";
    }
    @Override
    public MessageType getMessageType() {
        return MESSAGE_TYPE;
    }
}
