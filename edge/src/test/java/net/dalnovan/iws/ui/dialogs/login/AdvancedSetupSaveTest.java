/*
 * Builds a context whose preferences live under a temporary folder and loads the advanced-setup
 * overlay from FXML as the login dialog does. Then, through Fx.call, it fills in VPN credentials
 * and a language and presses Save. It checks that Save closed the overlay through its listener,
 * switched the global locale and set the VPN mode on the LoginCredentials object it was given. It
 * also checks that saving those credentials and flushing the preferences writes them to
 * vpn.properties. The AfterEach resets the locale to US and shuts the context down.
 */
package net.dalnovan.iws.ui.dialogs.login;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.TextField;

import net.dalnovan.iws.application.ApplicationContext;
import net.dalnovan.iws.application.I18N;
import net.dalnovan.iws.application.properties.PropertiesFactory;
import net.dalnovan.iws.ui.ActivityLoggerImpl;
import net.dalnovan.iws.ui.RuntimeManagerImpl;
import net.dalnovan.iws.ui.SystemArgs;
import net.dalnovan.iws.ui.prefrences.Preferences;
import net.dalnovan.iws_desktop_context.context.EdgeContext;
import net.dalnovan.iws_desktop_context.context.LoginCredentials;
import net.dalnovan.iws_desktop_context.context.RuntimeManager;
import net.dalnovan.iws_desktop_context.context.impl.EdgeContextBuilder;
import net.dalnovan.testsupport.Fx;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The login dialog's advanced setup takes VPN credentials and a language; Save applies both. */
class AdvancedSetupSaveTest {

    private static final Locale US = new Locale("en", "US");
    private static final Locale BRAZIL = new Locale("pt", "BR");

    @TempDir
    Path mDir;

    /**
     * Kept as a field so the AfterEach can shut it down.
     */
    private EdgeContext mContext;

    @AfterEach
    void restore() {
        I18N.setLocale(US);
        mContext.shutdown();
    }

    @Test
    void saveTakesTheVpnCredentialsAndSwitchesTheLanguage() throws Exception {
        Fx.start();
        // Locales are registered only if none are yet, since I18N keeps them across tests.
        if (I18N.getSupportedLocales().isEmpty()) {
            I18N.addLocale(US, BRAZIL, new Locale("tr", "TR")); // as Application.initializeLocale
        }
        // Starting from US makes the switch to Brazil a real change.
        I18N.setLocale(US);
        SystemArgs args = SystemArgs.parseSystemArguments(new String[] {"-runtimedir", mDir.toString()});
        Preferences prefs = new Preferences(PropertiesFactory.create(mDir.resolve(".properties").toString()));
        RuntimeManager runtime = new RuntimeManagerImpl(args);
        mContext = new EdgeContextBuilder().setActivityLogger(new ActivityLoggerImpl()).setPreferenceManager(prefs)
                .setRuntimeManager(runtime).create();
        ApplicationContext.put(SystemArgs.class, args);
        ApplicationContext.put(RuntimeManager.class, runtime);
        LoginCredentials credentials = mContext.getLoginCredentials();
        // Set by the overlay listener; it is an AtomicBoolean because the lambda can only capture
        // an effectively final reference.
        AtomicBoolean closed = new AtomicBoolean();

        // as LoginDialogController opens the overlay, then the user fills it in and presses Save
        LoginAdvancedSetupController controller = Fx.call(() -> {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/layout/dialogs/login/login_advanced_setup.fxml"));
            Parent overlay = loader.load();
            LoginAdvancedSetupController c = loader.getController();
            // The controller edits the credentials object the context handed out, and the VPN mode
            // is checked later on this same instance.
            c.setLoginCredentials(credentials);
            c.setOverlayListener(() -> closed.set(true));
            ((CheckBox) overlay.lookup("#vpnWithCredentialsCheckBox")).fire();
            ((TextField) overlay.lookup("#vpnUsernameTextField")).setText("vpnuser");
            ((TextField) overlay.lookup("#vpnPasswordField")).setText("vpnsecret");
            @SuppressWarnings("unchecked")
            ChoiceBox<String> languages = (ChoiceBox<String>) overlay.lookup("#languageChoiceBox");
            // The choice box holds display names, so the selection is made with I18N.getLanguage
            // for BRAZIL rather than the Locale.
            languages.getSelectionModel().select(I18N.getLanguage(BRAZIL));
            ((Button) overlay.lookup("#saveButton")).fire();
            // Returned out of Fx.call so the controller's state can be checked on the test thread.
            return c;
        });

        // Save must call the overlay listener, mark the settings saved and apply the chosen
        // language at once.
        assertTrue(closed.get());
        assertTrue(controller.isSettingsSaved());
        assertEquals(BRAZIL, I18N.getLocale());
        // Ticking the checkbox with a username and password filled in selects the mode that logs
        // in with credentials.
        assertEquals(LoginCredentials.Vpn.AUTO_LOGIN_WITH_CREDS, credentials.getVpn());
        // the login dialog adopts them and saves them with its next login
        mContext.saveLoginCredentials(controller.getLoginCredentials());
        // Flushed so the file is on disk before it is read back.
        prefs.flush();
        Properties vpn = new Properties();
        // The path given to PropertiesFactory is a directory, and the vpn values land in
        // vpn.properties inside it.
        try (Reader in = Files.newBufferedReader(mDir.resolve(".properties").resolve("vpn.properties"))) {
            vpn.load(in);
        }
        assertEquals("vpnuser", vpn.getProperty("vpnuser"));
        assertEquals("vpnsecret", vpn.getProperty("vpnpassword"));
        // The mode is stored by its enum constant name under btnSelected.
        assertEquals("AUTO_LOGIN_WITH_CREDS", vpn.getProperty("btnSelected"));
    }
}
