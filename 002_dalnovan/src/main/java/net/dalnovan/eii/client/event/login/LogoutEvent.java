/*
 * Carries the ClientAuth in effect at logout, exposed unchanged through getClientAuth.
 */
package net.dalnovan.eii.client.event.login;

import net.dalnovan.eii.client.http.ClientAuth;

public class LogoutEvent {
    private final ClientAuth mClientAuth;

    public LogoutEvent(final ClientAuth clientAuth) {
        mClientAuth = clientAuth;
    }

    public ClientAuth getClientAuth() {
        return mClientAuth;
    }
}
