/*
 * Checks LocaleManager's language switching and the strings bundle. A binding from bindMessage
 * must refresh exactly once when setLocale changes the language, and formatMessage must fill its
 * arguments in the new language. The second test scans the main sources for every key passed to
 * bindMessage or formatMessage and requires each one in strings.properties. It also checks that no
 * value holds a lone apostrophe. Both tests change or depend on the JVM-wide default locale, so
 * each one is followed by a reset to en_US.
 */
package net.dalnovan.iws.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javafx.beans.binding.StringBinding;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Language choice and the program's strings bundle. */
class LocaleManagerTest {

    @AfterEach
    void backToEnglish() {
        LocaleManager.setLocale(new Locale("en", "US"));
    }

    @Test
    void choosingALanguageRefreshesBoundTextAndFillsArguments() {
        StringBinding menu = LocaleManager.bindMessage("menu_item_portuguese");
        AtomicInteger refreshes = new AtomicInteger();
        // Counting invalidations shows that one setLocale call invalidates the binding exactly
        // once.
        menu.addListener(o -> refreshes.incrementAndGet());
        String english = menu.get();
        assertFalse(english.isBlank());

        LocaleManager.setLocale(new Locale("pt", "BR")); // Configuration ▸ Languages ▸ Portuguese
        assertEquals(1, refreshes.get());
        assertEquals(new Locale("pt", "BR"), Locale.getDefault());
        assertEquals("Português", menu.get());
        // The key filled with 3 and 7 gives "Membros (3/7)", so arguments land in their places in
        // the Portuguese text.
        assertEquals("Membros (3/7)", LocaleManager.formatMessage("expand_bar_members", 3, 7));
    }

    @Test
    void everyKeyTheCodeNamesIsInTheBundleAndFormats() throws IOException {
        Properties strings = new Properties();
        try (InputStream in = LocaleManager.class.getResourceAsStream("/strings.properties")) {
            strings.load(in);
        }
        // Group 1 captures the literal key of a call whose first argument is a string literal;
        // calls that pass a variable key do not match and so are not checked.
        Pattern call = Pattern.compile("(?:bindMessage|formatMessage)\\(\\s*\"([^\"]+)\"");
        Set<String> missing = new TreeSet<>();
        int found = 0;
        // The path is relative to the working directory, which must be the module folder for it to
        // reach the main sources beside it.
        try (Stream<Path> sources = Files.walk(Path.of("..", "002_dalnovan", "src", "main", "java"))) {
            for (Path file : sources.filter(p -> p.toString().endsWith(".java")).toList()) {
                Matcher m = call.matcher(Files.readString(file));
                while (m.find()) {
                    found++;
                    if (!strings.containsKey(m.group(1))) {
                        missing.add(m.group(1));
                    }
                }
            }
        }
        // A floor of 200 matches catches a walk over the wrong or an empty folder, which would
        // leave missing empty and let the test pass with nothing checked.
        assertTrue(found > 200, "keys found in sources: " + found);
        assertEquals(Set.of(), missing);
        for (String key : strings.stringPropertyNames()) {
            // MessageFormat drops a lone apostrophe and stops filling arguments after it
            assertFalse(strings.getProperty(key).replace("''", "").contains("'"), key);
            // Every key must also produce non-blank text when given four arguments.
            assertFalse(LocaleManager.formatMessage(key, "a", "b", "c", "d").isBlank(), key);
        }
    }
}
