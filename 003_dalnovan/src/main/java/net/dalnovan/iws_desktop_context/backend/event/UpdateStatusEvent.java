/*
 * Reports an update's state as a Status value plus a percentage. The percentage means something
 * only when the caller passes one. Equality and hash combine both fields, so the same status with
 * different percents gives distinct events.
 */
package net.dalnovan.iws_desktop_context.backend.event;

public class UpdateStatusEvent implements Event {
    public enum Status {
        FAILED,
        FAILED_ALREADY_IN_PROGRESS,
        CANCELED,
        STARTED,
        PROGRESS_UPDATE,
        DOWNLOADED,
        FAILED_FILE_VERIFICATION
    }

    private final Status mStatus;
    /**
     * Holds -1 when the event was built without a percentage.
     */
    private final int mPercent;

    //-----------------------------------------------------------------------------------
    public UpdateStatusEvent(Status status) {
        // -1 marks that no percentage was given; for example, new UpdateStatusEvent(CANCELED)
        // gives getPercent() == -1.
        this(status, -1);
    }

    //-----------------------------------------------------------------------------------
    public UpdateStatusEvent(Status status, int percent) {
        mStatus = status;
        mPercent = percent;
    }

    //-----------------------------------------------------------------------------------
    public Status getStatus() {
        return mStatus;
    }

    //-----------------------------------------------------------------------------------
    public int getPercent() {
        return mPercent;
    }

    @Override
    public EventType getEventType() {
        return EventType.UpdateStatusEvent;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UpdateStatusEvent that = (UpdateStatusEvent) o;

        if (mPercent != that.mPercent) return false;
        // Enum constants are singletons, so == is enough here and also handles a null status.
        return mStatus == that.mStatus;

    }

    @Override
    public int hashCode() {
        int result = mStatus != null ? mStatus.hashCode() : 0;
        // Standard 31-multiplier combine; for example, a null status with percent 50 hashes to 31
        // * 0 + 50 = 50.
        result = 31 * result + mPercent;
        return result;
    }
}
