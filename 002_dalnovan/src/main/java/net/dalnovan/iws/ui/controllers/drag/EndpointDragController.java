/*
 * Fills a drag-preview view with an endpoint's text and, when one loads, a 32-pixel-high icon.
 */
package net.dalnovan.iws.ui.controllers.drag;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;

import net.dalnovan.iws.ui.ImageLoader;

public class EndpointDragController {

  @FXML
  private Label label;

  @FXML
  private HBox iconHbox;

  @FXML
  private HBox iconHbox2;

  @FXML
  public void initialize() {
  }

  private ImageView createImageView(Image icon, double size) {
    ImageView imageView = new ImageView(icon);
    imageView.setFitHeight(size);
    imageView.setPreserveRatio(true);
    return imageView;
  }

  public void setEndpoint(String content, String iconPath) {
    // A null content shows the fixed text "No Content" and skips the icon entirely, even when
    // iconPath is given.
    if (content == null) {
      label.setText("No Content");
      return;
    }

    label.setText(content);

    // Each call appends another icon to iconHbox rather than replacing an earlier one. A null
    // result from ImageLoader leaves the box unchanged.
    Image icon = ImageLoader.loadIcon(iconPath);
    if (icon != null) {
      ImageView icon1View = createImageView(icon, 32);
      iconHbox.getChildren().add(icon1View);
    }
  }
}
