/*
 * Tests the update check in two ways. One test runs the whole client through TestApp against a
 * local HTTPS server that serves whatever JSON manifest the test has set. The other tests run
 * TaskGetUpdateCandidate directly, with a retriever that returns the manifest without touching the
 * network. update builds entries with a download block per client variant, and manifest wraps them
 * in an updates array. The assertions fix which versions each channel, expiry and malformed entry
 * yield.
 */
package net.dalnovan.client.update;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import net.dalnovan.iws.app.ApplicationContext;
import net.dalnovan.iws.events.UpdateAvailableEvent;
import net.dalnovan.testsupport.TestApp;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Update check against an update.json served over https, and the candidate rules. */
class UpdateCheckTest {

    private static final String SHA256 = "a".repeat(64);
    /**
     * Expiry times in seconds since the epoch, one day ahead and one day behind; candidates report
     * them in milliseconds, hence the later *1000.
     */
    private static final long FUTURE = System.currentTimeMillis() / 1000 + 86_400;
    private static final long PAST = System.currentTimeMillis() / 1000 - 86_400;

    private static HttpsServer server;
    private static SSLSocketFactory previousFactory;
    /**
     * Volatile: the server's handler thread reads manifest and writes userAgent, while the test
     * thread does the opposite.
     */
    private static volatile String userAgent;
    private static volatile String manifest;

    @TempDir
    static Path dir;

    /** A self-signed certificate for 127.0.0.1 that the test JVM trusts. */
    @BeforeAll
    static void serveUpdateJson() throws Exception {
        String ks = dir.resolve("ks.p12").toString();
        // The JDK's own keytool makes a PKCS12 key pair whose certificate carries an IP subject
        // alternative name, so host name checks on the loopback address pass. The certificate is
        // valid for two days.
        Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-alias", "s", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=127.0.0.1",
                "-ext", "SAN=ip:127.0.0.1", "-validity", "2", "-storetype", "PKCS12", "-keystore", ks,
                "-storepass", "secret", "-keypass", "secret").redirectErrorStream(true).start();
        assertTrue(keytool.waitFor(30, TimeUnit.SECONDS) && keytool.exitValue() == 0);
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(ks)) {
            store.load(in, "secret".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, "secret".toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // The same store serves as key material for the server and as trust material for clients,
        // so the self-signed certificate is trusted.
        tmf.init(store);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        previousFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        // Every HttpsURLConnection in this JVM now uses this context; stopServer restores the
        // previous factory.
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());

        // Port 0 lets the system pick a free port, read back with getAddress to build the repo
        // URL.
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/update.json", exchange -> {
            // Kept for the User-Agent assertion; the body is the manifest current at request time.
            userAgent = exchange.getRequestHeaders().getFirst("User-Agent");
            byte[] body = manifest.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    @AfterAll
    static void stopServer() {
        server.stop(0);
        HttpsURLConnection.setDefaultSSLSocketFactory(previousFactory);
    }

    /** One update entry with a download block for every client variant. */
    private static JSONObject update(String version, String type, Long expires) {
        JSONObject u = new JSONObject().put("version", version).put("type", type).put("changes", new JSONArray().put("fixes " + version));
        if (expires != null) {
            u.put("expires", expires);
        }
        for (String variant : List.of("edgeLinux64", "edgeLinux32", "edgeWin64", "edgeWin32", "edgeMac64", "edgeMacArm64")) {
            // Every variant gets a block, so a test can remove one to make an entry unusable for
            // the client's variant.
            u.put(variant, new JSONObject().put("location", "https://dl.test/" + version + ".bin").put("sha256", SHA256));
        }
        return u;
    }

    private static String manifest(JSONObject... updates) {
        return new JSONObject().put("updates", new JSONArray(List.of(updates))).toString();
    }

    @Test
    void betaChannelIsOfferedTheNewestReleaseAndANewerBeta() throws Exception {
        manifest = manifest(update("3.0.0.0", "alpha", null), update("2.0.0.0", "beta", null),
                update("1.5.0.0", "release", FUTURE).put("changes_en_US", new JSONArray().put("en notes")),
                update("1.0.0.0", "release", null));
        ApplicationContext ac = TestApp.start(dir.resolve("base"));
        ac.getSettings().setString("update.config", "update.repo.url", "https://127.0.0.1:" + server.getAddress().getPort() + "/update.json");
        ac.getSettings().setUpdateChannel(UpdateChannel.BETA); // as UpdateChannelDialog.onOk
        TestApp.Events events = new TestApp.Events();
        ac.register(events);
        // The check runs in the background. The loop below polls for up to 20 s, and get(0) fails
        // the test if no UpdateAvailableEvent came.
        ac.getUpdateManager().asyncCheckForUpdate(true, false);

        long end = System.currentTimeMillis() + 20_000;
        while (events.of(UpdateAvailableEvent.class).isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        UpdateAvailableEvent found = events.of(UpdateAvailableEvent.class).get(0);
        assertEquals(List.of("1.5.0.0", "2.0.0.0"), found.getCandidates().stream().map(UpdateCandidate::getVersion).toList());
        // The locale-specific changes_en_US list wins over plain changes.
        assertEquals("en notes", found.getCandidates().get(0).getChanges().getString(0));
        assertEquals(FUTURE * 1000, found.getCandidates().get(0).getExpires());
        assertEquals("https://dl.test/1.5.0.0.bin", found.getCandidates().get(0).getDirectDownloadLink());
        assertTrue(found.shouldShowDialog());
        assertEquals("Dalnovan-IWS." + ac.getVersion(), userAgent);
    }

    private List<String> versions;
    private Long expiration;
    private UpdateChannel releaseType;

    /** Runs the check task (through its JsonRetriever seam) for a client of this version and channel. */
    private void check(String version, UpdateChannel channel, JSONObject... updates) {
        // A fixed client: the edgeLinux64 variant, US locale and downloads under the temp dir. The
        // repo URL goes unused because the retriever ignores it.
        UpdateProperties client = new UpdateProperties() {
            public String getVersion() { return version; }
            public Locale getLocale() { return Locale.US; }
            public UpdateChannel getUpdateChannel() { return channel; }
            public String getUpdateRepoUrl() { return "https://unused.test"; }
            public String getUpdateDownloadLocation() { return dir.resolve("updates").toString(); }
            public String getVariant() { return "edgeLinux64"; }
        };
        JSONObject root = new JSONObject(manifest(updates));
        // The callback stores the list, expiry and channel in fields, and the tests read them
        // right after, relying on run to report before it returns.
        new TaskGetUpdateCandidate(client, (list, expiry, type) -> {
            versions = list.stream().map(UpdateCandidate::getVersion).toList();
            expiration = expiry;
            releaseType = type;
        }, (url, v) -> root).run();
    }

    @Test
    void channelDecidesWhichTypesAreOffered() {
        JSONObject[] all = {update("3.0.0.0", "alpha", null), update("2.0.0.0", "beta", null), update("1.5.0.0", "release", null)};
        check("1.0.0.0", UpdateChannel.RELEASE, all);
        assertEquals(List.of("1.5.0.0"), versions);
        check("1.0.0.0", UpdateChannel.ALPHA, all);
        assertEquals(List.of("1.5.0.0", "3.0.0.0"), versions);
        check("1.0.0.0", UpdateChannel.BETA, update("1.4.0.0", "beta", null), update("1.5.0.0", "release", null));
        // A beta older than the newest release is not offered.
        assertEquals(List.of("1.5.0.0"), versions);
    }

    @Test
    void unusableCandidatesAreSkipped() {
        JSONObject noHash = update("4.0.0.0", "release", null);
        noHash.getJSONObject("edgeLinux64").remove("sha256");
        JSONObject noBlock = update("3.5.0.0", "release", null);
        noBlock.remove("edgeLinux64");
        check("1.0.0.0", UpdateChannel.RELEASE, noHash, noBlock, update("3.0.0.0", "release", PAST),
                update("2.1", "release", null), update("2.0.0.0", "release", null));
        assertEquals(List.of("2.0.0.0"), versions);
        // A client version without four parts gets no candidates at all.
        check("1.0", UpdateChannel.RELEASE, update("2.0.0.0", "release", null));
        assertEquals(List.of(), versions);
    }

    @Test
    void expiredCurrentVersionIsOfferedTheBestOlderOne() {
        check("2.0.0.0", UpdateChannel.RELEASE, update("2.0.0.0", "release", PAST), update("1.9.0.0", "release", null),
                update("1.8.0.0", "release", null));
        assertEquals(List.of("1.9.0.0"), versions);
        assertEquals(PAST * 1000, expiration);
        assertEquals(UpdateChannel.RELEASE, releaseType);
        check("2.0.0.0", UpdateChannel.RELEASE, update("2.0.0.0", "release", FUTURE), update("1.9.0.0", "release", null));
        // Not yet expired: there is nothing newer to offer, but the expiry is still reported.
        assertEquals(List.of(), versions);
        assertEquals(FUTURE * 1000, expiration);
    }
}
