/*
 * Pairs a JxBrowser Browser with a JavaFX Stage; both references are set once in the constructor
 * and returned as given, with no null checks.
 */
package net.dalnovan.iws.ui.element.map;

import com.teamdev.jxbrowser.browser.Browser;

import javafx.stage.Stage;

final class BrowserStage
{
    private final Browser browser;
    private final Stage stage;

    public BrowserStage(Browser browser, Stage stage)
    {
        this.browser = browser;
        this.stage = stage;
    }

    public final Browser getBrowser()
    {
        return browser;
    }

    public final Stage getStage()
    {
        return stage;
    }
}
