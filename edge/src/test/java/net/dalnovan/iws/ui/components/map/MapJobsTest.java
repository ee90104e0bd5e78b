/*
 * Runs the map features against a login as alice. Most tests redirect stdout into mServerLog so
 * that they can search the server's printed log for what reached it. openNetworkMap registers a
 * ChromiumBrowserService and creates the map view on the FX thread. It then waits until MapVersion
 * changes from "" to the version the loaded page reports, which marks the page as loaded. The last
 * test starts and stops the browser service without a login, using only a runtime dir and
 * preferences.
 */
package net.dalnovan.iws.ui.components.map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import javafx.stage.Window;

import org.apache.commons.io.output.TeeOutputStream;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import net.dalnovan.commons.data.Incident;
import net.dalnovan.iws.application.ApplicationContext;
import net.dalnovan.iws.application.properties.PropertiesFactory;
import net.dalnovan.iws.jxbrowser.ChromiumBrowserService;
import net.dalnovan.iws.ui.SystemArgs;
import net.dalnovan.iws.ui.prefrences.Preferences;
import net.dalnovan.iws_desktop_context.backend.event.MapUserMessageEvent;
import net.dalnovan.iws_desktop_context.backend.event.TextMessageEvent;
import net.dalnovan.iws_desktop_context.context.IncidentContext;
import net.dalnovan.testsupport.Fx;
import net.dalnovan.testsupport.StandInLogin;

/**
 * The map jobs as the program runs them, logged in to the stand-in servers as alice: the calls the
 * map page makes on DefaultMapJavaBridge, and the network map view WorkspaceTabController
 * builds (MapViewFactory, DefaultMapView on the JxBrowser stand-in) loading the stand-in server's
 * map page, reloaded and inspected and reporting the position it shares. The browser engine's start
 * and stop clear only its own shared memory.
 */
@Timeout(value = 60, unit = TimeUnit.SECONDS)
class MapJobsTest {

    /**
     * A fresh directory per test, used as alice's runtime dir or as the -runtimedir argument.
     */
    @TempDir
    Path mDir;

    /**
     * The real stdout, kept so stop can restore it after login replaces System.out.
     */
    private final PrintStream mStdout = System.out;
    private final ByteArrayOutputStream mServerLog = new ByteArrayOutputStream();
    private StandInLogin mAlice;
    private MapView mMap;

    private void login() throws Exception {
        // The tee keeps output on the console while it also collects in mServerLog. Autoflush
        // makes each printed line searchable at once.
        System.setOut(new PrintStream(new TeeOutputStream(mStdout, mServerLog), true));
        mAlice = StandInLogin.as("alice", "alice123", mDir);
    }

    private String serverLog() {
        return mServerLog.toString();
    }

    /** The network map tab's view (WorkspaceTabController), on the page -webmapurl names. */
    private void openNetworkMap() throws Exception {
        Fx.start();
        // Cleared first so that the later wait sees only the version this page load reports.
        MapVersion.setVersion("");
        ChromiumBrowserService browsers = new ChromiumBrowserService(); // as Application.init
        browsers.initialize();
        // Registered before the view is created, in the same order the application's init follows.
        ApplicationContext.put(ChromiumBrowserService.class, browsers);
        // The geo query fixes the position the page reports.
        // sharedLocationFromTheMapIsReportedToTheServer looks for these same coordinates in the
        // log.
        String url = "http://127.0.0.1:" + mAlice.server.httpPort() + "/map/gmaplayer.html?geo=41.8757,-87.6243";
        Fx.call(() -> {
            mMap = MapViewFactory.create(mAlice.context);
            mMap.asyncPrepare(url, node -> { });
            return null;
        });
        // the page's load event calls window.java.onFinishedLoading; the view then asks app.getMapInfo()
        StandInLogin.until(() -> "stand-in-1.0".equals(MapVersion.getVersion()));
    }

    /**
     * The map view is shut down on the FX thread before the login closes. The finally restores
     * stdout even if either step throws.
     */
    @AfterEach
    void stop() throws Exception {
        try {
            if (mMap != null) {
                Fx.call(() -> {
                    mMap.shutdown();
                    return null;
                });
            }
            if (mAlice != null) {
                mAlice.close();
            }
        } finally {
            System.setOut(mStdout);
        }
    }

    @Test
    void pageCallsOnTheBridgeReachTheIncident() throws Exception {
        login();
        mAlice.workspace().createIncident("Map Desk", false);
        // A one-element array lets the polling lambda hand the found context back to the test.
        IncidentContext[] found = new IncidentContext[1];
        StandInLogin.until(() -> {
            for (Incident i : mAlice.workspace().getIncidents()) {
                if ("Map Desk".equals(i.getIncidentNetName())) {
                    found[0] = mAlice.workspace().getIncidentContext(i.getIncidentNetId());
                }
            }
            return found[0] != null;
        });
        String id = found[0].getIncident().getIncidentNetId();
        // The callback given to the bridge does nothing; only the bridge's effects on the incident
        // and the server are checked.
        DefaultMapJavaBridge bridge = new DefaultMapJavaBridge(b -> { });

        bridge.selectTxOn(id);
        bridge.txOn(id);
        bridge.txOff(id);
        bridge.muteTxOff(id); // the page's mute: the bridge's "Off" mutes
        bridge.sendTextMessage(id, "seen on the map");
        bridge.showMessage(id, "Map", "Look here");

        TextMessageEvent text = mAlice.await(e -> e instanceof TextMessageEvent);
        MapUserMessageEvent message = mAlice.await(e -> e instanceof MapUserMessageEvent);
        // Waits for the log line of the txOff call before asserting on the earlier lines. The
        // server log is then expected to hold the lines from the earlier calls too.
        StandInLogin.until(() -> serverLog().contains("TX radio off in " + id));
        assertTrue(bridge.canCreateIncidents());
        assertTrue(found[0].isTxSelected());
        assertTrue(found[0].isTxMuted());
        assertTrue(serverLog().contains("/MetroPD/Alice TX radio on in " + id));
        // The mute shows up at the server as an RX line with the value false.
        assertTrue(serverLog().contains("/MetroPD/Alice RX radio false in " + id));
        assertEquals("seen on the map", text.getTextMessage().getMessage());
        assertEquals("Look here", message.getMessage());
    }

    @Test
    void networkMapPageLoadsReloadsAndOpensDevTools() throws Exception {
        login();
        openNetworkMap();
        // The window count before dev tools are requested; opening them should add exactly one
        // window.
        int windows = Fx.call(() -> Window.getWindows().size());

        // Cleared again so that the wait after requestBrowserReload needs a fresh report from the
        // reloaded page.
        MapVersion.setVersion("");
        mAlice.workspace().requestBrowserReload(); // Action > Reload map
        StandInLogin.until(() -> "stand-in-1.0".equals(MapVersion.getVersion()));
        mAlice.workspace().requestBrowserDevelopmentTools(); // Action > Show developer tools
        StandInLogin.until(() -> {
            try {
                // Exceptions from Fx.call count as "not yet", so the poll keeps trying.
                return Fx.call(() -> Window.getWindows().size()) == windows + 1;
            } catch (Exception e) {
                return false;
            }
        });

        // With limit -1 a trailing match still produces an empty last piece, so pieces minus one
        // equals matches. For example, "aXbX" splits into three pieces, which means two GETs: the
        // first load and the reload.
        assertEquals(2, serverLog().split("GET /map/gmaplayer.html", -1).length - 1);
    }

    @Test
    void browserStartAndStopLeaveOtherProgramsSharedMemoryAlone() throws Exception {
        Fx.start();
        // No login in this test, so the runtime dir and preferences the browser service reads are
        // registered by hand.
        ApplicationContext.put(SystemArgs.class,
                SystemArgs.parseSystemArguments(new String[] {"-runtimedir", mDir.toString()}));
        ApplicationContext.put(Preferences.class, new Preferences(PropertiesFactory.create(mDir.toString())));
        // another program's shared memory: a segment and its data
        Path data = Files.createTempFile(Path.of("/dev/shm"), "other-program-", "_data");
        // The segment's name is the data file's name without its "_data" suffix, so the two files
        // form a pair.
        Path segment = Files.createFile(Path.of(data.toString().replace("_data", "")));
        ChromiumBrowserService browsers = new ChromiumBrowserService(); // as Application.init and stop
        try {
            // Both calls run on the FX thread, like the application's init and stop.
            Fx.call(() -> {
                browsers.initialize();
                browsers.shutdown();
                return null;
            });
            assertTrue(Files.exists(data) && Files.exists(segment));
        } finally {
            // Removes both files whether or not the assertion passed.
            Files.deleteIfExists(data);
            Files.deleteIfExists(segment);
        }
    }

    @Test
    void sharedLocationFromTheMapIsReportedToTheServer() throws Exception {
        login();
        openNetworkMap();

        // while not shared, the position the page reports at load is cleared at the server
        StandInLogin.until(() -> serverLog().contains("ReportEndpoint GeoCoords ''"));
        // Before sharing is turned on, the page's position must not have been sent.
        assertFalse(serverLog().contains("ReportEndpoint GeoCoords '41.8757,-87.6243'"));

        mAlice.context.setLocationSharing(true); // Configuration > Share location, or the startup prompt
        StandInLogin.until(() -> serverLog().contains("ReportEndpoint GeoCoords '41.8757,-87.6243'"));
        mAlice.context.setLocationSharing(false);
        // The log already holds an empty report from page load, before the coordinates. Comparing
        // the last empty report with the first coordinate report requires a new empty report after
        // sharing was turned off.
        StandInLogin.until(() -> serverLog().lastIndexOf("ReportEndpoint GeoCoords ''")
                > serverLog().indexOf("ReportEndpoint GeoCoords '41.8757,-87.6243'"));
    }
}
