package net.dalnovan.client.update;

/**
 * Simple listener to the update dialog deciding whether to update or not.
 *
 */
public interface UpdateListener {
    /**
     * Consumer selected update...
     */
    void onSuccess();

    /**
     * User selected no update or something else of the like.
     *
     * @param reason issue with the update... probably something we want to log.
     */
    void onFailed(String reason);
}
