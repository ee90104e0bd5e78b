// Stand-in for the JxBrowser API, written from the callers; hands work on to JavaFX WebView.
package com.teamdev.jxbrowser.engine;

/** Where saved passwords are kept. WebView saves no passwords, so it is only recorded. */
public enum PasswordStore {
    BASIC
}
