/*
 * Callback with a single method that receives a found UpdateCandidate.
 */
package net.dalnovan.iws_desktop_context.backend.update;

public interface UpdateCandidateListener {

    void onCandidateFound(UpdateCandidate candidate);
}
