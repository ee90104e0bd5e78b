/*
 * Callback told whether a talkgroup operation succeeded or failed.
 */
package net.dalnovan.commons.session;

public interface TalkgroupCompletionListener {
    void onSuccess();
    /**
     * On failure the SessionException carries the type code.
     */
    void onFailure(SessionException e);
}
