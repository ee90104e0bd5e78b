// Stand-in for the JxBrowser API, written from the callers; hands work on to JavaFX WebView.
package com.teamdev.jxbrowser.event;

/** Receives the events of one type that an engine, browser or navigation reports. */
@FunctionalInterface
public interface Observer<E> {

    void on(E event);
}
