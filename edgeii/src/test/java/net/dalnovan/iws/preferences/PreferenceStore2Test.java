/*
 * Starts the application on a temporary base folder and changes settings through its
 * PreferenceStore. It then stops the application and starts it again on the same folder to read
 * them back. Other cases write store files or keys directly and check the getters: a hand-written
 * file that fails to parse, values of the wrong kind, an empty server address, and a secure store
 * opened with another device id.
 */
package net.dalnovan.iws.preferences;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.stream.Stream;

import net.dalnovan.client.persistance.PropertiesFactory;
import net.dalnovan.client.persistance.PropertiesManager;
import net.dalnovan.client.update.UpdateChannel;
import net.dalnovan.iws.app.ApplicationContext;
import net.dalnovan.iws.core.DeviceId;
import net.dalnovan.iws.storage.CredentialStore;
import net.dalnovan.testsupport.TestApp;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Settings written through PreferenceStore2 survive a restart; secrets only in the AES store. */
class PreferenceStore2Test {

    @TempDir
    Path base;

    @Test
    void settingsAreSavedAndReadBackAfterRestart() throws Exception {
        ApplicationContext ac = TestApp.start(base);
        PreferenceStore s = ac.getSettings();
        s.setLocale(new Locale("pt", "BR"));
        s.setTimeZone(TimeZone.getTimeZone("America/Sao_Paulo"));
        s.setUpdateChannel(UpdateChannel.BETA);
        s.setScale(1.25);
        s.setRememberedUuids(List.of("inv-1", "inv-2"));
        s.saveCredentials(new CredentialStore().setUsername("ann.user").setPassword("s3cret-pw")
                .setServerUri("https://eii.test").setRememberPassword("true"));
        // The second start reads only what the first left on disk under base.
        TestApp.stop(ac);

        PreferenceStore r = TestApp.start(base).getSettings();
        assertEquals(new Locale("pt", "BR"), r.getLocale());
        assertEquals("America/Sao_Paulo", r.getTimeZone().getID());
        assertEquals(UpdateChannel.BETA, r.getUpdateChannel());
        assertEquals(1.25, r.getScale());
        assertEquals(List.of("inv-1", "inv-2"), r.getRememberedUuids());
        CredentialStore c = r.getCredentials();
        assertEquals("ann.user", c.getUsername());
        assertEquals("s3cret-pw", c.getPassword());
        assertEquals("https://eii.test", c.getServerUri());
        assertTrue(c.isRememberPassword());
        // Every regular file under the settings folder is scanned, so neither the password nor the
        // user name may appear there in plain text.
        try (Stream<Path> files = Files.walk(base.resolve(".properties"))) {
            for (Path f : files.filter(Files::isRegularFile).toList()) {
                String text = Files.readString(f);
                assertFalse(text.contains("s3cret-pw") || text.contains("ann.user"), f.toString());
            }
        }
    }

    @Test
    void aHandWrittenFileThatCannotBeParsedLeavesTheOtherSettings() throws Exception {
        ApplicationContext ac = TestApp.start(base);
        ac.getSettings().setLocale(new Locale("pt", "BR"));
        ac.getSettings().setScale(1.25);
        TestApp.stop(ac);
        // written by hand as the README shows, with a Windows path: "\\u" starts no valid escape
        Files.writeString(base.resolve(".properties/update.config.properties"),
                "update.repo.url=file:C:\\users\\me\\update.json\n");

        // The broken file must not stop the rest from loading: the locale and scale saved before
        // it come back.
        PreferenceStore r = TestApp.start(base).getSettings();
        assertEquals(new Locale("pt", "BR"), r.getLocale());
        assertEquals(1.25, r.getScale());
    }

    @Test
    void secureStoreOpensOnlyWithThisDevicesId() {
        String path = base.resolve("secure").toString();
        // The secure store is keyed by this device's id. The same path opened with any other id
        // returns null for the stored value.
        PropertiesManager own = PropertiesFactory.createSecure(path, DeviceId.getId());
        own.put("user", "password", "pw");
        own.flush();
        assertEquals("pw", PropertiesFactory.createSecure(path, DeviceId.getId()).get("user", "password"));
        assertNull(PropertiesFactory.createSecure(path, "ABCDEFG-HIJK-LMNO-PQRST").get("user", "password"));
    }

    @Test
    void serverAddressFallsBackToTheServerUrlOption() {
        ApplicationContext ac = TestApp.start(base, "-ServerUrl", "https://option.test");
        assertEquals("https://option.test", ac.getSettings().getCredentials().getServerUri());
        // An empty stored address counts as unset, so the -ServerUrl option still supplies it.
        // Only a non-empty saved value overrides the option.
        ac.getSettings().setStringFor("user", "serveruri", "");
        assertEquals("https://option.test", ac.getSettings().getCredentials().getServerUri());
        ac.getSettings().setStringFor("user", "serveruri", "https://saved.test");
        assertEquals("https://saved.test", ac.getSettings().getCredentials().getServerUri());
    }

    @Test
    void storedValuesOutsideTheirRulesFallBack() {
        PreferenceStore s = TestApp.start(base).getSettings();
        s.setSplitRatio(-60f);
        // A ratio of -60 is outside the allowed range and reads back as -50.
        assertEquals(-50f, s.getSplitRatio());
        s.setString("configuration", "tx.proceed.tone.volume", "5");
        assertEquals(-25f, s.getSplitRatio());
        s.setString("configuration", "text.scale.size", "big");
        // "big" is not a number, so the scale falls back to 1.0.
        assertEquals(1.0, s.getScale());
        s.setString("application.ui", "localization.country", "");
        // An empty country falls back to the en-US locale, and the time zone to the JVM default.
        assertEquals(new Locale("en", "US"), s.getLocale());
        assertEquals(TimeZone.getDefault(), s.getTimeZone());
    }
}
