/*
 * Exercises the favorites store and the smart-list store that ApplicationContext hands out through
 * getFavoritesManager and getRecordingManager. Each works against a base directory that survives
 * TestApp.stop and start, so a restart must read back what was written. Favorites are kept per
 * signed-in world. Blank names are refused, and each refusal of a taken name, whether on create,
 * add or rename, raises a FavoritesFailedEvent with ALREADY_EXISTS. The dialog test drives
 * CreateFavoriteDialog on the FX thread to show that a blank name keeps it open.
 */
package net.dalnovan.iws.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import javafx.scene.control.TextField;

import net.dalnovan.iws.events.FavoritesFailedEvent;
import net.dalnovan.iws.events.SipLogListener;
import net.dalnovan.iws.storage.NodeFactory;
import net.dalnovan.iws.ui.dialogs.CreateFavoriteDialog;
import net.dalnovan.testsupport.Fx;
import net.dalnovan.testsupport.TestApp;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Favorites lists and smart (search) lists, as ApplicationContext wires their stores. */
class ListStoresTest {

    /**
     * JUnit gives each test its own directory; within a test, both starts share it, which is what
     * makes the restart read back the same data.
     */
    @TempDir
    Path base;

    @Test
    void favoritesListsAreEditedAndReadBackAfterRestart() throws Exception {
        ApplicationContext ac = TestApp.start(base);
        TestApp.signIn(ac, "world:w-1");
        FavoritesStore fav = ac.getFavoritesManager();
        fav.createList("Dispatch");
        fav.createList("alpha");
        // The third add reuses id:1 with a new label; the read-back shows one entry labelled Fire
        // Dept, so an agency is matched by its id and updated, not added twice.
        fav.addAgency("Dispatch", NodeFactory.create("sel:1", "id:1", "Fire"));
        fav.addAgency("Dispatch", NodeFactory.create("sel:1", "id:2", "Police"));
        fav.addAgency("Dispatch", NodeFactory.create("sel:1", "id:1", "Fire Dept"));
        // Removal is by id, not by label.
        fav.removeAgency("Dispatch", "id:2");
        fav.renameList("Dispatch", "Ops");
        // The copy is made after the rename and the edits, so it is named Copy of Ops and holds
        // the single remaining agency.
        fav.duplicateList("Ops");
        fav.removeFavorite("alpha");
        TestApp.stop(ac);

        FavoritesStore again = TestApp.start(base).getFavoritesManager();
        // alpha is gone after removeFavorite, and only the two Ops lists remain.
        assertEquals(List.of("Copy of Ops", "Ops"), again.getListNames());
        List<NodeFactory> ops = again.getAgencies("Ops");
        assertEquals(1, ops.size());
        assertEquals("id:1", ops.get(0).getUuid());
        assertEquals("Fire Dept", ops.get(0).getLabel());
        assertEquals(1, again.getAgencies("Copy of Ops").size());
    }

    @Test
    void favoritesBelongToTheSignedInWorld() throws Exception {
        ApplicationContext ac = TestApp.start(base);
        // A list created before sign-in is not kept, as the next assertion shows only Mine.
        ac.getFavoritesManager().createList("before sign-in");
        TestApp.signIn(ac, "world:w-1");
        ac.getFavoritesManager().createList("Mine");
        assertEquals(List.of("Mine"), ac.getFavoritesManager().getListNames());
        TestApp.stop(ac);

        ApplicationContext otherWorld = TestApp.start(base);
        TestApp.signIn(otherWorld, "world:w-2");
        // Another world signed in over the same base sees none of w-1's lists.
        assertEquals(List.of(), otherWorld.getFavoritesManager().getListNames());
    }

    @Test
    void blankAndTakenNamesAreRefused() throws Exception {
        ApplicationContext ac = TestApp.start(base);
        TestApp.signIn(ac, "world:w-1");
        TestApp.Events events = new TestApp.Events();
        ac.register(events);
        Fx.start();
        // A name of only a space is refused: the dialog stays open and no list is created.
        CreateFavoriteDialog blank = enterName(" ");
        assertTrue(Fx.call(() -> blank.getStage().isShowing()));
        assertEquals(List.of(), ac.getFavoritesManager().getListNames());
        Fx.run(blank::close);
        // The first Ops is accepted and closes the dialog; the second Ops and the rename of Other
        // onto Ops are both refused, so Other keeps its name.
        CreateFavoriteDialog named = enterName("Ops");
        assertFalse(Fx.call(() -> named.getStage().isShowing()));
        enterName("Ops");
        ac.getFavoritesManager().createList("Other");
        ac.getFavoritesManager().renameList("Other", "Ops");
        assertEquals(List.of("Ops", "Other"), ac.getFavoritesManager().getListNames());

        ListStore smart = ac.getRecordingManager();
        assertTrue(smart.addSearchList("Engines"));
        // A duplicate search list returns false instead of replacing the first.
        assertFalse(smart.addSearchList("Engines"));
        assertTrue(smart.addSearchList("Trucks"));
        // Renaming Trucks onto the taken Engines is refused, so the keys stay unchanged.
        smart.putEntry("Trucks", "Engines");
        assertEquals(List.of("Engines", "Trucks"), smart.getKeys());

        List<FavoritesFailedEvent> refused = events.of(FavoritesFailedEvent.class);
        // The four refusals arrive in the order they were made: the dialog's second Ops, the
        // rename to Ops, the duplicate add of Engines and the rename onto Engines.
        assertEquals(List.of("Ops", "Ops", "Engines", "Engines"), refused.stream().map(FavoritesFailedEvent::getName).toList());
        assertTrue(refused.stream().allMatch(e -> e.getReason() == SipLogListener.ALREADY_EXISTS));
    }

    @Test
    void smartListsAreEditedAndReadBackAfterRestart() throws Exception {
        ApplicationContext ac = TestApp.start(base);
        ListStore smart = ac.getRecordingManager();
        assertTrue(smart.addSearchList("engines"));
        smart.setEntries("engines", List.of("engine*", "E-12"));
        assertTrue(smart.addSearchList("Zulu"));
        // putEntry moves the entries of engines under the new key Trucks, as the read-back of
        // Trucks shows.
        smart.putEntry("engines", "Trucks");
        // Trucks still holds engine* and E-12 after a restart, so clearKey leaves its entries in
        // place.
        smart.clearKey("Trucks");
        smart.removeSearchList("Zulu");
        smart.setEntries("Copy of Trucks", List.of("ladder"));
        TestApp.stop(ac);

        ListStore again = TestApp.start(base).getRecordingManager();
        // engines and the removed Zulu are gone; the two remaining keys come back as listed.
        assertEquals(List.of("Copy of Trucks", "Trucks"), again.getKeys());
        assertEquals(List.of("engine*", "E-12"), again.getEntries("Trucks"));
        assertEquals(List.of("ladder"), again.getEntries("Copy of Trucks"));
    }

    /** Types a name into the create-favorite dialog and presses OK, as the user does. */
    private static CreateFavoriteDialog enterName(String name) throws Exception {
        // Everything runs on the FX thread; the text field is found by its id, onOk stands for the
        // OK press, and the dialog is returned so the caller can check whether it is still
        // showing.
        return Fx.call(() -> {
            CreateFavoriteDialog dialog = new CreateFavoriteDialog(null);
            dialog.show();
            ((TextField) dialog.getStage().getScene().lookup("#inputDialogText")).setText(name);
            dialog.onOk();
            return dialog;
        });
    }
}
