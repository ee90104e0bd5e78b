/*
 * Gives tests a program context signed in to a locally started server process, plus HTTP helpers
 * for acting as other users. as starts FX, the server and the context, and saves the username in
 * the credentials. The constructor then runs the program's own login with an anonymous web-view
 * controller and blocks until that controller delivers a session or an error. rest and admin talk
 * to the server directly, and rest uses a bearer token that token() obtains once per user. close
 * deactivates and stops the context before stopping the server.
 */
package net.dalnovan.testsupport;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import net.dalnovan.eii.client.ClientSession;
import net.dalnovan.eii.client.event.PushNotificationEvent;
import net.dalnovan.eii.client.http.Error;
import net.dalnovan.eii.client.http.oauth.ConfirmEntryAsync;
import net.dalnovan.eii.client.http.oauth.LoginHelper;
import net.dalnovan.eii.client.http.oauth.LoginStep;
import net.dalnovan.iws.app.ApplicationContext;
import net.dalnovan.iws.ui.element.login.LoginWebViewController;

import org.json.JSONObject;

/**
 * Edge II signed in to the stand-in server as the login window signs in: ApplicationContext
 * .openLoginHelper with the login web view as LoginEnvironment, LoginHelper.login (registration,
 * PKCE, token exchange, world entry), then ApplicationContext.setAppActive(true) as the web view's
 * onProgress does. Only the browser's part (load the sign-in page, hand the redirect to
 * LoginHelper.onUrlCallback) is done here over HTTP, with the page's login_hint. Other users act
 * through the server's REST API with their own tokens.
 */
public final class SignedInEdgeII implements AutoCloseable {
    public static final String BOB = "22222222-2222-4222-8222-222222222222";
    public static final String WAREHOUSE_FIRE = "0d0d0d0d-0000-4000-8000-000000000001";
    public static final String INCIDENT_TEMPLATE = "0b0b0b0b-0000-4000-8000-00000000000a";

    public final StandInServer server;
    public final ApplicationContext ac;
    public final ClientSession session;
    public final TestApp.Events events = new TestApp.Events();
    /**
     * Redirects are never followed, so the authorize response keeps its Location header, which is
     * where the code is read from.
     */
    private final HttpClient mHttp = HttpClient.newBuilder().followRedirects(HttpClient.Redirect.NEVER).build();
    /**
     * Access tokens keyed by username, filled on first use by token() and reused after that.
     */
    private final Map<String, String> mTokens = new HashMap<>();

    private SignedInEdgeII(StandInServer server, ApplicationContext ac) throws Exception {
        this.server = server;
        this.ac = ac;
        // Registered before login starts, so events posted during sign-in are recorded too.
        ac.register(events);
        CompletableFuture<ClientSession> done = new CompletableFuture<>();
        // A one-element array lets the anonymous controller reach the helper, which only exists
        // once openLoginHelper returns below.
        LoginHelper[] helper = new LoginHelper[1];
        LoginWebViewController browser = new LoginWebViewController() {
            @Override
            public void navigateBrowser(String url) {
                // Runs on its own thread so the login call is not held up by the HTTP round trip;
                // any failure completes done exceptionally, and the constructor rethrows it from
                // done.get.
                new Thread(() -> {
                    try {
                        // Appends the saved username as login_hint and treats the response as a
                        // redirect whose Location goes to onUrlCallback; if no Location header
                        // comes back, orElseThrow fails the login.
                        HttpResponse<String> page = get(url + "&login_hint=" + ac.getSettings().getCredentials().getUsername(), null);
                        helper[0].onUrlCallback(page.headers().firstValue("Location").orElseThrow());
                    } catch (Exception e) {
                        done.completeExceptionally(e);
                    }
                }, "test-browser").start();
            }

            @Override
            public void onProgress(int completed, int total, LoginStep step, ClientSession clientSession) {
                // Progress reports without a session are ignored; the first one that carries a
                // session marks the app active, as the real web view does, and releases the
                // constructor.
                if (clientSession != null) {
                    ApplicationContext.getInstance().setAppActive(true);
                    done.complete(clientSession);
                }
            }

            @Override
            public void onError(Error error, LoginStep step) {
                done.completeExceptionally(new AssertionError(step + ": " + error));
            }

            @Override
            public void onConfirmEntry(ConfirmEntryAsync confirm) {
                // Always accepts the world-entry confirmation, so login proceeds without asking.
                confirm.accept();
            }
        };
        helper[0] = ac.openLoginHelper(browser, "http://login-redirect.example");
        helper[0].login();
        // Waits up to 30 seconds; an onError or a browser-thread failure comes back here wrapped
        // in ExecutionException.
        session = done.get(30, TimeUnit.SECONDS);
    }

    /** Starts the stand-in server and signs the user in, with settings in baseDir. */
    public static SignedInEdgeII as(String user, Path baseDir) throws Exception {
        Fx.start();
        StandInServer server = StandInServer.start().awaitReady();
        // If the context fails to start or sign in, the server process is closed before the
        // failure is rethrown, so the process does not outlive the test.
        try {
            ApplicationContext ac = TestApp.start(baseDir, "-ServerUrl", server.url);
            // The username must be in the saved credentials before login, because navigateBrowser
            // reads it from the settings for the login_hint.
            ac.getSettings().saveCredentials(ac.getSettings().getCredentials().setUsername(user));
            return new SignedInEdgeII(server, ac);
        } catch (Throwable t) {
            server.close();
            throw t;
        }
    }

    /** A REST call of another user (its own sign-in, code + PKCE), returning the JSON answer. */
    public JSONObject rest(String user, String method, String path, String json) throws Exception {
        HttpRequest.Builder b = HttpRequest.newBuilder(URI.create(server.url + path)).header("Content-Type", "application/json")
                .header("Authorization", "Bearer " + token(user))
                .method(method, json == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(json));
        HttpResponse<String> res = mHttp.send(b.build(), HttpResponse.BodyHandlers.ofString());
        // Any status outside 200–299 fails with the path, status and body; a 2xx body must be a
        // JSON object, or the JSONObject constructor throws.
        if (res.statusCode() / 100 != 2) {
            throw new IllegalStateException(path + ": " + res.statusCode() + " " + res.body());
        }
        return new JSONObject(res.body());
    }

    /** An operator hook of the stand-in (POST /admin/...). */
    public void admin(String pathAndQuery, String json) throws Exception {
        HttpResponse<String> res = mHttp.send(HttpRequest.newBuilder(URI.create(server.url + "/admin/" + pathAndQuery))
                .header("Content-Type", "application/json")
                .POST(json == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(json)).build(),
                HttpResponse.BodyHandlers.ofString());
        // Same 2xx check as rest, but the answer body is discarded.
        if (res.statusCode() / 100 != 2) {
            throw new IllegalStateException(pathAndQuery + ": " + res.statusCode() + " " + res.body());
        }
    }

    private String token(String user) throws Exception {
        if (!mTokens.containsKey(user)) {
            // The verifier is fixed per user. Its challenge is the SHA-256 of its ASCII bytes,
            // base64url-encoded without padding, which is the S256 form the server checks against
            // the verifier at the token endpoint.
            String verifier = "test-verifier-" + user + "-" + "v".repeat(40);
            String challenge = Base64.getUrlEncoder().withoutPadding()
                    .encodeToString(MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII)));
            String redirect = URLEncoder.encode("http://login-redirect.example", StandardCharsets.UTF_8);
            String location = get(server.url + "/mut/oauth2/authorize?response_type=code&client_id=test&state=s"
                    + "&code_challenge_method=S256&code_challenge=" + challenge + "&redirect_uri=" + redirect
                    + "&login_hint=" + user, null).headers().firstValue("Location").orElseThrow();
            String code = location.replaceAll(".*[?&]code=([^&]*).*", "$1");
            HttpResponse<String> res = mHttp.send(HttpRequest.newBuilder(URI.create(server.url + "/mut/oauth2/access_token"))
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .POST(HttpRequest.BodyPublishers.ofString("grant_type=authorization_code&client_id=test&code=" + code
                            + "&code_verifier=" + verifier + "&redirect_uri=" + redirect)).build(), HttpResponse.BodyHandlers.ofString());
            // Cached, so later rest calls for the same user skip the sign-in round trip.
            mTokens.put(user, new JSONObject(res.body()).getString("access_token"));
        }
        return mTokens.get(user);
    }

    private HttpResponse<String> get(String url, String token) throws Exception {
        HttpRequest.Builder b = HttpRequest.newBuilder(URI.create(url));
        if (token != null) {
            b.header("Authorization", "Bearer " + token);
        }
        return mHttp.send(b.build(), HttpResponse.BodyHandlers.ofString());
    }

    /** Waits until the STOMP subscription delivers pushes (a harmless PRESENCE/UPDATE, repeated). */
    public void awaitPushes() throws Exception {
        // The world UUID from the session's decoded id token is the address the push is sent to.
        String me = session.getClientAuth().getToken().getIdTokenDecoded().getWorldUuid();
        until(() -> {
            try {
                // Sends a push on every poll and allows 200 ms for delivery. The loop ends once
                // any PushNotificationEvent has been recorded. Checked exceptions are wrapped
                // because a BooleanSupplier cannot throw them.
                admin("push", new JSONObject().put("to", me).put("category", "PRESENCE").put("action", "UPDATE").toString());
                Thread.sleep(200);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            return !events.of(PushNotificationEvent.class).isEmpty();
        });
    }

    /** Waits up to 20 s for a condition the program reaches on its own threads. */
    public static void until(BooleanSupplier condition) throws Exception {
        EdgeIIRun.await(condition, 20);
    }

    @Override
    public void close() throws Exception {
        // The finally block stops the server even if deactivating or stopping the context throws.
        try {
            ac.setAppActive(false);
            TestApp.stop(ac);
        } finally {
            server.close();
        }
    }
}
