/*
 * Callback interface whose getCurrentStatus supplies the status that presence publishing sends.
 */
package net.dalnovan.eii.client.http.rest;

import net.dalnovan.eii.client.data.Status;

public interface RestCallback {
    void sessionInvalidated();
    Status getCurrentStatus();
    void clientAuthUpdate();
    void sessionExpired();
}
