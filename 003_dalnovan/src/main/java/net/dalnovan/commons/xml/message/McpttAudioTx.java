/*
 * Maps to and from XML as an MCPTTAudioTx element holding a Uri string and an Enabled flag. The
 * setters chain, and equals and hashCode compare and hash both fields.
 */
package net.dalnovan.commons.xml.message;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import java.util.Objects;

import net.dalnovan.commons.xml.MessageType;

/**
 * The XML root name is spelled MCPTTAudioTx in upper case although the class is McpttAudioTx, and
 * the XML must use that exact spelling.
 */
@JacksonXmlRootElement(localName = "MCPTTAudioTx")
public class McpttAudioTx implements Message {
    @JacksonXmlProperty(localName = "Uri")
    private String mUri;
    /**
     * This is a primitive boolean, so it is false until it is set or read from an Enabled element.
     */
    @JacksonXmlProperty(localName = "Enabled")
    private boolean mEnabled;

    public String getUri() {
        return mUri;
    }

    public McpttAudioTx setUri(String uri) {
        mUri = uri;
        return this;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public McpttAudioTx setEnabled(boolean enabled) {
        mEnabled = enabled;
        return this;
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.MCPTTAudioTx;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        McpttAudioTx that = (McpttAudioTx) o;
        return isEnabled() == that.isEnabled() &&
                Objects.equals(getUri(), that.getUri());
    }

    @Override
    public int hashCode() {

        return Objects.hash(getUri(), isEnabled());
    }
}
