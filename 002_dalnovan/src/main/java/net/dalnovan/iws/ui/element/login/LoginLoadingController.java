/*
 * Loads the loading layout and binds its single label to the localized loading message. create
 * returns the root and the controller together.
 */
package net.dalnovan.iws.ui.element.login;

import java.io.IOException;

import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.control.Label;

import net.dalnovan.iws.ui.LocaleManager;
import net.dalnovan.iws.ui.element.Pair2;

/**
 * Loading view shown in the login window while the login web page loads or the login completes.
 */
public class LoginLoadingController {

    @FXML
    private Label loadingLabel;

    public static Pair2<Parent, LoginLoadingController> create() throws IOException {
        final FXMLLoader loader = new FXMLLoader(
                LoginLoadingController.class.getResource("/layout/login/login_loading.fxml"));
        // load runs before getController, since FXMLLoader sets the controller only while loading.
        return new Pair2<>(loader.load(), loader.getController());
    }

    @FXML
    private void initialize() {
        // Bound rather than set, so the label follows whatever value the LocaleManager binding
        // reports.
        loadingLabel.textProperty().bind(LocaleManager.bindMessage("label_login_loading"));
    }
}
