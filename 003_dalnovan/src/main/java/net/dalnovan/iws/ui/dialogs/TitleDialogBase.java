/*
 * Abstract base for dialogs with a styled title bar. Subclasses supply their body through
 * getContentArea and set the title text, large title and optional image before getContent runs.
 * getContent loads the title FXML and gives the controller the content, title, large title and
 * stage. It then applies the stylesheet and icon chosen by the TitleStyle.
 */
package net.dalnovan.iws.ui.dialogs;

import java.io.IOException;

import javafx.beans.binding.StringBinding;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.image.Image;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import net.dalnovan.iws.application.ApplicationContext;
import net.dalnovan.iws.ui.SystemArgs;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class TitleDialogBase extends ButtonDialogBase {
    private static final Logger LOGGER = LogManager.getLogger(TitleDialogBase.class);

    private final TitleStyle mStyle;
    /**
     * A title can be set as a binding or as a plain string; when both are set, the binding wins in
     * getContent.
     */
    private StringBinding mTitleBinding;
    private String mTitle;
    private StringBinding mLargeTitleText;
    /**
     * When set, replaces the style's default icon; the style's stylesheet still applies.
     */
    private Image mOverrideImage;

    public TitleDialogBase(Stage parent, TitleStyle style) {
        super(parent);
        mStyle = style;
    }

    public abstract Node getContentArea();

    public void textPropertyTitle(StringBinding value) {
        mTitleBinding = value;
    }

    public void textPropertyTitle(String value) {
        mTitle = value;
    }

    /**
     * Passed to the controller even when it was never set, in which case it is null.
     */
    public void textPropertyLargeTitle(StringBinding value) { mLargeTitleText = value; }

    public void setTitleImage(Image image) {
        mOverrideImage = image;
    }

    @Override
    public Node getContent() {
        VBox root = null;

        try {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/layout/dialogs/title_dialog.fxml"));
            root = (VBox) loader.load();
            TitleDialogBaseController controller = (TitleDialogBaseController) loader.getController();
            // The subclass content is built here, so each getContent call creates it again.
            controller.setContent(getContentArea());

            if(mTitleBinding != null) {
                controller.setTitleText(mTitleBinding);
            } else {
                controller.setTitleText(mTitle);
            }
            controller.setLargeTitleText(mLargeTitleText);
            controller.setStage(getStage());

            updateStyle(root, controller);
        } catch (IOException e) {
            // When loading fails, the error is logged and getContent returns null.
            LOGGER.error("Unable to create Alert dialog", e);
        }

        return root;
    }

    private void updateStyle(Region region, TitleDialogBaseController controller) {
        final String styleSheet;
        final String image;
        // Each style selects a stylesheet and an icon path. MAP reuses the alert stylesheet with
        // its own icon, and any other style uses the vendor's alert image from SystemArgs.
        switch (mStyle) {
            case ALERT:
                styleSheet = getClass().getResource("/layout/dialogs/title_dialog_alert.css").toExternalForm();
                image = "/images/dialog_alerts/dalnovan_alert.png";
                break;
            case QUESTION:
                styleSheet = getClass().getResource("/layout/dialogs/title_dialog_question.css").toExternalForm();
                image = "/images/dialog_alerts/question_alert.png";
                break;
            case INFO:
                styleSheet = getClass().getResource("/layout/dialogs/title_dialog_info.css").toExternalForm();
                image = "/images/dialog_alerts/info_alert.png";
                break;
            case MAP:
                styleSheet = getClass().getResource("/layout/dialogs/title_dialog_alert.css").toExternalForm();
                image = "/images/dialog_alerts/map_alert.png";
                break;
            default:
                styleSheet = getClass().getResource("/layout/dialogs/title_dialog_dalnovan.css").toExternalForm();
                image = ApplicationContext.get(SystemArgs.class).getVendor().getAppAlertImage();
                break;
        }

        region.getStylesheets().add(styleSheet);
        // The override image, when present, takes priority over the style's icon path.
        controller.setTitleImage(mOverrideImage != null ? mOverrideImage : new Image(image));
    }
}
