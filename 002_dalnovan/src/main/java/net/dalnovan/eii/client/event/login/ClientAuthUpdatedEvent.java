/*
 * Carries the ClientAuth that was just updated so that subscribers can pick up the new value.
 */
package net.dalnovan.eii.client.event.login;

import net.dalnovan.eii.client.http.ClientAuth;

public class ClientAuthUpdatedEvent {
    private final ClientAuth mClientAuth;

    public ClientAuthUpdatedEvent(final ClientAuth clientAuth) {
        mClientAuth = clientAuth;
    }

    public ClientAuth getClientAuth() {
        return mClientAuth;
    }
}
