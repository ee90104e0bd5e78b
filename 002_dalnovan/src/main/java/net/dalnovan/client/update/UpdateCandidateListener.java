package net.dalnovan.client.update;

import java.util.List;

/**
 * Callback listener to receive the update versions that client has available.
 *
 */
public interface UpdateCandidateListener {
    /**
     * Called with list of possible candidates... there may be both a best release version AND a best beta/alpha version.
     * List might also be empty if there are no single candidate updates for the current version.
     *
     * @param candidates list of possible valid UpdateCandidates
     * @param expire timestamp after which the current version should be considered unsupported (security vulnerable, expired for its channel, etc); may be null
     * @param releaseType the highest release channel which this product is part of: RELEASE, BETA, or ALPHA; may be null
     */
    void onCandidatesFound(List<UpdateCandidate> candidates, Long expire, UpdateChannel releaseType);
}
