/*
 * Holds session options: a per-instance video setup protocol and a class-wide Hash string listing
 * the supported hash algorithms, built once by the static initializer when the class loads. Only
 * the protocol takes part in equals, hashCode and toString.
 */
package net.dalnovan.commons.xml.message;

import java.util.List;

import net.dalnovan.commons.util.HashChecksum;

import org.simpleframework.xml.Element;

@Element(name = "Options")
public class Options {

    @Element(name = "VideoSetupProtocol", required = false)
    private String mVideoSetupProtocol;

    /**
     * Static, so every Options instance reports the same value; there is no setter, and the static
     * block below fills it.
     */
    @Element(name = "Hash", required = false)
    private static String mHashValues;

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

    // Space-separated list of the supported hash algorithms, with dashes removed
    static {
        StringBuilder builder = new StringBuilder();
        // Each name loses its dashes and gets a trailing space, e.g. SHA-1 and SHA-256 give "SHA1
        // SHA256 " ending in a space; with no algorithms nothing is appended.
        List<String> supported = HashChecksum.getSupportedAlgorithms();
        for (String algorithm: supported) {
            builder.append(algorithm.replace("-", ""));
            builder.append(' ');
        }
        mHashValues = builder.toString();
    }
}
