// Stand-in for the JxBrowser API, written from the callers; hands work on to JavaFX WebView.
package com.teamdev.jxbrowser.browser.event;

import com.teamdev.jxbrowser.js.ConsoleMessage;

/**
 * Reported, on the FX thread, when a page script writes to its console (from the time the
 * document is available, as for InjectJsCallback).
 */
public final class ConsoleMessageReceived {

    private final ConsoleMessage mConsoleMessage;

    public ConsoleMessageReceived(ConsoleMessage consoleMessage) {
        mConsoleMessage = consoleMessage;
    }

    public ConsoleMessage consoleMessage() {
        return mConsoleMessage;
    }
}
