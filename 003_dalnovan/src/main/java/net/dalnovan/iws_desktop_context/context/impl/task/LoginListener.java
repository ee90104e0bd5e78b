/*
 * Receives login progress from the tasks: one success carrying the session, status updates, and
 * failure events.
 */
package net.dalnovan.iws_desktop_context.context.impl.task;

import net.dalnovan.commons.EPSession;
import net.dalnovan.iws_desktop_context.backend.event.LoginStatusEvent;

public interface LoginListener {
    void onLoginSuccess(EPSession epSession);
    void onLoginUpdate(LoginStatusEvent loginStatusEvent);
    void onLoginFailed(LoginStatusEvent loginStatusEvent);
}
