/*
 * Starts one EdgeServer on free ports and logs in two stations, each with a runtime folder under
 * dir. One station lives in this class loader; the other is a StationPeer in its own loader,
 * driven by text commands. close tears them down peer first and always stops the server.
 */
package net.dalnovan.testsupport;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import net.dalnovan.stubs.edge.EdgeServer;

/**
 * Two workstations on the stand-in servers (started here on free ports): alice in this class loader,
 * bob a second program instance in a class loader of his own (see StationPeer), both logged in.
 */
public final class TwoStations implements AutoCloseable {

    public final EdgeServer server;
    public final Station alice;
    public final Function<String, String> bob;

    /** dir holds both runtime folders; options go to the servers. */
    public TwoStations(Path dir, Class<? extends StationPeer> bobPeer, String... options) throws Exception {
        List<String> args = new ArrayList<>(List.of("--epsw-port", "0", "--http-port", "0", "--https-port", "0",
                "--ftp-port", "0", "--no-console"));
        args.addAll(List.of(options));
        server = EdgeServer.start(args.toArray(new String[0]));
        try {
            alice = new Station("alice", "alice123", server.httpPort(), dir.resolve("alice"), server.updateUrl());
            bob = StationPeer.load(bobPeer);
            assertEquals("ok", bob.apply("login bob bob123 " + server.httpPort() + " " + dir.resolve("bob") + " "
                    + server.updateUrl()));
        } catch (Throwable e) {
            // Runs while some final fields are still unassigned and read as null, which is why
            // close checks them.
            close();
            throw e;
        }
    }

    @Override
    public void close() {
        try {
            if (bob != null) {
                // The peer's reply to close is not checked.
                bob.apply("close");
            }
            if (alice != null) {
                alice.close();
            }
        } finally {
            server.close();
        }
    }
}
