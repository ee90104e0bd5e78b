/*
 * Tests list renaming and a smart list's server lookup by driving real dialog objects on the FX
 * thread. The first test makes a favorites list holding one agency node and a search list with two
 * entries. It checks that blank names leave both lists unchanged and that valid names rename them
 * with their contents kept. It then checks that the renamed list's entries, joined with commas,
 * come back from the identity manager's prefix search as a filter set. The second test puts two
 * names into both stores and checks that each of four title-input dialogs refuses a taken name
 * with the localized error.
 */
package net.dalnovan.iws.ui.dialogs;

import static net.dalnovan.testsupport.SignedInEdgeII.BOB;
import static net.dalnovan.testsupport.SignedInEdgeII.until;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import javafx.scene.control.TextField;

import net.dalnovan.eii.client.data.SelectorType;
import net.dalnovan.eii.client.event.selector.BaseSearchEvent.Level;
import net.dalnovan.eii.client.event.selector.SearchSelectorPrefixEvent;
import net.dalnovan.iws.app.ApplicationContext;
import net.dalnovan.iws.app.FavoritesStore;
import net.dalnovan.iws.app.ListStore;
import net.dalnovan.iws.storage.NodeFactory;
import net.dalnovan.iws.ui.AppController;
import net.dalnovan.iws.ui.LocaleManager;
import net.dalnovan.testsupport.EdgeIIRun;
import net.dalnovan.testsupport.Fx;
import net.dalnovan.testsupport.SignedInEdgeII;
import net.dalnovan.testsupport.TestApp;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The list menus' rename dialogs (RenameFavoriteListDialog, RenameSearchListDialog) refuse
 * a blank name and rename with entries kept; a smart list's rules resolve on the server as
 * SearchTreeController asks for them (IdentityManager.searchSelectorPrefix with the joined rules); a
 * name already in use shows the list error dialog.
 */
class ListRenameAndSmartSearchJobTest {

    /**
     * The id the server is expected to report for the entry "Dave" in the filter set; BOB comes
     * from the signed-in test support.
     */
    private static final String DAVE = "44444444-4444-4444-8444-444444444444";

    @Test
    void renameDialogsAndSmartListRules(@TempDir Path dir) throws Exception {
        // The try-with-resources closes the signed-in session even when an assertion fails part
        // way through.
        try (SignedInEdgeII app = SignedInEdgeII.as("alice", dir)) {
            FavoritesStore favorites = app.ac.getFavoritesManager();
            favorites.createList("Field");
            favorites.addAgency("Field", NodeFactory.create(null, "selector:field", "Field Units"));
            ListStore smart = app.ac.getRecordingManager();
            assertTrue(smart.addSearchList("Crew"));
            smart.setEntries("Crew", List.of("Bob", "Dave"));

            Fx.start();
            // A single space and, below, an empty string both count as blank: true from enter
            // means the dialog refused the name and stayed open.
            assertTrue(enter(new RenameFavoriteListDialog(null, "Field"), " "));
            assertTrue(enter(new RenameSearchListDialog(null, "Crew"), ""));
            assertEquals(List.of("Field"), favorites.getListNames());
            assertEquals(List.of("Crew"), smart.getKeys());

            assertFalse(enter(new RenameFavoriteListDialog(null, "Field"), "Field teams"));
            assertFalse(enter(new RenameSearchListDialog(null, "Crew"), "Field crew"));
            assertEquals(List.of("Field teams"), favorites.getListNames());
            // The agency keeps its uuid after the rename, so the list's contents move with the new
            // name.
            assertEquals("selector:field", favorites.getAgencies("Field teams").get(0).getUuid());
            assertEquals(List.of("Field crew"), smart.getKeys());
            assertEquals(List.of("Bob", "Dave"), smart.getEntries("Field crew"));

            // The joined entries give "Bob,Dave". The result arrives later as a
            // SearchSelectorPrefixEvent, so the next line polls the recorded events until one
            // shows up.
            app.session.getIdentityManager().searchSelectorPrefix(String.join(",", smart.getEntries("Field crew")), 0, 999,
                    SelectorType.IDENTITY.toString());
            until(() -> !app.events.of(SearchSelectorPrefixEvent.class).isEmpty());
            Map<String, Level> found = app.events.of(SearchSelectorPrefixEvent.class).get(0).getFilterSet();
            // Both named entries come back as EXACT_MATCH, and the favorites agency's selector
            // comes back at the PARENT level.
            assertEquals(Map.of(BOB, Level.EXACT_MATCH, DAVE, Level.EXACT_MATCH, "selector:field", Level.PARENT), found);
        }
    }

    /** A name already in use, new or renamed list, shows the program's error dialog. */
    @Test
    void takenListNameShowsTheErrorDialog(@TempDir Path dir) throws Exception {
        ApplicationContext ac = TestApp.start(dir);
        TestApp.signIn(ac, "world:w-1");
        // Called only to create the controller instance before any dialog runs; the returned value
        // is not kept.
        AppController.getInstance();
        for (String name : List.of("Engines", "Trucks")) {
            ac.getFavoritesManager().createList(name);
            assertTrue(ac.getRecordingManager().addSearchList(name));
        }
        // The expected text takes "Engines" as its argument, and all four dialogs, renames
        // included, must show exactly this message.
        String message = LocaleManager.formatMessage("label_list_exists_create_error", "Engines");
        Fx.start();
        for (TitleInputDialog dialog : List.of(new RenameFavoriteListDialog(null, "Trucks"), new CreateFavoriteDialog(null),
                new RenameSearchListDialog(null, "Trucks"), new NewSearchListDialog(null))) {
            // Each dialog must stay open and raise the error. Pressing OK on the error closes it,
            // so the next pass starts with no message on screen and its until really waits for a
            // new one.
            assertFalse(enter(dialog, "Engines"));
            until(() -> EdgeIIRun.shows(message));
            EdgeIIRun.press(message, EdgeIIRun.text("button_ok_label"));
            assertFalse(EdgeIIRun.shows(message));
        }
        // Neither store gained or renamed a list; both keep the order Engines, Trucks.
        assertEquals(List.of("Engines", "Trucks"), ac.getFavoritesManager().getListNames());
        assertEquals(List.of("Engines", "Trucks"), ac.getRecordingManager().getKeys());
    }

    /** Types the name and presses OK as the user does; true if the dialog stays open (name refused). */
    private static boolean enter(TitleInputDialog dialog, String name) throws Exception {
        // One Fx.call runs show, setText, onOk and close on the FX thread in that order. The
        // stage's showing state is read before close, so the result reflects only what onOk did.
        return Fx.call(() -> {
            dialog.show();
            ((TextField) dialog.getStage().getScene().lookup("#inputDialogText")).setText(name);
            // onOk is called directly instead of firing a button; an accepted name closes the
            // stage, a refused one leaves it showing.
            dialog.onOk();
            boolean open = dialog.getStage().isShowing();
            dialog.close();
            return open;
        });
    }
}
