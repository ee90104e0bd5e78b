/*
 * Callback that receives a prepared JavaFX Node through onPrepared.
 */
package net.dalnovan.iws.ui.element.map;

import javafx.scene.Node;

public interface NodeReadyListener
{
    void onPrepared(Node node);
}
