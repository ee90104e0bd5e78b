// Stand-in for the JxBrowser API, written from the callers; hands work on to JavaFX WebView.
package com.teamdev.jxbrowser.browser.callback;

import com.teamdev.jxbrowser.frame.Frame;

/**
 * Called on the FX thread each time the page gets a new document, as soon as WebView makes it
 * available, so that Java objects can be put into its window for the page scripts. WebView makes
 * the document available once it is parsed: after the page's inline scripts have run, before
 * its load event.
 */
@FunctionalInterface
public interface InjectJsCallback {

    /**
     * JxBrowser calls this before any page script runs, but in this stub the page's inline scripts
     * have already run.
     */
    Response on(Params params);

    final class Params {

        private final Frame mFrame;

        public Params(Frame frame) {
            mFrame = frame;
        }

        public Frame frame() {
            return mFrame;
        }
    }

    final class Response {

        private Response() {
        }

        public static Response proceed() {
            return new Response();
        }
    }
}
