/*
 * Maps to and from XML as an MCPTTAudioTxResponse element with a single FloorGranted flag.
 * Equality and hashing rest only on that flag, so any two responses holding the same value are
 * equal.
 */
package net.dalnovan.commons.xml.message;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import java.util.Objects;

import net.dalnovan.commons.xml.MessageType;
import net.dalnovan.commons.xml.marshall.EpswMarshable;

@JacksonXmlRootElement(localName = "MCPTTAudioTxResponse")
public class McpttAudioTxResponse implements Message, EpswMarshable {
    @JacksonXmlProperty(localName = "FloorGranted")
    private boolean mFloorGranted;

    public boolean isFloorGranted() {
        return mFloorGranted;
    }

    /**
     * Returns void rather than this, so it can't be chained the way the other messages' setters
     * are.
     */
    public void setFloorGranted(boolean floorGranted) {
        mFloorGranted = floorGranted;
    }

    /**
     * Fixed at 3 for supportedVersion.
     */
    @Override
    public int supportedVersion() {
        return 3;
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.MCPTTAudioTxResponse;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        McpttAudioTxResponse that = (McpttAudioTxResponse) o;
        return isFloorGranted() == that.isFloorGranted();
    }

    @Override
    public int hashCode() {
        return Objects.hash(isFloorGranted());
    }
}
