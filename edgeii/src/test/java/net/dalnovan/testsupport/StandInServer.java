/*
 * Runs the server program in a separate JVM for tests and drives it over HTTP. start finds the
 * module's build folder and classpath, picks a free port, launches the server with its output
 * going to a log file, and returns at once. awaitReady must follow, and it polls until the server
 * answers. push, revokeAccess and enterFromOtherDevice reach the admin and OAuth endpoints through
 * the shared post and send helpers. close destroys the process, and a shutdown hook does the same
 * if a test never calls close.
 */
package net.dalnovan.testsupport;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONObject;

/**
 * The stand-in EII server (stubs/eii-server) as its own process on a free port, built into the same
 * build folder name as these tests, and the hooks a test needs from it: pushes and token loss that
 * only the real server's operators cause, and a sign-in from another device of a user.
 */
public final class StandInServer implements AutoCloseable {
    public static final String ALICE = "11111111-1111-4111-8111-111111111111";
    public static final String CAROL = "33333333-3333-4333-8333-333333333333";

    public final String url;
    private final Process mProcess;
    private final HttpClient mHttp = HttpClient.newBuilder().followRedirects(HttpClient.Redirect.NEVER).build();

    private StandInServer(Process process, int port) {
        mProcess = process;
        url = "http://127.0.0.1:" + port;
    }

    /** Starts the server with these further options; {@link #awaitReady} waits until it answers. */
    public static StandInServer start(String... options) throws Exception {
        Path module = Paths.get("..", "stubs", "eii-server").toAbsolutePath().normalize();
        // Takes the name of the folder above these test classes; for example,
        // ".../edgeii/target/test-classes" gives "target". The server module is looked up under
        // that same folder name, falling back to target when that folder has no classpath.txt.
        String buildDir = Paths.get(StandInServer.class.getProtectionDomain().getCodeSource().getLocation().toURI())
                .getParent().getFileName().toString();
        Path dir = Files.exists(module.resolve(buildDir).resolve("classpath.txt")) ? module.resolve(buildDir) : module.resolve("target");
        // The classpath is the module's classes folder followed by the trimmed contents of
        // classpath.txt; readString throws if the file is missing.
        String cp = dir.resolve("classes") + File.pathSeparator + Files.readString(dir.resolve("classpath.txt")).trim();
        int port;
        // Port 0 lets the OS pick a free port; the socket is closed right away so the server
        // process can bind that port.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        // Launches the server with the java binary of the JVM running the tests.
        List<String> command = new ArrayList<>(List.of(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-cp", cp,
                "net.dalnovan.stubs.eii.EiiServer", "--server.port=" + port));
        command.addAll(List.of(options));
        Process p = new ProcessBuilder(command)
                .redirectErrorStream(true).redirectOutput(new File(dir.toFile(), "eii-server-" + port + ".log")).start();
        StandInServer server = new StandInServer(p, port);
        // Destroys the server process when the test JVM exits, even if close is never called.
        Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
        return server;
    }

    public StandInServer awaitReady() throws Exception {
        long end = System.nanoTime() + Duration.ofSeconds(60).toNanos();
        while (true) {
            try {
                // Any HTTP response, whatever its status, counts as ready; only an IOException,
                // such as a refused connection, means the server is not up yet.
                send(HttpRequest.newBuilder(URI.create(url + "/update.json")).build());
                return this;
            } catch (java.io.IOException notYet) {
                // Gives up after 60 seconds, or at once if the process has died, and attaches the
                // last IOException as the cause.
                if (System.nanoTime() > end || !mProcess.isAlive()) {
                    throw new IllegalStateException("stand-in server did not start", notYet);
                }
                Thread.sleep(200);
            }
        }
    }

    /**
     * Makes HttpsURLConnection (the update check and its download) trust the server's self-signed
     * certificate, as -Djavax.net.ssl.trustStore=<keystore> does for the program.
     */
    public static void trust(Path keystore) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keystore)) {
            // Reads the keystore as PKCS12 with a fixed password.
            store.load(in, "changeit".toCharArray());
        }
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(store);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(null, tmf.getTrustManagers(), null);
        // Sets the default socket factory for every HttpsURLConnection created later in this JVM.
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
    }

    /** One push to the user's devices (POST /admin/push). */
    public void push(String identity, String category, String action) throws Exception {
        post("/admin/push", new JSONObject().put("to", identity).put("category", category).put("action", action).toString(), null);
    }

    /** The server forgets the user's access tokens (POST /admin/revoke-access). */
    public void revokeAccess(String username) throws Exception {
        post("/admin/revoke-access?username=" + username, "", null);
    }

    /** The user signs in on another device (code + PKCE, login_hint) and enters the world there. */
    public void enterFromOtherDevice(String username) throws Exception {
        // Uses the same S256 derivation as a normal sign-in, with a fixed verifier, and a
        // client_id of "other" so the entry counts as a separate device.
        String verifier = "other-device-verifier-" + "x".repeat(30);
        String challenge = Base64.getUrlEncoder().withoutPadding()
                .encodeToString(MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII)));
        String redirect = "http://login-redirect.example";
        HttpResponse<String> page = send(HttpRequest.newBuilder(URI.create(url + "/mut/oauth2/authorize?response_type=code"
                + "&client_id=other&state=s&code_challenge_method=S256&code_challenge=" + challenge
                + "&redirect_uri=" + URLEncoder.encode(redirect, StandardCharsets.UTF_8) + "&login_hint=" + username)).build());
        // Keeps only the code parameter's value from the redirect Location, the same way as for
        // the first device.
        String code = page.headers().firstValue("Location").orElseThrow().replaceAll(".*[?&]code=([^&]*).*", "$1");
        String token = new JSONObject(post("/mut/oauth2/access_token", "grant_type=authorization_code&client_id=other&code=" + code
                + "&code_verifier=" + verifier + "&redirect_uri=" + URLEncoder.encode(redirect, StandardCharsets.UTF_8),
                "application/x-www-form-urlencoded")).getString("access_token");
        HttpResponse<String> entry = send(HttpRequest.newBuilder(URI.create(url + "/world/v1/world/entry"))
                .header("Content-Type", "application/json").header("Authorization", "Bearer " + token)
                .POST(HttpRequest.BodyPublishers.ofString("{\"label\":\"other device\"}")).build());
        // World entry must answer exactly 201, which is stricter than the 2xx check in post.
        if (entry.statusCode() != 201) {
            throw new IllegalStateException("other device entry: " + entry.statusCode() + " " + entry.body());
        }
    }

    private String post(String path, String body, String type) throws Exception {
        HttpResponse<String> res = send(HttpRequest.newBuilder(URI.create(url + path))
                .header("Content-Type", type == null ? "application/json" : type)
                .POST(HttpRequest.BodyPublishers.ofString(body)).build());
        // Any status outside 200–299 fails with the path, status and body.
        if (res.statusCode() / 100 != 2) {
            throw new IllegalStateException(path + ": " + res.statusCode() + " " + res.body());
        }
        return res.body();
    }

    private HttpResponse<String> send(HttpRequest request) throws Exception {
        return mHttp.send(request, HttpResponse.BodyHandlers.ofString());
    }

    @Override
    public void close() {
        // Process.destroy asks the process to end and does not wait for it to exit.
        mProcess.destroy();
    }
}
