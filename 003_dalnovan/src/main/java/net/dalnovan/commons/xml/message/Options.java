/*
 * Holds a Hash list, built once in the constructor from HashChecksum's supported algorithms, and a
 * settable video setup protocol. Only the protocol takes part in equals, hashCode and toString.
 * The hash list has a getter but no setter.
 */
package net.dalnovan.commons.xml.message;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import java.util.List;

import net.dalnovan.commons.util.HashChecksum;

@JacksonXmlRootElement(localName = "Options")
public class Options {
    @JacksonXmlProperty(localName = "Hash")
    private String mHashValues;
    @JacksonXmlProperty(localName = "VideoSetupProtocol")
    private String mVideoSetupProtocol;

    /**
     * Appends each algorithm name with its hyphens removed and a space after it, so the text ends
     * with a space. For example, SHA-1 and SHA-256 give "SHA1 SHA256 ", and an empty list gives no
     * text.
     */
    public Options() {
        StringBuilder builder = new StringBuilder();
        List<String> supported = HashChecksum.getSupportedAlgorithms();
        for (String algorithm : supported) {
            builder.append(algorithm.replace("-", ""))
                    .append(' ');
        }
        mHashValues = builder.toString();
    }

    public String getVideoSetupProtocol() {
        return mVideoSetupProtocol;
    }

    public Options setVideoSetupProtocol(String videoSetupProtocol) {
        mVideoSetupProtocol = videoSetupProtocol;
        return this;
    }

    public String getHashValues() {
        return mHashValues;
    }

    /**
     * Two Options with different hash lists still compare equal when their video setup protocols
     * match.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Options options = (Options) o;
        return mVideoSetupProtocol != null ? mVideoSetupProtocol.equals(options.mVideoSetupProtocol) : options.mVideoSetupProtocol == null;
    }

    @Override
    public int hashCode() {
        return mVideoSetupProtocol != null ? mVideoSetupProtocol.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "Options{" +
                "mVideoSetupProtocol='" + mVideoSetupProtocol + '\'' +
                '}';
    }
}
