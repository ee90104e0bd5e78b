/*
 * Immutable result of startup: whether login succeeded and whether a local EPSW runtime was
 * detected.
 */
package net.dalnovan.iws.ui.tasks;

public class StartupHolder {
    private final boolean mSuccess;
    private final boolean mIsLocal;

    StartupHolder(boolean success, boolean isLocal) {
        mSuccess = success;
        mIsLocal = isLocal;
    }

    public boolean isSuccess() {
        return mSuccess;
    }

    public boolean isLocal() {
        return mIsLocal;
    }
}
