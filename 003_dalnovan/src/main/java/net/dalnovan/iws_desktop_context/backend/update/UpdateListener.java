/*
 * Callback pair: onSuccess with no data, and onFailed carrying a reason string.
 */
package net.dalnovan.iws_desktop_context.backend.update;

public interface UpdateListener {

    void onSuccess();

    void onFailed(String reason);
}
