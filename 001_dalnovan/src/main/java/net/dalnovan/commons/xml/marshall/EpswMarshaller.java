package net.dalnovan.commons.xml.marshall;

/**
 * Turns a marshallable message into framed wire text.
 */
public interface EpswMarshaller {
    /**
     * Stringyize the xml
     * @return the framed xml message
     * @throws MarshallException if the message cannot be serialized
     */
    String marshall(EpswMarshable message) throws MarshallException;
}
