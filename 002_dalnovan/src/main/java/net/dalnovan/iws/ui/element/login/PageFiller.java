/*
 * Polls the browser every 500 ms on its own thread until the page has an element with id content,
 * then runs the onLoaded callback once and stops. stop clears the flag and interrupts the sleep,
 * so it works from the callback and from other threads.
 */
package net.dalnovan.iws.ui.element.login;

import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.js.JsObject;

class PageFiller implements Runnable {

    private final Thread m_Thread;
    /**
     * Volatile because stop is called from threads other than the polling one.
     */
    private volatile boolean m_Running = true;
    private final Browser m_Browser;
    private final Runnable mOnLoaded;

    public PageFiller(Browser mBrowser, Runnable onLoaded) {
        m_Thread = new Thread(this, "WebPageFiller");
        m_Thread.start();
        this.m_Browser = mBrowser;
        this.mOnLoaded = onLoaded;
    }

    public void run() {
        while (m_Running) {
            try {
                Thread.sleep(500);  /* check if webpage loaded */
                // Checked again after the sleep because stop may have been called in the meantime.
                if (m_Running) {
                    m_Browser.mainFrame()
                            .ifPresent(frame -> {

                                final JsObject handle = (JsObject) frame.executeJavaScript(
                                        "document.getElementById('content');");
                                if (handle != null && handle.toString() != null) {
                                    // Checked again inside the frame callback, so a stop during
                                    // the script call keeps onLoaded from running.
                                    if (!m_Running) {
                                        return;
                                    }
                                    LoginWebViewController.LOGGER.debug("Webpage loaded.");
                                    mOnLoaded.run();
                                    stop();
                                }
                            });
                }
            } catch (InterruptedException e1) {
                // An interrupt from stop is expected and not logged; an interrupt while still
                // running is logged and polling goes on.
                if (m_Running) {
                    LoginWebViewController.LOGGER.error("Interrupted filling out web page", e1);
                }
            } catch (IllegalStateException e2) {
                LoginWebViewController.LOGGER.error("IllegalStateException for login page.", e2);
                // An IllegalStateException ends polling without running onLoaded.
                m_Running = false;
            }
        }
    }

    public void stop() {
        m_Running = false;
        m_Thread.interrupt();
    }
}
