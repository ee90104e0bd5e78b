/*
 * Marks objects an EpswMarshaller can serialize. The supported version defaults to 0.
 */
package net.dalnovan.commons.xml.marshall;

public interface EpswMarshable {
    default int supportedVersion(){ return 0; }
}
