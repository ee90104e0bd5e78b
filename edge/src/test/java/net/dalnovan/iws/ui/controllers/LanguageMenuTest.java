/*
 * Shows the main menu bar in a real Stage after a StandInLogin and checks that choosing a language
 * item relabels the drawn menu titles at once. choose fires the item under Configuration >
 * Languages whose text matches I18N.getLanguage for a locale. languages finds that submenu by
 * position, and shownTitles reads the .menu-button nodes of the shown scene. The finally block
 * restores the I18N locale and the JVM default, which the switch changes.
 */
package net.dalnovan.iws.ui.controllers;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;
import java.util.Locale;

import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.control.Labeled;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.stage.Stage;

import net.dalnovan.iws.application.ApplicationContext;
import net.dalnovan.iws.application.I18N;
import net.dalnovan.iws.ui.RuntimeManagerImpl;
import net.dalnovan.iws.ui.SystemArgs;
import net.dalnovan.iws_desktop_context.context.RuntimeManager;
import net.dalnovan.testsupport.Fx;
import net.dalnovan.testsupport.StandInLogin;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Configuration > Languages switches the shown menu bar to Portuguese and back to English at
 * once, without a restart.
 */
class LanguageMenuTest {

    private static final Locale US = new Locale("en", "US");
    private static final Locale BRAZIL = new Locale("pt", "BR");

    @TempDir
    Path mRuntimeDir;

    @Test
    void languagesMenuSwitchesTheShownTextsToPortugueseAndBack() throws Exception {
        Fx.start();
        // Saved before any switch, so the finally block can restore the JVM-wide default.
        Locale jvmDefault = Locale.getDefault();
        try (StandInLogin login = StandInLogin.as("alice", "alice123", mRuntimeDir)) {
            SystemArgs args = SystemArgs.parseSystemArguments(new String[] {"-runtimedir", mRuntimeDir.toString()});
            ApplicationContext.put(SystemArgs.class, args);
            ApplicationContext.put(RuntimeManager.class, new RuntimeManagerImpl(args));
            // The locales are registered before setLocale and before the menu is loaded.
            // LanguageTest shows that setLocale ignores a locale that is not registered.
            I18N.addLocale(US, BRAZIL, new Locale("tr", "TR")); // as Application.initializeLocale
            I18N.setLocale(US);
            // the main window's menu bar, shown, as ws_main.fxml includes it after login
            Stage stage = Fx.call(() -> {
                Stage shown = new Stage();
                shown.setScene(new Scene(FXMLLoader.load(getClass().getResource("/layout/classic/view/menu_main.fxml"))));
                shown.show();
                return shown;
            });
            // The FXML root is the MenuBar itself, so the scene root can be cast to it.
            MenuBar menus = (MenuBar) stage.getScene().getRoot();
            assertEquals(List.of("Action", "Configuration", "Help"), shownTitles(stage));

            choose(menus, I18N.getLanguage(BRAZIL));
            // The Portuguese titles are written with Unicode escapes for the accented letters.
            assertEquals(List.of("A\u00e7\u00e3o", "Configura\u00e7\u00e3o", "Ajuda"), shownTitles(stage));
            assertEquals("Idiomas", Fx.call(() -> languages(menus).getText()));

            choose(menus, I18N.getLanguage(US));
            assertEquals(List.of("Action", "Configuration", "Help"), shownTitles(stage));
            assertEquals("Languages", Fx.call(() -> languages(menus).getText()));
            Fx.call(() -> {
                stage.hide();
                return null;
            });
        } finally {
            I18N.setLocale(US);
            Locale.setDefault(jvmDefault);
        }
    }

    /** Clicks the Languages item with this label, as a user does. */
    private static void choose(MenuBar menus, String language) throws Exception {
        Fx.call(() -> {
            // orElseThrow makes a missing label fail the test with NoSuchElementException instead
            // of silently doing nothing.
            languages(menus).getItems().stream().filter(i -> language.equals(i.getText())).findFirst().orElseThrow().fire();
            return null;
        });
    }

    /** Configuration > Languages: the menu's first item, as MenuMainController adds it. */
    private static Menu languages(MenuBar menus) {
        // Relies on Configuration being the second menu and Languages being its first item.
        // Reordering the FXML breaks this cast or picks the wrong item.
        return (Menu) menus.getMenus().get(1).getItems().get(0);
    }

    /** The menu bar's titles as drawn in the window. */
    private static List<String> shownTitles(Stage stage) throws Exception {
        // Reads the drawn menu-button labels rather than the Menu objects' text, so the check sees
        // what is on screen. This needs the stage to be shown.
        return Fx.call(() -> stage.getScene().getRoot().lookupAll(".menu-button").stream()
                .map(n -> ((Labeled) n).getText()).toList());
    }
}
