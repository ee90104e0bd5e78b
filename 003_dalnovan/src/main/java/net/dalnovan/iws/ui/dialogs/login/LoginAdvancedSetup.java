package net.dalnovan.iws.ui.dialogs.login;

import java.util.Locale;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;

import net.dalnovan.iws.application.I18N;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * @brief This class is responsible for controlling the options in the LoginAdvancedSetup
 * pane.
 *
 */
public class LoginAdvancedSetup
{
    private Logger LOGGER = LogManager.getLogger(LoginAdvancedSetup.class);

    /** The overlay listener that alerts the login dialog that it needs to remove an overlay */
    private OverlayListener mOverlayListener;
    /** The observable list of possible locales */
    private ObservableList<Locale> localeList = FXCollections.observableArrayList(I18N.getSupportedLocales());

    @FXML
    private Label advancedSetupLabel;
    @FXML
    private Button cancelButton;
    @FXML
    private Button saveButton;
    @FXML
    private ChoiceBox<Locale> langChoice;

    @FXML
    public void initialize()
    {
        // bind natural language specific labels to their corresponding resource bundles
        advancedSetupLabel.textProperty().bind(I18N.createStringBinding("dialog_login_lbl_advanced_setup"));
        cancelButton.textProperty().bind(I18N.createStringBinding("button_cancel_label"));
        saveButton.textProperty().bind(I18N.createStringBinding("button_save_label"));

        cancelButton.setOnAction(new EventHandler<ActionEvent>() {

            @Override
            public void handle(ActionEvent event)
            {
                LOGGER.debug("canceling out of advanced setup");
                // The listener is optional. Without one, Cancel only logs.
                if (mOverlayListener != null)
                {
                    mOverlayListener.onRemoveOverlay();
                }
            }

        });

        // bind natural language selection to ChoiceBox
        langChoice.setItems(localeList);
        // The current locale is selected before the listener below is added, so this initial
        // selection does not call setLocale.
        langChoice.getSelectionModel().select(I18N.getLocale());
        // Each change of selection switches the application locale at once. The choice is not
        // deferred to Save.
        langChoice.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<Locale>() {

            @Override
            public void changed(
                ObservableValue<? extends Locale> observable,
                Locale oldValue,
                Locale newValue)
            {
                LOGGER.debug("Changing locale to " + newValue.toString());
                I18N.setLocale(newValue);
            }

        });
    }

    /**
     * @brief Setter for listening to changes in the overlay associated with the LoginDialog.
     *
     * @param[in]  listener OverlayListener
     */
    public void setOverlayListener(final OverlayListener listener)
    {
        mOverlayListener = listener;
    }
}
