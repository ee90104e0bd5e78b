// Stand-in for the JxBrowser API, written from the callers; hands work on to JavaFX WebView.
package com.teamdev.jxbrowser.js;

/** One message a page wrote to its console, with the script source and line it came from. */
public final class ConsoleMessage {

    private final String mMessage;
    private final String mSource;
    private final int mLineNumber;

    public ConsoleMessage(String message, String source, int lineNumber) {
        mMessage = message;
        mSource = source;
        mLineNumber = lineNumber;
    }

    public String message() {
        return mMessage;
    }

    /** The URL of the calling script, empty when unknown. */
    public String source() {
        return mSource;
    }

    /** The line in the calling script, 0 when unknown. */
    public int lineNumber() {
        return mLineNumber;
    }
}
