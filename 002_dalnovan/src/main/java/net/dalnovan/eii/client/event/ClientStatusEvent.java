/*
 * Immutable event that carries a single client Status, fixed at construction.
 */
package net.dalnovan.eii.client.event;

import net.dalnovan.eii.client.data.Status;

public class ClientStatusEvent {

    private final Status mStatus;

    public ClientStatusEvent(Status status) {
        mStatus = status;
    }

    public Status getStatus() {
        return mStatus;
    }
}
