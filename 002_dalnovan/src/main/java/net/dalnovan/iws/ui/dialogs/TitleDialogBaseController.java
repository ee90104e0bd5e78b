/*
 * Controls a dialog frame that holds an image, an optional small title, an optional large title
 * and a content area. It also keeps the owning stage's minimum width large enough for the header.
 * Both title labels start hidden and take no layout space until a setter gets non-null text. A
 * layout-bounds change on the image or either label runs calculateWidth, which raises a stored
 * width. updateMinStageWidth pushes that width to the stage once setStage has supplied one, so a
 * width computed before setStage is kept and applied when the stage arrives.
 */
package net.dalnovan.iws.ui.dialogs;

import javafx.beans.binding.StringBinding;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.geometry.Bounds;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import org.apache.logging.log4j.LogManager;

public class TitleDialogBaseController {

    @FXML
    private VBox titleContentAnchorPane;

    @FXML
    private Label titleDialogTitleLabel;

    @FXML
    private Label titleDialogLargeTitleLabel;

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
        // Each label is made unmanaged as well as invisible so an unused title leaves no gap in
        // the header; the title setters below undo both together.
        titleDialogTitleLabel.setManaged(false);
        titleDialogTitleLabel.setVisible(false);

        titleDialogLargeTitleLabel.setManaged(false);
        titleDialogLargeTitleLabel.setVisible(false);

        // Any size change of the image or either label triggers a recalculation, for example when
        // new title text makes a label wider.
        titleDialogImage.layoutBoundsProperty().addListener(this::calculateWidth);
        titleDialogTitleLabel.layoutBoundsProperty().addListener(this::calculateWidth);
        titleDialogLargeTitleLabel.layoutBoundsProperty().addListener(this::calculateWidth);
    }

    void setTitleImage(Image image) {
        titleDialogImage.setImage(image);
    }

    /**
     * Content is appended and set to grow vertically so it fills the space under the header; null
     * is logged and otherwise ignored.
     */
    void setContent(Node content) {
        if (content != null) {
            VBox.setVgrow(content, Priority.ALWAYS);
            titleContentAnchorPane.getChildren().add(content);
        } else {
            LogManager.getLogger(TitleDialogBaseController.class).warn("Tried to set null content on titled dialog");
        }
    }

    /**
     * A null binding leaves the label hidden and unmanaged, just as the String overload does for
     * null text.
     */
    void setTitleText(StringBinding text) {
        if (text != null) {
            titleDialogTitleLabel.setManaged(true);
            titleDialogTitleLabel.setVisible(true);
            titleDialogTitleLabel.textProperty().bind(text);
        }
    }

    void setTitleText(String text) {
        if (text != null) {
            titleDialogTitleLabel.setManaged(true);
            titleDialogTitleLabel.setVisible(true);
            titleDialogTitleLabel.setText(text);
        }
    }

    void setLargeTitleText(StringBinding text) {
        if (text != null) {
            titleDialogLargeTitleLabel.setManaged(true);
            titleDialogLargeTitleLabel.setVisible(true);
            titleDialogLargeTitleLabel.textProperty().bind(text);
        }
    }

    /**
     * Applies the width already accumulated, because calculateWidth may have run before any stage
     * existed and then only stored its result.
     */
    void setStage(Stage stage) {
        mStage = stage;
        updateMinStageWidth();
    }

    /**
     * Sums the image width, the wider of the two labels and 3.3 times the stack pane's left plus
     * right padding. For example, an image 48 wide, labels 200 and 150 wide and padding of 10 on
     * each side give 48 + 200 + 66 = 314.
     */
    private void calculateWidth(ObservableValue observableValue, Bounds oldBounds, Bounds newBounds) {
        double requiredWidth = titleDialogImage.getLayoutBounds().getWidth() +
                Math.max(titleDialogTitleLabel.getLayoutBounds().getWidth(),
                        titleDialogLargeTitleLabel.getLayoutBounds().getWidth()) +
                ((titleDialogTitleStackPane.getPadding().getLeft() + titleDialogTitleStackPane.getPadding().getRight()) * 3.3);

        // The stored width only grows, so the stage minimum never shrinks when a label gets
        // narrower; equal or smaller results are ignored.
        if (mCalculatedWidth < requiredWidth) {
            mCalculatedWidth = requiredWidth;
            updateMinStageWidth();
        }
    }

    private void updateMinStageWidth() {
        if (mStage != null) {
            mStage.setMinWidth(mCalculatedWidth);
        }
    }
}
