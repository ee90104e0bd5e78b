/*
 * Builds an EdgeContext without any login from a temporary runtime folder, fixed preferences and a
 * runtime manager that reports a fixed installed version. The context is shut down after each
 * test. The update test serves a JSON resource over HTTPS from a local server that uses a freshly
 * generated self-signed certificate. It points the update URL and the UI language at that server
 * and takes the resulting update event from a bounded queue that a listener fills. The JVM-wide
 * default HTTPS socket factory is swapped for the test's own TLS context and restored in a finally
 * block, where the server is also stopped. The autostart test checks that asking for autostart has
 * no effect where it is unsupported.
 */
package net.dalnovan.iws_desktop_context.context.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import net.dalnovan.iws.ui.ActivityLoggerImpl;
import net.dalnovan.iws.ui.RuntimeManagerImpl;
import net.dalnovan.iws.ui.SystemArgs;
import net.dalnovan.iws.ui.prefrences.Preferences;
import net.dalnovan.iws_desktop_context.backend.event.Event;
import net.dalnovan.iws_desktop_context.backend.event.EventType;
import net.dalnovan.iws_desktop_context.backend.event.UpdateAvailableEvent;
import net.dalnovan.iws_desktop_context.backend.eventbus.EventListener;
import net.dalnovan.iws_desktop_context.backend.update.UpdateCandidate;
import net.dalnovan.iws_desktop_context.context.EdgeContext;
import net.dalnovan.testsupport.Station;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The EdgeContext as StartupTask builds it, before any login: update check and autostart. */
class EdgeContextOfflineTest {

    /**
     * A fresh folder for each test; start passes it as the runtime directory, and the generated
     * keystore is written into it too.
     */
    @TempDir
    Path mRuntimeDir;

    private Preferences mPrefs;
    private EdgeContext mContext;
    /**
     * Capacity 4: add throws IllegalStateException once four unread events are queued, and that
     * throw happens inside the listener, not in the test.
     */
    private final BlockingQueue<Event> mEvents = new ArrayBlockingQueue<>(4);
    /** Held here: the event handler keeps listeners only weakly, as the UI's controllers are held by their views. */
    private final EventListener mListener = new EventListener() {
        // The blocking queue hands the event to the test thread, which waits for it in poll.
        public void onEvent(Event event) { mEvents.add(event); }
        public List<EventType> getNotifyTypes() {
            // Both the available and the unavailable outcome are delivered, so either one ends the
            // wait in the test; an unavailable event would then not pass the cast to
            // UpdateAvailableEvent.
            return List.of(EventType.UpdateAvailableEvent, EventType.UpdateUnavilableEvent);
        }
    };

    @BeforeEach
    void start() {
        // Equivalent to a command line that gives only -runtimedir, pointing at the temporary
        // folder.
        SystemArgs args = SystemArgs.parseSystemArguments(new String[] {"-runtimedir", mRuntimeDir.toString()});
        mPrefs = Station.preferences(mRuntimeDir, "https://127.0.0.1/update.json"); // no update server here
        // the version the installed program reports (from its jar manifest)
        RuntimeManagerImpl runtime = new RuntimeManagerImpl(args) {
            @Override
            public String getVersion() {
                return "4.1.0.10";
            }
        };
        // The context is built from just these three parts, before any login exists.
        mContext = new EdgeContextBuilder().setActivityLogger(new ActivityLoggerImpl()).setPreferenceManager(mPrefs)
                .setRuntimeManager(runtime).create();
    }

    @AfterEach
    void stop() {
        // Shut down after each test, so the next test builds a new context over its own folder.
        mContext.shutdown();
    }

    @Test
    void userRequestedCheckOffersTheFirstNewerReleaseForThisPlatformInTheUserLanguage() throws Exception {
        // One TLS context is both the server's key source and the client's trust source, so the
        // handshake needs no certificate outside this keystore.
        SSLContext tls = selfSignedTls();
        // Port 0 lets the system pick a free port, which is read back from getAddress for the
        // update URL; a backlog of 0 means the system default.
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        BlockingQueue<String> agents = new ArrayBlockingQueue<>(4);
        server.createContext("/update.json", exchange -> {
            // Records the User-Agent of each request so the test can check what the client sent.
            agents.add(exchange.getRequestHeaders().getFirst("User-Agent"));
            byte[] body;
            // The JSON is a classpath resource in this test class's package.
            try (InputStream in = getClass().getResourceAsStream("update.json")) {
                body = in.readAllBytes();
            }
            // Sending the exact length makes the response use a fixed Content-Length rather than
            // chunked transfer.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // The default factory applies to the whole JVM, so it is saved here and put back in
        // finally; otherwise later tests would keep the self-signed trust.
        SSLSocketFactory previous = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        try {
            // The preferences change after the context was built, so the test relies on the check
            // reading them when it runs.
            mPrefs.setPreference("update.config", "update.repo.url",
                    "https://127.0.0.1:" + server.getAddress().getPort() + "/update.json");
            // Language pt with country BR selects the Portuguese change text asserted below.
            mPrefs.setPreference("application.ui", "localization.lang", "pt");
            mPrefs.setPreference("application.ui", "localization.country", "BR");
            // The listener is added before the check starts, so the event cannot arrive before
            // anyone is listening.
            mContext.addEventLisntener(mListener);

            mContext.getUpdateManager().asyncCheckForUpdate(true, true);

            // Waits up to 20 seconds; poll returns null if no event came in that time.
            UpdateAvailableEvent event = (UpdateAvailableEvent) mEvents.poll(20, TimeUnit.SECONDS);
            UpdateCandidate candidate = event.getUpdateCandidate();
            assertEquals("4.1.0.11", candidate.getVersion());
            assertEquals("https://downloads.test/edge-4.1.0.11.bin", candidate.getDirectDownloadLink());
            assertEquals("Correções", candidate.getChanges().getString(0));
            assertTrue(event.isUserRequested());
            // The agent string carries the version from the overridden getVersion; poll returns
            // null if no request reached the server.
            assertEquals("Examplecorp-IWS.4.1.0.10", agents.poll());
        } finally {
            // Restored even when an assertion throws; the server is then stopped with no delay.
            HttpsURLConnection.setDefaultSSLSocketFactory(previous);
            server.stop(0);
        }
    }

    /** A certificate for 127.0.0.1 made with the JDK's keytool, trusted by this JVM's HTTPS client. */
    private SSLContext selfSignedTls() throws Exception {
        Path keystore = mRuntimeDir.resolve("tls.p12");
        // Uses keytool from the running JDK's home, so the tool need not be on PATH; the IP
        // subject alternative name lets hostname checks pass for the loopback address, and the
        // validity is two days.
        Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-keyalg", "RSA", "-alias", "update", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1",
                "-validity", "2", "-storetype", "PKCS12", "-keystore", keystore.toString(),
                "-storepass", "changeit", "-keypass", "changeit").redirectErrorStream(true).start();
        // Copies keytool's output, with stderr merged in, to stdout so it shows in the test log
        // and the process cannot block on a full pipe.
        keytool.getInputStream().transferTo(System.out);
        // The keystore is read only after keytool has exited with 0.
        assertEquals(0, keytool.waitFor());
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keystore)) {
            store.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, "changeit".toCharArray());
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // The trust manager trusts the certificate in this same store, so the client accepts
        // exactly the server's certificate.
        trust.init(store);
        SSLContext tls = SSLContext.getInstance("TLS");
        // A null random source leaves the default SecureRandom in use.
        tls.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
        return tls;
    }

    @Test
    void autostartIsUnsupportedOnLinuxAndStaysOff() {
        // On the platform this runs on, autostart reports unsupported, and asking to enable it
        // must leave it disabled.
        assertFalse(mContext.isSystemAutoStartSupported());
        mContext.setSystemAutoStart(true);
        assertFalse(mContext.isSystemAutoStartEnabled());
    }
}
