/*
 * Test fixture pairing an in-process EdgeServer with one logged-in Station. as starts the server
 * on ephemeral ports, then builds the Station, which returns only after login completes. The
 * public fields expose the station's context, preferences and recorded events, and await and until
 * poll with a 15 s limit. close shuts the station down before the server.
 */
package net.dalnovan.testsupport;

import java.nio.file.Path;
import java.util.List;
import java.util.function.Predicate;

import net.dalnovan.iws.ui.prefrences.Preferences;
import net.dalnovan.iws_desktop_context.backend.event.Event;
import net.dalnovan.iws_desktop_context.context.EdgeContext;
import net.dalnovan.iws_desktop_context.context.WorkspaceContext;
import net.dalnovan.stubs.edge.EdgeServer;

/**
 * Test fixture: the stand-in servers in-process and one Station logged in to them, waiting for
 * EPSW_COMPLETE. Every event the context sends is recorded.
 */
public final class StandInLogin implements AutoCloseable {

    public final EdgeServer server;
    public final EdgeContext context;
    public final Preferences prefs;
    public final List<Event> events;
    private final Station mStation;

    private StandInLogin(EdgeServer server, Station station) {
        this.server = server;
        mStation = station;
        context = station.context;
        prefs = station.prefs;
        events = station.events;
    }

    /** Starts the servers and logs in; returns once the directory dump is stored. */
    public static StandInLogin as(String user, String password, Path runtimeDir) throws Exception {
        // Port 0 lets the system pick free ports, which are read back through httpPort and
        // updateUrl; the console is off.
        EdgeServer server = EdgeServer.start("--epsw-port", "0", "--http-port", "0", "--https-port", "0",
                "--ftp-port", "0", "--no-console");
        try {
            // the update looper's last check at shutdown goes to the stand-in, not to the address the code names
            return new StandInLogin(server, new Station(user, password, server.httpPort(), runtimeDir,
                    server.updateUrl()));
        } catch (Throwable e) {
            // A failed login must not leave the server running; the original error is rethrown.
            server.close();
            throw e;
        }
    }

    public WorkspaceContext workspace() {
        return context.getWorkspaceContext();
    }

    /** Waits up to 15 s for a recorded event that matches, and returns it. */
    public <T extends Event> T await(Predicate<Event> match) throws InterruptedException {
        // Delegates with 15 s instead of the station's own WAIT_SECONDS; a matching event recorded
        // before this call counts too.
        return mStation.await(match, 15);
    }

    /** Waits up to 15 s for a condition. */
    public static void until(java.util.function.BooleanSupplier condition) throws InterruptedException {
        Station.until(condition, 15);
    }

    @Override
    public void close() {
        try {
            mStation.close();
        } finally {
            // The server closes even if shutting the station down throws.
            server.close();
        }
    }
}
