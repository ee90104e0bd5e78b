package net.dalnovan.client.update;

/**
 * Factory style facade generator void for the application to avoid knowing the implementation.
 */
public final class UpdateFactory {
    private UpdateFactory() {
        // do not instantiate
    }

    /**
     * Returns a default implementation of the UpdateManager.
     *
     * @param updateEvent UpdateEvent Listener event to handle the notification/completion of an update.
     * @param updateProperties Update properties which define what the client is.
     * @return UpdateManager implementation.
     */
    public static UpdateManager create(UpdateEvent updateEvent, UpdateProperties updateProperties) {
        // Each call returns a new UpdateManagerImpl with its own new UpdateServiceImpl.
        return new UpdateManagerImpl(updateEvent, new UpdateServiceImpl(), updateProperties);
    }
}
