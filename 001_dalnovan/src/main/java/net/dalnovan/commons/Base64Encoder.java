package net.dalnovan.commons;

/**
 * Interface used to wrap Base64 encoder implementations such as
 * apache commons or android.
 */
public interface Base64Encoder {

    /**
     * Returns the Base64 text form of data, so callers need not depend on a specific codec.
     */
    String encode(byte data[]);
}
