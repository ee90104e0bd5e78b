/*
 * Builds an EdgeContext without logging in, using a RuntimeManagerImpl with a fixed version. It
 * registers that context and the args in ApplicationContext, sets a map version and switches to
 * Brazilian Portuguese before opening the About dialog. The labels must show the Portuguese
 * captions with each version. The licence area must hold the US English licence, the fallback the
 * test expects. Teardown restores the US locale and shuts the context down, because I18N's locale
 * is global and would leak into later tests.
 */
package net.dalnovan.iws.ui.dialogs.about;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

import javafx.scene.Parent;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;

import net.dalnovan.iws.application.ApplicationContext;
import net.dalnovan.iws.application.I18N;
import net.dalnovan.iws.application.ResourceLoader;
import net.dalnovan.iws.application.properties.PropertiesFactory;
import net.dalnovan.iws.ui.ActivityLoggerImpl;
import net.dalnovan.iws.ui.RuntimeManagerImpl;
import net.dalnovan.iws.ui.SystemArgs;
import net.dalnovan.iws.ui.components.map.MapVersion;
import net.dalnovan.iws.ui.prefrences.Preferences;
import net.dalnovan.iws_desktop_context.context.EdgeContext;
import net.dalnovan.iws_desktop_context.context.RuntimeManager;
import net.dalnovan.iws_desktop_context.context.impl.EdgeContextBuilder;
import net.dalnovan.testsupport.Fx;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Help > About shows the program, server and map versions and the licence text of the language. */
class AboutVersionsTest {

    private static final Locale US = new Locale("en", "US");

    @TempDir
    Path mDir;

    /**
     * Held as a field so the AfterEach can shut it down after the test, pass or fail.
     */
    private EdgeContext mContext;

    @AfterEach
    void restore() {
        I18N.setLocale(US);
        mContext.shutdown();
    }

    @Test
    void aboutShowsTheVersionsAndFallsBackToTheUsLicence() throws Exception {
        Fx.start();
        // The supported locales are added only when none are registered yet, so later tests in the
        // same JVM do not add them twice.
        if (I18N.getSupportedLocales().isEmpty()) {
            I18N.addLocale(US, new Locale("pt", "BR"), new Locale("tr", "TR")); // as Application.initializeLocale
        }
        SystemArgs args = SystemArgs.parseSystemArguments(new String[] {"-runtimedir", mDir.toString()});
        Preferences prefs = new Preferences(PropertiesFactory.create(mDir.resolve(".properties").toString()));
        // The anonymous subclass fixes the version, so the label check does not depend on the jar
        // it runs from.
        RuntimeManager runtime = new RuntimeManagerImpl(args) {
            @Override
            public String getVersion() {
                return "1.0.0.0"; // Implementation-Version of the edge jar
            }
        };
        mContext = new EdgeContextBuilder().setActivityLogger(new ActivityLoggerImpl()).setPreferenceManager(prefs)
                .setRuntimeManager(runtime).create();
        ApplicationContext.put(SystemArgs.class, args);
        ApplicationContext.put(RuntimeManager.class, runtime);
        ApplicationContext.put(EdgeContext.class, mContext);
        MapVersion.setVersion("4.2");
        I18N.setLocale(new Locale("pt", "BR")); // no Portuguese licence ships

        // The dialog is built through Fx.call, and its scene root is then searched by fx:id.
        Parent about = Fx.call(() -> new AboutDialog(null).getScene());

        assertEquals("Vers\u00e3o do software 1.0.0.0", ((Label) about.lookup("#appVersion")).getText());
        // With no server connection the version part is empty, leaving the caption with its
        // trailing space.
        assertEquals("Vers\u00e3o do servidor ", ((Label) about.lookup("#serverVersion")).getText()); // not logged in
        assertEquals("Vers\u00e3o do mapa 4.2", ((Label) about.lookup("#mapVersion")).getText());
        String usLicence = Files.readString(Path.of(ResourceLoader.getInstallPath(), "license", "license_en_US.txt"));
        // The expected text comes from the install path's license folder; strip on both sides
        // ignores differences in surrounding whitespace.
        assertEquals(usLicence.strip(), ((TextArea) about.lookup("#licenseTextArea")).getText().strip());
    }
}
