// Stand-in for the JxBrowser API, written from the callers; hands work on to JavaFX WebView.
package com.teamdev.jxbrowser.engine.event;

/**
 * Reported when the engine's native process dies. WebView runs inside the Java process, so the
 * stand-in never reports it.
 */
public final class EngineCrashed {

    private final int mExitCode;

    public EngineCrashed(int exitCode) {
        mExitCode = exitCode;
    }

    public int exitCode() {
        return mExitCode;
    }
}
