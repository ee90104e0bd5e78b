/*
 * Measures one navigation row's height by laying out an offscreen item view in its own scene,
 * which gives the tree a fixed cell size. Call setFontScale before getCellHeight so the height
 * reflects the new scale.
 */
package net.dalnovan.iws.ui.controllers.tree.selector;

import javafx.scene.Group;
import javafx.scene.Scene;
import javafx.scene.layout.HBox;

import net.dalnovan.iws.ui.controllers.tree.items.NavigationItemController;
import net.dalnovan.iws.ui.element.Pair2;

final class CellSizer {
  private Group root;
  private Pair2<HBox, NavigationItemController> itemView;
  private Scene scene;

  CellSizer() {
    try {
      this.root = new Group();

      itemView = NavigationItemController.create();
      itemView.getSecond().setLabel("temp");

      root.getChildren().add(itemView.getFirst());
      this.scene = new Scene(root);
    } catch (Exception e) {
      TreeController.logger.error("Failed to create item for layout size", e);
    }
  }

  public final void setFontScale(double scale) {
    itemView.getSecond().setFontScale(scale);
  }

  public final double getCellHeight() {
    root.applyCss();
    root.layout();
    // Adds 8 pixels of padding, so a 20-pixel view gives a 28-pixel cell.
    return itemView.getFirst().getHeight() + 8d;
  }
}
