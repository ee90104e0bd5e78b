/*
 * Receives notifications when an Endpoint is added, removed or updated, and each callback is
 * passed the affected Endpoint.
 */
package net.dalnovan.commons.listeners;

import net.dalnovan.commons.data.Endpoint;

/**
 * The type Endpoint listener.
 *
 */
public interface EndpointListener {
    void onEndpointAdded(Endpoint endpoint);
    void onEndpointRemoved(Endpoint endpoint);
    void onEndpointUpdated(Endpoint endpoint);
}
