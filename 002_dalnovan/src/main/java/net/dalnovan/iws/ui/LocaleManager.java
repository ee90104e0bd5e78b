/*
 * Holds the UI locale as an observable property and builds localized strings from the "strings"
 * resource bundle. Bindings created by bindMessage listen to that property, so changing the locale
 * re-formats every bound label.
 */
package net.dalnovan.iws.ui;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.StringBinding;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class LocaleManager {

    private static final Logger logger = LogManager.getLogger(LocaleManager.class);

    /**
     * Listener keeps the JVM default locale in step with this property.
     */
    private static final ObjectProperty<Locale> localeProperty;

    /**
     * Declared before the static block, so the list exists when detectLocale runs during class
     * initialisation; a locale absent from it falls back to en_US.
     */
    private static final List<Locale> supportedLocales = new ArrayList<>();

    static {
        localeProperty = new SimpleObjectProperty<>(detectLocale());
        localeProperty.addListener((obs, oldLoc, newLoc) -> Locale.setDefault(newLoc));
    }

    private LocaleManager() {  }

    public static Locale detectLocale() {
        final Locale currentLocale = Locale.getDefault();
        if (supportedLocales.contains(currentLocale)) {
            return currentLocale;
        }
        return new Locale("en", "US");
    }

    public static Locale getLocale() {
        return localeProperty.get();
    }

    public static void setLocale(Locale locale) {
        localeProperty.set(locale);
        // Set explicitly too because the listener does not fire when the new value equals the
        // current one.
        Locale.setDefault(locale);
    }

    public static StringBinding bindMessage(String key, Object... args) {
        return Bindings.createStringBinding(
                () -> formatMessage(key, args),
                localeProperty
        );
    }

    /**
     * Unlike the varargs overload, which captures its arguments once, the supplier is queried on
     * every recomputation.
     */
    public static StringBinding bindMessage(String key, ValuesSupplier arg) {
        return Bindings.createStringBinding(
                () -> formatMessage(key, arg.getValues()),
                localeProperty
        );
    }

    public static String formatMessage(String key, Object... args) {
        final ResourceBundle rb = ResourceBundle.getBundle("strings", getLocale());
        // A missing key throws MissingResourceException. Pattern "Total {0}" with argument 3
        // yields "Total 3".
        return MessageFormat.format(rb.getString(key), args);
    }
}
