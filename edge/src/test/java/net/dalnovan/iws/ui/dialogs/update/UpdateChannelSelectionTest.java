/*
 * Seeds the update.channel preference with BETA and opens the update-channel dialog. It switches
 * to RELEASE and confirms, then checks the value on disk, in RuntimeManagerImpl and in a newly
 * opened dialog. Preferences and the runtime manager are put into ApplicationContext before the
 * dialog is built.
 */
package net.dalnovan.iws.ui.dialogs.update;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import javafx.scene.Node;
import javafx.scene.control.RadioButton;

import net.dalnovan.iws.application.ApplicationContext;
import net.dalnovan.iws.application.properties.PropertiesFactory;
import net.dalnovan.iws.ui.RuntimeManagerImpl;
import net.dalnovan.iws.ui.SystemArgs;
import net.dalnovan.iws.ui.prefrences.Preferences;
import net.dalnovan.iws_desktop_context.backend.update.UpdateChannel;
import net.dalnovan.iws_desktop_context.context.RuntimeManager;
import net.dalnovan.testsupport.Fx;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The update-channel dialog (Ctrl+Shift+U) and the preference the update check reads. */
class UpdateChannelSelectionTest {

    @TempDir
    Path mDir;

    @BeforeAll
    static void toolkit() throws Exception {
        Fx.start();
    }

    @Test
    void chosenChannelIsSavedToUpdateConfigAndBetaIsLockedOnRelease() throws Exception {
        Preferences prefs = new Preferences(PropertiesFactory.create(mDir.toString()));
        ApplicationContext.put(Preferences.class, prefs);
        RuntimeManagerImpl runtime = new RuntimeManagerImpl(SystemArgs.parseSystemArguments(new String[0]));
        ApplicationContext.put(RuntimeManager.class, runtime);
        // BETA is stored first, so the dialog has a non-release choice to open on.
        prefs.setPreference("update.config", "update.channel", "BETA");

        UpdateChannelSelectionDialog dialog = new UpdateChannelSelectionDialog(null);
        Node content = Fx.call(dialog::getContentArea);
        RadioButton beta = (RadioButton) content.lookup("#betaRadioButton");
        assertTrue(beta.isSelected());
        // The dialog opens on the saved channel, with the unlock button disabled.
        assertTrue(content.lookup("#unlockButton").isDisabled());

        // Selection and OK run in one Fx.call, so onOkPressed sees the release button already
        // selected.
        Fx.call(() -> {
            ((RadioButton) content.lookup("#releaseRadioButton")).setSelected(true);
            dialog.onOkPressed();
            return null;
        });
        // Shutting the preferences down writes them out; a new PropertiesFactory on the same
        // folder then reads the stored value independently of prefs.
        prefs.shutdown();
        assertEquals("RELEASE", PropertiesFactory.create(mDir.toString()).get("update.config", "update.channel"));
        assertEquals(UpdateChannel.RELEASE, runtime.getUpdateChannel());

        Node reopened = Fx.call(new UpdateChannelSelectionDialog(null)::getContentArea);
        // Once RELEASE is saved, a new dialog shows beta disabled and alpha hidden.
        assertTrue(reopened.lookup("#betaRadioButton").isDisabled());
        assertFalse(reopened.lookup("#alphaRadioButton").isVisible());
    }
}
