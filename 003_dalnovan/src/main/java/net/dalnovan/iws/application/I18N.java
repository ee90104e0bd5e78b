/*
 * Keeps the application's current locale in a JavaFX property limited to a registered list of
 * supported locales, and resolves message strings from the "strings" resource bundle for that
 * locale. String bindings created here depend on the locale property, so bound UI text recomputes
 * when setLocale switches language. Languages appear as display names such as "English (United
 * States)", and getLocale(String) maps such a name back to its locale. Each locale change also
 * becomes the JVM default locale.
 */
package net.dalnovan.iws.application;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.Callable;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.StringBinding;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class I18N {
    private static final Logger LOGGER = LogManager.getLogger(I18N.class);

    // must be initialized before the locale property, which reads it for the default locale
    private static final List<Locale> mSupportedLocales = new ArrayList<>();
    /**
     * At class initialization the supported list is still empty, so the starting locale is en_US
     * until setLocale is called with a registered locale.
     */
    private static final ObjectProperty<Locale> mLocaleProperty = new SimpleObjectProperty<>(getDefaultLocale());

    static {
        // Mirrors each property change into the JVM default locale.
        localeProperty().addListener((observable, oldValue, newValue) -> Locale.setDefault(newValue));
    }

    private I18N() {
    }

    public static List<Locale> getSupportedLocales() {
        return mSupportedLocales;
    }

    public static List<String> getSupportedLanguages() {
        List<String> languages = new ArrayList<>();
        for (Locale locale : getSupportedLocales()) {
            languages.add(getLanguage(locale));
        }

        return languages;
    }

    /**
     * Appends without checking for duplicates; the list order is the order in which languages are
     * reported.
     */
    public static void addLocale(Locale... locale) {
        mSupportedLocales.addAll(Arrays.asList(locale));
    }

    public static String getLanguage() {
        Locale locale = getLocale();
        return getLanguage(locale);
    }

    public static String getLanguage(Locale locale) {
        String language = "";

        if (locale != null) {
            language =
                    locale.getDisplayLanguage()
                            + " ("
                            + locale.getDisplayCountry()
                            + ")";
        }

        return language;
    }

    public static Locale getDefaultLocale() {
        Locale sysDefault = Locale.getDefault();
        // Falls back to en_US when the system locale is not registered.
        return getSupportedLocales().contains(sysDefault) ? sysDefault : new Locale("en", "US");
    }

    public static Locale getLocale() {
        return localeProperty().get();
    }

    public static void setLocale(Locale locale) {
        // A null or unregistered locale is only logged, and the current locale stays unchanged.
        if (locale != null && mSupportedLocales.contains(locale)) {
            localeProperty().set(locale);
            Locale.setDefault(locale);
        } else {
            LOGGER.warn("Locale is not supported: " + locale);
        }
    }

    public static Locale getLocale(String languageString) {
        Locale targetLocale = I18N.getLocale();
        // Builds the display-name-to-locale map on every call. A name that matches no supported
        // locale yields null, while a null name keeps the current locale.
        if (languageString != null) {
            Map<String, Locale> supportedLanguagesToLocales = new HashMap<>();
            for (Locale locale : getSupportedLocales()) {
                supportedLanguagesToLocales.put(I18N.getLanguage(locale), locale);
            }

            targetLocale = supportedLanguagesToLocales.get(languageString);
        } else {
            LOGGER.error("Language string is null");
        }
        return targetLocale;
    }

    public static StringBinding createStringBinding(String key, Object... args) {
        return Bindings.createStringBinding(() -> I18N.get(key, args), localeProperty());
    }

    public static StringBinding createStringBinding(Callable<String> func) {
        return Bindings.createStringBinding(func, localeProperty());
    }

    /**
     * Loads the bundle for the current locale on every call and fills {0}-style placeholders with
     * args; a missing key throws MissingResourceException.
     */
    public static String get(String key, Object... args) {
        ResourceBundle bundle = ResourceBundle.getBundle("strings", getLocale());
        return MessageFormat.format(bundle.getString(key), args);
    }

    private static ObjectProperty<Locale> localeProperty() {
        return mLocaleProperty;
    }

    public static ReadOnlyObjectProperty<Locale> getLocaleProperty() {
        return mLocaleProperty;
    }
}
