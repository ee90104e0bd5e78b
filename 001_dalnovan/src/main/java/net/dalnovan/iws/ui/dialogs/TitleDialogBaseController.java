/*
 * Fills the title header and keeps the stage's minimum width wide enough for it. The subtitle
 * label starts detached and comes back only when a subtitle is given. Layout-bound listeners on
 * the image, title and subtitle recompute the needed width, and that width only ever grows.
 */
package net.dalnovan.iws.ui.dialogs;

import javafx.beans.binding.StringBinding;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TitleDialogBaseController {
  private Logger LOGGER = LogManager.getLogger(TitleDialogBaseController.class);
  @FXML
  private VBox titleContentAnchorPane;
  @FXML
  private Label titleDialogTitleLabel;
  @FXML
  private Label titleDialogSubTitleLabel;
  @FXML
  private VBox titleStringVBox;
  @FXML
  private ImageView titleDialogImage;
  @FXML
  private StackPane titleDialogTitleStackPane;
  private Stage mStage;
  private double mCalculatedWidth;

  @FXML
  private void initialize() {
    // The subtitle label is detached until setSubTitleText gets a value. Its bounds listener stays
    // attached all the same.
    titleStringVBox.getChildren().remove(titleDialogSubTitleLabel);
    titleDialogImage.layoutBoundsProperty().addListener((observable, oldValue, newValue) -> calculateWidth());
    titleDialogTitleLabel.layoutBoundsProperty().addListener((observable, oldValue, newValue) -> calculateWidth());
    titleDialogSubTitleLabel.layoutBoundsProperty().addListener((observable, oldValue, newValue) -> calculateWidth());
  }

  void setContent(Node node) {
    if (node != null) {
      VBox.setVgrow(node, Priority.ALWAYS);
      titleContentAnchorPane.getChildren().add(node);
    } else {
      LOGGER.warn("Tried to set null content on titled dialog");
    }
  }

  void setTitleText(StringBinding value) {
    if (value != null) {
      titleDialogTitleLabel.textProperty().bind(value);
    }
  }

  void setSubTitleText(StringBinding value) {
    if (value != null) {
      // JavaFX rejects adding the same node twice to one parent, hence the contains check.
      if (!titleStringVBox.getChildren().contains(titleDialogSubTitleLabel)) {
        titleStringVBox.getChildren().add(titleDialogSubTitleLabel);
      }
      titleDialogSubTitleLabel.textProperty().bind(value);
    }
  }

  /**
   * Width changes may come before the stage is known. This pushes the value gathered so far.
   */
  void setStage(Stage stage) {
    mStage = stage;
    updateMinStageWidth();
  }

  /**
   * Example: an image 48 wide, a title of 200, a subtitle of 150, and padding of 10 left and 10
   * right give 48 + 200 + 20 × 3.3 = 314. The value is kept only if it is larger than before.
   */
  private void calculateWidth() {
    double imageWidth = titleDialogImage.getLayoutBounds().getWidth();
    double titleWidth = titleDialogTitleLabel.getLayoutBounds().getWidth();
    double subTitleWidth = titleDialogSubTitleLabel.getLayoutBounds().getWidth();
    double useTitleWidth =  titleWidth > subTitleWidth ? titleWidth : subTitleWidth;
    double paddingWidth = (titleDialogTitleStackPane.getPadding().getLeft() + titleDialogTitleStackPane.getPadding().getRight()) * 3.3;
    double total = imageWidth + useTitleWidth + paddingWidth;

    if(mCalculatedWidth < total) {
      mCalculatedWidth = total;
      updateMinStageWidth();
    }
  }

  /**
   * With no stage yet, the value waits until setStage.
   */
  private void updateMinStageWidth() {
    if(mStage != null ) {
      mStage.setMinWidth(mCalculatedWidth);
    }
  }
}
