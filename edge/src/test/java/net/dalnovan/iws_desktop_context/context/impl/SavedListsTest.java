/*
 * Drives FavoritesManagerImpl and SearchManagerImpl through creating, renaming, copying and
 * deleting lists, then builds new managers over a new Preferences on the same directory to show
 * what survives a restart. A session is fed four endpoints in three agencies, and the agencies
 * helper turns a saved list into the agency names the trees would show. Refused operations are
 * caught through FavoritesFailedEvent and SearchFailureEvent on a private event handler; the test
 * compares both the events and the unchanged lists.
 */
package net.dalnovan.iws_desktop_context.context.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import net.dalnovan.commons.dao.EndpointOrderBy;
import net.dalnovan.commons.dao.OrderBy;
import net.dalnovan.commons.data.Endpoint;
import net.dalnovan.commons.data.NavigationNode;
import net.dalnovan.commons.session.OfflineSession;
import net.dalnovan.iws.application.properties.PropertiesFactory;
import net.dalnovan.iws.ui.prefrences.Preferences;
import net.dalnovan.iws_desktop_context.backend.event.Event;
import net.dalnovan.iws_desktop_context.backend.event.EventType;
import net.dalnovan.iws_desktop_context.backend.event.FavoritesFailedEvent;
import net.dalnovan.iws_desktop_context.backend.event.SearchFailureEvent;
import net.dalnovan.iws_desktop_context.backend.eventbus.EventHandler;
import net.dalnovan.iws_desktop_context.backend.eventbus.EventHandlerFactory;
import net.dalnovan.iws_desktop_context.backend.eventbus.EventListener;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Favorites and smart lists, wired as WorkspaceContextImpl wires them: the Preferences of
 * the prefs directory and the program's event handler; lists are matched against a directory
 * stored by the session as the trees query it.
 */
class SavedListsTest {

    /**
     * A fresh directory for each test, so no list from another test is read back after a restart.
     */
    @TempDir
    Path mPrefsDir;

    /**
     * Events are added from the handler's delivery thread while the test reads the list, so the
     * list type has to tolerate both at once.
     */
    private final List<Event> mFailures = new CopyOnWriteArrayList<>();
    /**
     * JUnit makes a new instance for each test method, so every test gets its own handler, started
     * in setUp and stopped in tearDown.
     */
    private final EventHandler mEvents = EventHandlerFactory.create();
    /** Held here: the event handler keeps listeners only weakly. */
    private final EventListener mListener = new EventListener() {
        public void onEvent(Event event) { mFailures.add(event); }
        public List<EventType> getNotifyTypes() {
            // Only failure events are recorded, so the count awaited at 235 is the number of
            // refusals.
            return List.of(EventType.FavoritesFailedEvent, EventType.SearchFailureEvent);
        }
    };
    private Preferences mPrefs;
    private OfflineSession mSession;

    @BeforeEach
    void setUp() throws Exception {
        // The handler is started before any manager can publish to it.
        mEvents.start();
        mEvents.addEventListener(mListener);
        // mPrefs is still null on a new instance, so this only creates the first Preferences.
        mPrefs = restart();
        mSession = OfflineSession.open();
        // Four endpoints in three agencies: Fire Dept has Engine 1 (icon 3) and Chief (icon 4),
        // Police has Car 7 (icon 3), EMS has Medic 2 (icon 3).
        mSession.feed(endpoint("ep-1", "Fire Dept", "Engine 1", "3"), endpoint("ep-2", "Fire Dept", "Chief", "4"),
                endpoint("ep-3", "Police", "Car 7", "3"), endpoint("ep-4", "EMS", "Medic 2", "3"));
        // The feed is stored asynchronously; waiting for three distinct agencies (not four
        // endpoints) means the whole directory can be queried before a test starts.
        OfflineSession.await(() -> agencies(null, null).size() == 3);
    }

    @AfterEach
    void tearDown() {
        // The session shuts down before the handler stops, so nothing is still publishing when
        // delivery stops.
        mSession.shutdown();
        mEvents.stop();
    }

    /**
     * Builds the DefineEndpoint XML that the session's feed takes; the values are inserted without
     * escaping, so they must not contain XML special characters.
     */
    static String endpoint(String id, String agency, String name, String icon) {
        return "<DefineEndpoint><EndpointId>" + id + "</EndpointId><Type>IWS</Type><Agency>" + agency + "</Agency><Name>"
                + name + "</Name><IconIndex>" + icon + "</IconIndex></DefineEndpoint>";
    }

    /** A new Preferences on the same directory, as the next program start reads it. */
    private Preferences restart() {
        // The old instance is shut down first, so only the new one reads the directory, as on a
        // real restart.
        if (mPrefs != null) {
            mPrefs.shutdown();
        }
        return new Preferences(PropertiesFactory.create(mPrefsDir.toString()));
    }

    /** What BaseFavoriteTree (filter) and BaseSmartlistTree (text and icons) list. */
    private List<String> agencies(net.dalnovan.commons.dao.EndpointFilter filter, List<List<String>> rules) {
        try {
            // Agencies always come back in ascending name order, so the assertions can compare
            // ordered lists.
            EndpointOrderBy order = new EndpointOrderBy().orderByAgencyName(OrderBy.ASCENDING);
            // With rules == null the filter (null meaning every agency) drives getAllAgencies;
            // otherwise rules.get(0) is the text list and rules.get(1) the icon list for
            // advancedSearchAgencies.
            List<NavigationNode> nodes = rules == null
                    ? mSession.getEndpointManager().getAllAgencies(filter, order)
                    : mSession.getEndpointManager().advancedSearchAgencies(rules.get(0), rules.get(1), order);
            return nodes.stream().map(NavigationNode::getLabel).collect(Collectors.toList());
        } catch (Exception e) {
            // Checked exceptions are rethrown as an AssertionError, so the helper also works
            // inside lambdas such as the await condition at 141.
            throw new AssertionError(e);
        }
    }

    @Test
    void favoritesListsSurviveARestartAndSelectTheirAgencies() {
        FavoritesManagerImpl favorites = new FavoritesManagerImpl(mPrefs, mEvents);
        favorites.createFavoritesList("Fire");
        favorites.createFavoritesList("night shift");
        favorites.addAgencyToList("Fire", "Fire Dept");
        favorites.addAgencyToList("Fire", "EMS");
        // The copy is named "Copy of Fire" and starts with both of Fire's agencies, Fire Dept and
        // EMS.
        favorites.duplicateList("Fire");
        // After this the copy holds only Fire Dept, while Fire keeps both agencies; this shows the
        // copy does not share its contents with the original.
        favorites.removeAgencyFromList("Copy of Fire", "EMS");
        favorites.renameFavoritesList("night shift", "Day shift");
        // The list is deleted under its new name, so neither "night shift" nor "Day shift"
        // survives.
        favorites.deleteFavoriteList("Day shift");
        favorites.createFavoritesList("empty");

        // mPrefs is reassigned so that the next restart, if any, shuts down this instance and not
        // one that is already closed.
        favorites = new FavoritesManagerImpl(mPrefs = restart(), mEvents);

        // The expected order ignores case: code-point order would put "empty" after "Fire".
        assertEquals(List.of("Copy of Fire", "empty", "Fire"), favorites.getFavorites());
        // Fire holds Fire Dept and EMS, and agencies sorts them ascending, giving EMS first.
        assertEquals(List.of("EMS", "Fire Dept"), agencies(favorites.getFilterForList("Fire"), null));
        assertEquals(List.of("Fire Dept"), agencies(favorites.getFilterForList("Copy of Fire"), null));
        // An empty list gives a null filter, not a filter that matches nothing; passed to
        // agencies, null would list all three agencies.
        assertNull(favorites.getFilterForList("empty"));
    }

    @Test
    void smartListsSurviveARestartAndMatchByAgencyPrefixAndIcon() throws Exception {
        SearchManagerImpl search = new SearchManagerImpl(mPrefs, mEvents);
        search.createSearchList("Engines");
        // Text rules go in the first list and icon indexes in the second, both as strings.
        search.modifySearchRules("Engines", List.of("FIRE"), List.of("3"));
        search.createSearchList("all police");
        // No icon rules are given, so icons do not narrow this list.
        search.modifySearchRules("all police", List.of("pol", "em"), List.of());
        search.renameSearchList("all police", "Police and EMS");
        search.duplicateList("Engines");
        // The copy is deleted right away, so only two lists are left to persist.
        search.deleteSearchList("Copy of Engines");

        search = new SearchManagerImpl(mPrefs = restart(), mEvents);

        // Names come back in this order after the restart; the rename at 204 is kept.
        assertEquals(List.of("Engines", "Police and EMS"), search.getSearchListNames());
        List<String> text = search.getAgencyFilter("Engines");
        List<String> icons = search.getIconFilter("Engines");
        // "FIRE" matches "Fire Dept" as a case-insensitive prefix, and icon 3 is found in that
        // agency (Engine 1), so only Fire Dept is listed.
        assertEquals(List.of("Fire Dept"), agencies(null, List.of(text, icons)));
        // Within Fire Dept the icon rule keeps Engine 1 (icon 3) and excludes Chief (icon 4).
        List<Endpoint> engines = mSession.getEndpointManager().advancedSearchEndpointsInAgency("Fire Dept", text, icons,
                new EndpointOrderBy().orderByEndpointName(OrderBy.ASCENDING));
        assertEquals(List.of("Engine 1"), engines.stream().map(Endpoint::getName).collect(Collectors.toList()));
        // "pol" matches Police and "em" matches EMS; with no icon rule, Fire Dept is left out only
        // because neither prefix matches it.
        assertEquals(List.of("EMS", "Police"), agencies(null,
                List.of(search.getAgencyFilter("Police and EMS"), search.getIconFilter("Police and EMS"))));
    }

    @Test
    void takenNamesAreRefusedWithAFailureEventAndNothingChanges() throws Exception {
        FavoritesManagerImpl favorites = new FavoritesManagerImpl(mPrefs, mEvents);
        favorites.createFavoritesList("Fire");
        favorites.addAgencyToList("Fire", "Fire Dept");
        // Adding the same agency twice sends no failure event (only three are expected at 235) and
        // stores it once, as 240 shows.
        favorites.addAgencyToList("Fire", "Fire Dept");
        favorites.createFavoritesList("EMS");
        // The first refusal: the name exists, and the event reports "Fire".
        favorites.createFavoritesList("Fire");
        // The second refusal reports the wanted name "Fire", not the old name "EMS".
        favorites.renameFavoritesList("EMS", "Fire");
        SearchManagerImpl search = new SearchManagerImpl(mPrefs, mEvents);
        search.createSearchList("Engines");
        search.modifySearchRules("Engines", List.of("fire"), List.of());
        // The third refusal; the existing Engines list keeps its rules, as 241 shows.
        search.createSearchList("Engines");

        // Failures arrive asynchronously, so the test polls until all three are there before
        // comparing.
        OfflineSession.await(() -> mFailures.size() == 3);
        // The comparison needs the events to be equal by reason and name, and in the order the
        // calls were made.
        assertEquals(List.of(new FavoritesFailedEvent(FavoritesFailedEvent.Reason.ALREADY_EXISTS, "Fire"),
                new FavoritesFailedEvent(FavoritesFailedEvent.Reason.ALREADY_EXISTS, "Fire"),
                new SearchFailureEvent(SearchFailureEvent.Reason.ALREADY_EXISTS, "Engines")), mFailures);
        assertEquals(List.of("EMS", "Fire"), favorites.getFavorites());
        assertEquals(1, favorites.getFilterForList("Fire").getFilters().size());
        assertEquals(List.of("fire"), search.getAgencyFilter("Engines"));
    }
}
