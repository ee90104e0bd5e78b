/*
 * Signs in as alice and reads the identity tree from SelectorsManager: two root groups, then the
 * two children of selector:field. It asks IdentityManager for suggestions for "dis" through a
 * callback that completes a future. It then runs a search for carol and checks the filter set of
 * the posted IdentitySearchEvent. Finally it searches for null, which must post a second event
 * carrying an error.
 */
package net.dalnovan.iws.ui.controllers.tree;

import static net.dalnovan.testsupport.SignedInEdgeII.until;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import net.dalnovan.eii.client.IdentityManager;
import net.dalnovan.eii.client.SelectorsManager;
import net.dalnovan.eii.client.data.SelectorItem;
import net.dalnovan.eii.client.data.SelectorType;
import net.dalnovan.eii.client.event.selector.BaseSearchEvent.Level;
import net.dalnovan.eii.client.event.selector.IdentitySearchEvent;
import net.dalnovan.eii.client.http.rest.data.DeliveryType;
import net.dalnovan.eii.client.http.rest.data.Suggestion;
import net.dalnovan.testsupport.SignedInEdgeII;
import net.dalnovan.testsupport.StandInServer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The all-endpoints tree (SelectorsManager root and children, as SelectorTreeController loads
 * them), the search box's suggestions and search (IdentityManager, as SuggestionTextField calls
 * them) and the filter set TreeEndpointController builds from the result; clearing the box
 * searches for nothing, which fails and so leaves no filter.
 */
class EndpointTreeSearchJobTest {

    /**
     * Every tree read goes over web sockets.
     */
    private static final DeliveryType WS = DeliveryType.WEB_SOCKETS;

    @Test
    void treeSuggestionsAndSearchComeFromTheServer(@TempDir Path dir) throws Exception {
        try (SignedInEdgeII app = SignedInEdgeII.as("alice", dir)) {
            SelectorsManager sm = app.session.getSelectorsManager();
            // The tree loads asynchronously, so the root is polled until its labels match in this
            // exact order.
            until(() -> labels(sm.getRootSelector(SelectorType.IDENTITY, WS).get()).equals(List.of("Dispatch", "Field Units")));
            until(() -> labels(sm.getChildren("selector:field", SelectorType.IDENTITY, WS).get())
                    .equals(List.of("Bob Field Unit", "Dave No Access")));

            IdentityManager im = app.session.getIdentityManager();
            CompletableFuture<List<Suggestion>> words = new CompletableFuture<>();
            // The callback passes only the list on; the error argument is dropped.
            im.getSearchSuggestions("dis", (error, list) -> words.complete(list));
            assertEquals(List.of("Dispatch", "Dispatcher"),
                    words.get(20, TimeUnit.SECONDS).stream().map(Suggestion::getWord).sorted().collect(Collectors.toList()));

            im.search("carol", 0, 999, SelectorType.IDENTITY.toString());
            // The search answers with a posted event rather than a return value, so the recorded
            // events are polled.
            until(() -> !app.events.of(IdentitySearchEvent.class).isEmpty());
            IdentitySearchEvent found = app.events.of(IdentitySearchEvent.class).get(0);
            // The filter set maps a uuid to its Level: carol herself is EXACT_MATCH and her group
            // selector:dispatch is PARENT; a size of 2 means nothing else is marked.
            assertEquals(Level.EXACT_MATCH, found.getFilterSet().get(StandInServer.CAROL));
            assertEquals(Level.PARENT, found.getFilterSet().get("selector:dispatch"));
            assertEquals(2, found.getFilterSet().size());

            // A null query must produce a failed search event, and that failure is what leaves no
            // filter in place.
            im.search(null, 0, 999, SelectorType.IDENTITY.toString());
            until(() -> app.events.of(IdentitySearchEvent.class).size() == 2);
            assertTrue(app.events.of(IdentitySearchEvent.class).get(1).hasError());
        }
    }

    private static List<String> labels(List<SelectorItem> items) {
        return items.stream().map(SelectorItem::getLabel).collect(Collectors.toList());
    }
}
