/*
 * Exercises I18N locale switching and string lookup against the strings bundle on the classpath.
 * The single test registers the supported locales and reads a title from strings.properties. It
 * switches to Brazilian Portuguese through the language label, tries an unsupported locale, then
 * restores a Turkish locale from saved preferences through RuntimeManagerImpl. restore puts I18N
 * and the JVM default back afterwards, because setLocale also changes Locale.getDefault.
 */
package net.dalnovan.iws.application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.InputStream;
import java.nio.file.Path;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Properties;

import javafx.beans.binding.StringBinding;

import net.dalnovan.iws.application.properties.PropertiesFactory;
import net.dalnovan.iws.ui.RuntimeManagerImpl;
import net.dalnovan.iws.ui.SystemArgs;
import net.dalnovan.iws.ui.prefrences.Preferences;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The language choice (menu and start-up preference) and string lookups in the shipped bundle. */
class LanguageTest {

    private static final Locale US = new Locale("en", "US");
    private static final Locale BRAZIL = new Locale("pt", "BR");
    private static final Locale TURKEY = new Locale("tr", "TR");

    @TempDir
    Path mDir;

    private final Locale mJvmDefault = Locale.getDefault();

    @AfterEach
    void restore() {
        I18N.setLocale(US);
        Locale.setDefault(mJvmDefault);
    }

    @Test
    void languageMenuAndSavedPreferenceSwitchTheLocaleAndTextsStillResolve() throws Exception {
        // Locales are added only when none are registered yet, because I18N is reached statically
        // and another test may already have added them.
        if (I18N.getSupportedLocales().isEmpty()) {
            I18N.addLocale(US, BRAZIL, TURKEY); // as Application.initializeLocale
        }
        I18N.setLocale(US);
        Properties shipped = new Properties();
        try (InputStream in = getClass().getResourceAsStream("/strings.properties")) {
            shipped.load(in);
        }
        StringBinding menuTitle = I18N.createStringBinding("menu_item_languages");
        // The binding's first value must equal the entry read straight from strings.properties.
        assertEquals(shipped.getProperty("menu_item_languages"), menuTitle.get());

        // Configuration > Languages: an item per supported language, labelled in the current language
        String portuguese = I18N.getLanguage(BRAZIL);
        // getLanguage gives the label an item shows, and getLocale maps that label back to a
        // locale, so setting it lands on pt_BR.
        I18N.setLocale(I18N.getLocale(portuguese));
        assertEquals(BRAZIL, I18N.getLocale());
        assertEquals(BRAZIL, Locale.getDefault());
        assertEquals("Idiomas", menuTitle.get()); // from strings_pt_BR.properties

        // an unsupported locale is ignored
        I18N.setLocale(Locale.FRANCE);
        assertEquals(BRAZIL, I18N.getLocale());

        // next start: the locale saved at exit (application.ui) is read back
        Preferences prefs = new Preferences(PropertiesFactory.create(mDir.toString()));
        prefs.setPreference("application.ui", "localization.lang", "tr");
        prefs.setPreference("application.ui", "localization.country", "TR");
        ApplicationContext.put(Preferences.class, prefs);
        // RuntimeManagerImpl built without arguments takes its locale from the Preferences placed
        // in ApplicationContext, which hold tr and TR here.
        I18N.setLocale(new RuntimeManagerImpl(SystemArgs.parseSystemArguments(new String[0])).getLocale());
        assertEquals(TURKEY, I18N.getLocale());

        // Unknown keys are not defaulted: get throws MissingResourceException.
        assertThrows(MissingResourceException.class, () -> I18N.get("no_such_key"));
    }
}
