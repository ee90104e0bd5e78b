// Stand-in for the JxBrowser API, written from the callers; hands work on to JavaFX WebView.
package com.teamdev.jxbrowser.view.javafx;

import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.internal.Fx;

import javafx.geometry.HPos;
import javafx.geometry.VPos;
import javafx.scene.layout.Region;
import javafx.scene.web.WebView;

/** The JavaFX node showing a browser: a region filled by the browser's WebView. */
public final class BrowserView extends Region {

    private final WebView mWebView;
    private final DragAndDrop mDragAndDrop;

    private BrowserView(Browser browser) {
        mWebView = browser.webView();
        getChildren().add(mWebView);
        mDragAndDrop = new DragAndDrop(this);
    }

    public static BrowserView newInstance(Browser browser) {
        return Fx.call(() -> new BrowserView(browser));
    }

    public DragAndDrop dragAndDrop() {
        return mDragAndDrop;
    }

    @Override
    protected void layoutChildren() {
        layoutInArea(mWebView, 0, 0, getWidth(), getHeight(), 0, HPos.CENTER, VPos.CENTER);
    }

    @Override
    protected double computePrefWidth(double height) {
        return mWebView.prefWidth(height);
    }

    @Override
    protected double computePrefHeight(double width) {
        return mWebView.prefHeight(width);
    }
}
