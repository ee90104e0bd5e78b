package net.dalnovan.client.update;

/**
 * The different types of channels for an update, ordered from the least mature
 * (ALPHA) over BETA to the most stable (RELEASE).
 *
 */
public enum UpdateChannel {
    /**
     * The declaration order is relied on by ordinal comparisons, so reordering changes channel
     * matching.
     */
    ALPHA,
    BETA,
    RELEASE
}
