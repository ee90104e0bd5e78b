/*
 * Pairs an object loaded by an FXMLLoader with that loader; getParent hands it back cast unchecked
 * to whatever type the caller expects.
 */
package net.dalnovan.iws.application;

import javafx.fxml.FXMLLoader;

public class ElementHolder {
    private final Object mParent;
    private final FXMLLoader mLoader;

    public <T> ElementHolder(T parent, FXMLLoader loader) {
        mParent = parent;
        mLoader = loader;
    }

    public <T> T getParent() {
        return (T) mParent;
    }

    public FXMLLoader getLoader() {
        return mLoader;
    }
}
