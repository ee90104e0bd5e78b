package net.dalnovan.eii.client.http.oauth;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.dalnovan.eii.client.Client;
import net.dalnovan.eii.client.ClientSession;
import net.dalnovan.eii.client.ClientSessionDefault;
import net.dalnovan.eii.client.Environment;
import net.dalnovan.eii.client.JwtException;
import net.dalnovan.eii.client.SaveStateUtils;
import net.dalnovan.eii.client.http.ClientAuth;
import net.dalnovan.eii.client.http.DeviceRegistration;
import net.dalnovan.eii.client.http.Error;
import net.dalnovan.eii.client.http.Result;
import net.dalnovan.eii.client.http.Token;
import net.dalnovan.eii.client.http.TokenId;
import net.dalnovan.eii.client.http.TokenUnsafe;
import net.dalnovan.eii.client.http.wrapper.HttpClient;
import net.dalnovan.eii.client.http.wrapper.HttpClientFactory;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs an OAuth authorization-code login with a PKCE code_verifier, then world entry. Nonce,
 * registration and progress live in fields, so only one login flow runs per instance at a time.
 */
public class LoginHelper {

    private static final Logger LOG = LoggerFactory.getLogger(LoginHelper.class);
    private static final MediaType OK_HTTP_JSON = MediaType.parse("application/json; charset=utf-8");
    private static final String CODE = "code";
    private final Client mClient;
    private final LoginEnvironment mEnvironmentInfo;
    private final Environment mEnvironment;
    private final Gson mConverter;
    private final String mRedirectUrl;
    private final LoginComplete mLoginComplete;
    private final String mFqdn;
    private final Random mRandom = new SecureRandom();
    private final HttpClient mHttp = HttpClientFactory.create();
    // If there are concurrent login flows a more robust cache structure will need to be implemented.
    private DeviceRegistration mRegistrationCache;
    private String mHostUrl;
    private LoginProgress mProg;
    // Sent as the OAuth state parameter and checked against the redirect callback
    private String mNonce;

    /**
     * Use to provide the final lifecycle of client login
     */
    public interface LoginComplete {
        ClientSessionDefault.ClientLifecycle getClientLifecycle();

        void onLoginComplete(ClientSession clientSession);
    }

    public LoginHelper(Client client, Environment environment, LoginEnvironment envInfo, LoginComplete complete, String redirectUrl, String fqdn) {
        mClient = client;
        mEnvironmentInfo = envInfo;
        mRedirectUrl = redirectUrl;
        mConverter = new Gson();
        mEnvironment = environment;
        mLoginComplete = complete;
        mFqdn = fqdn;
    }

    /**
     * This does NOT logout the user, but simply removes the client id information only so the client may re-register.
     */
    public void deleteDeviceRegistration() {
        SaveStateUtils.saveDeviceRegistration(mEnvironment, null, mFqdn);
    }

    /**
     * Start the login flow.<br/>
     * This method will likely take varying amounts of time to return.<br/>
     * <br/>
     * Order of events: <br/>
     * 
     * LoginEnvironment#onProgress() - called numerous times to report login progress. Report on completion steps and total steps
     * called incrementally as login progresses<br/>
     * LoginEnvironment#navigateBrowser() - called once at the beginning of authentication to initiate browser login
     *
     * LoginEnvironment#onError() called when error occurs during login
     * LoginEnvironment#onConfirmEntry() - optional to confirm login
     * <br/>
     * @throws LoginURLException
     */
    public void login() throws LoginURLException {

        // A blank fqdn throws IllegalArgumentException, not LoginURLException, because the check
        // runs before the try block.
        if (StringUtils.isBlank(mFqdn)) {
            throw new IllegalArgumentException("blank value");
        }

        // startingUrl must meet our minimum requirements
        try {
            // Stores the URL as normalized by URI.toURL, not the raw fqdn.
            mHostUrl = validateHost(mFqdn);
        } catch (URISyntaxException | MalformedURLException | IllegalArgumentException ex) {
            throw new LoginURLException("Invalid URL, not in the form 'http(s)://organization.domain'", ex);
        }

        DeviceRegistration deviceRegistration = SaveStateUtils.loadDeviceRegistration(mEnvironment, mFqdn);

        // Precondition - Verify currently saved client id is the same clientId as default in environment (supports client id +
        // environment)
        if (deviceRegistration != null && !StringUtils.equals(deviceRegistration.getClientId(), "lnk360-client")) {
            // Clear tokens
            LOG.warn("Previous clientId did not match, deleting tokens: {}", "lnk360-client");
            deleteDeviceRegistration();
            SaveStateUtils.saveClientAuth(mEnvironment, null, mFqdn);
        }

        ClientSession session = mClient.getClientSession();

        // Check session, if session is present during login, then this was damn easy to handle.
        if (session != null) {
            // A live session needs only world entry, so the plan is 1 step.
            mProg = new LoginProgress(1);
            enterWorld(true, true);
            return;
        }

        // We are going to handle device registration now
        if (deviceRegistration != null && deviceRegistration.getCodeVerifier() != null) {
            // Device is already registered
            mProg = new LoginProgress(3);
            authenticate(deviceRegistration);
            mRegistrationCache = deviceRegistration;
            return;
        }

        // A fresh device plans 4 steps.
        mProg = new LoginProgress(4);

        // Gotta register baby
        // Client is NOT authenticated, must register
        String tempUrl = mHostUrl;
        if (!tempUrl.startsWith("https://") && !tempUrl.startsWith("http://")) {
            tempUrl = "http://" + tempUrl;
            if(LOG.isWarnEnabled()) {
                LOG.warn("URL does not specify scheme. Adding http:// " + tempUrl);
            }
        }
        final String finalUrl = tempUrl;

        deviceRegistration = createDeviceRegistration(finalUrl);
        // Saved before the browser opens, so parseRedirectUrl can reload it if the cache is null
        // when the callback arrives.
        SaveStateUtils.saveDeviceRegistration(mEnvironment, deviceRegistration, mFqdn);

        authenticate(deviceRegistration);
    }

    /**
     * Call on oauth redirect callback
     * @param redirectUrl the redirect url from webview
     * @return true if the url was intercepted as an oauth callback
     */
    public Boolean onUrlCallback(String redirectUrl) {
        // Returns false for URLs that are not the registered redirect. The lambda runs later, from
        // the token HTTP callback.
        return parseRedirectUrl(redirectUrl, (error, auth) -> {

            if (error != null) {
                LOG.error("Authorization error: {}", error);
                mEnvironmentInfo.onError(error, LoginStep.Authorization);
            } else {

                // Only users holding ROLE_WORLD_PARTICIPANT get their auth saved and go on to
                // world entry.
                if (auth.getToken().getIdTokenDecoded().getUserRoles().contains(TokenId.UserRole.ROLE_WORLD_PARTICIPANT)) {
                    // This is it, the authorization was successful! Users can go into the world with us now.
                    SaveStateUtils.saveClientAuth(mEnvironment, auth, mFqdn);
                    mProg.completeStep(LoginStep.Authorization);
                    mEnvironmentInfo.onProgress(mProg.completed(), mProg.total(), LoginStep.Authorization, null);

                    // Initial attempt, so a 409 can ask for confirmation. A 400 is reported as an
                    // error, not treated as expired tokens.
                    enterWorld(true, false);
                } else {
                    LOG.info("User lacks role world_participant");
                    mEnvironmentInfo.onError(new Error("User lacks ROLE_WORLD_PARTICIPANT"), LoginStep.Authorization);
                }
            }
        });
    }

    private void authenticate(DeviceRegistration registration) {
        LOG.debug("Visiting authenticate().");
        mRegistrationCache = registration;
        // A new nonce for each browser login makes any redirect carrying an earlier state fail the
        // check in authorize.
        mNonce = generateNonce();
        String uri = registration.getLoginWebPageUrl(mNonce);

        // Just call the navigation when trying to login. The activity should override UrlListener
        mEnvironmentInfo.navigateBrowser(uri);
    }

    private void authorize(Result<Error, ClientAuth> result, Map<String, String> parameters) {
        LOG.debug("Visiting authorize");

        // The state check comes first, so a redirect from another login never exchanges its code.
        if (!StringUtils.equals(mNonce, parameters.get("state"))) {
            LOG.warn("Authentication failed: mismatched nonce");
            result.onResult(new Error("Mismatched nonce"), null);
            return;
        }

        if (parameters.get(CODE) == null) {
            LOG.warn("Authentication failed: null code parameter");
            result.onResult(new Error("Missing code parameter"), null);
            return;
        }

        if (mRegistrationCache.getRedirectUrl() == null) {
            LOG.warn("Authentication failed: null redirect url");
            result.onResult(new Error("Missing redirect url"), null);
            return;
        }

        // The code_verifier must be the one whose registration built the login URL, or the token
        // endpoint cannot match the PKCE challenge.
        RequestBody body = new FormBody.Builder()
                .add("grant_type", "authorization_code")
                .add(CODE, parameters.get(CODE))
                .add("redirect_uri", mRegistrationCache.getRedirectUrl())
                .add("client_id", mRegistrationCache.getClientId())
                .add("code_verifier", mRegistrationCache.getCodeVerifier())
                .build();

        Request request = new Request.Builder()
                .url(mRegistrationCache.getBaseUrl() + "/mut/oauth2/access_token")
                .post(body).build();
        mHttp.newCall(request, (error, response) -> {
            if (error != null) {
                LOG.error("Authorization failed", error.getException());
                result.onResult(new Error(error.getException()), null);
                return;
            }

            try {
                // Accepts 200 or 201 with a body. Anything else fails and drops the saved
                // registration.
                if ((response.code() == HttpURLConnection.HTTP_CREATED || response.code() == HttpURLConnection.HTTP_OK)
                        && response.body() != null) {

                    /* Use this token to enter the world! */
                    final Token token = mConverter.fromJson(response.body().charStream(), TokenUnsafe.class).toSafe();
                    ClientAuth clientAuth = new ClientAuth.Builder()
                            .setToken(token)
                            .setDeviceRegistration(mRegistrationCache)
                            .setEnvironment(mEnvironment)
                            .build();
                    result.onResult(null, clientAuth);
                } else {
                    LOG.error(String.format("authorize#onResponse code %d%n\t\tmessage: %s", response.code(), response.message()));
                    result.onResult(new Error("Unable to get authorization token", response.code()), null);

                    // Get rid of the device registration so future logins start fresh
                    deleteDeviceRegistration();
                }
            } catch (JsonSyntaxException | JwtException e) {
                LOG.error("Unable to parse tokens from authorization.", e);
                result.onResult(new Error("Unable to parse tokens from Authorization.", e), null);
                return;
            } finally {
                // Runs on every path after a response arrives, including parse failures, so the
                // body is always closed.
                response.close();
            }
        });
    }

    /**
     * isInitialAttempt false sends the force flag on /enter. ignore400Error treats a 400 like an
     * expired token.
     */
    private void enterWorld(boolean isInitialAttempt, boolean ignore400Error) {
        LOG.debug("Visiting enterWorld().");

        final ClientSession session = mClient.getClientSession();
        if (session == null) {
            LOG.warn("[WARN] session is null on enter world!");
            mEnvironmentInfo.onError(new Error("Session is null on enter world"), LoginStep.WorldEntry);
            return;
        }

        session.getRestService().entry().enter(!isInitialAttempt, (failure, entryResponse) -> {
            if (failure != null) {
                // A negative code is reported as no network, with no retry.
                if (failure.getCode() < 0) {
                    LOG.info("No network on /enter");
                    mEnvironmentInfo.onError(failure, LoginStep.NoNetwork);
                } else if (failure.getCode() == 401 || (failure.getCode() == 400 && ignore400Error)) {
                    // Authorization token must be expired
                    LOG.info("Refresh token has expired: ignore404: {} - {}", ignore400Error, failure);
                    // Get rid of the tokens so future logins will be on a fresh slate (ha, like that's possible)
                    SaveStateUtils.saveClientAuth(mEnvironment, null, mFqdn);
                    // Add 2 extra steps to report a full futile attempt
                    mProg.addSteps(2);
                    authenticate(session.getClientAuth().getDeviceRegistration());
                } else if (failure.getCode() == 404) {
                    // Identity had been deleted.
                    LOG.info("Identity not found on login /enter");
                    SaveStateUtils.saveClientAuth(mEnvironment, null, mFqdn);
                    mEnvironmentInfo.onError(failure, LoginStep.IdentityNotFound);
                } else if (failure.getCode() == 409 && isInitialAttempt) {
                    LOG.info("Existing device is logged in to this user. Confirming activating this device.");

                    mEnvironmentInfo.onConfirmEntry(new ConfirmEntryAsync() {
                        @Override
                        public void accept() {
                            LOG.info("Forcing login for this user");
                            enterWorld(false, false);
                        }

                        @Override
                        public void deny() {
                            LOG.info("Login canceled. User does not want to overwrite exiting login");
                            SaveStateUtils.saveClientAuth(mEnvironment, null, mFqdn);
                            Error error = new Error("Login canceled due to exiting logged in user");
                            mEnvironmentInfo.onError(error, LoginStep.WorldEntry);
                        }
                    });
                } else {
                    LOG.error("World entry failed: {}", failure);
                    mEnvironmentInfo.onError(failure, LoginStep.WorldEntry);
                }
            } else {
                // Save Entry response, then get presence contexts, then the dance is completed.
                session.getClientAuth().setEntryResponse(entryResponse);
                SaveStateUtils.saveClientAuth(mEnvironment, session.getClientAuth(), mFqdn);

                // Failing to fetch presence contexts is logged but does not fail the login.
                session.getRestService().presence().getContexts((error, contexts) -> {
                    if (error == null) {
                        session.getClientAuth().setPresenceContexts(contexts);
                    } else {
                        LOG.debug("Get presence contexts failed !");
                    }

                    danceSuccessfullyComplete(session);
                });
            }
        });
    }

    /**
     * Call at the end of the two-step dance of logging in
     */
    private void danceSuccessfullyComplete(ClientSession session) {
        // The listener gets the session before the app is marked active. The final progress call
        // comes last and is the only one carrying the session.
        mProg.completeStep(LoginStep.WorldEntry);

        mLoginComplete.onLoginComplete(session);
        session.setAppActive(true);

        mEnvironmentInfo.onProgress(mProg.completed(), mProg.total(), LoginStep.WorldEntry, session);
    }

    /*
     * Verifies the validity of the URL that the user provides.
     * 
     * It will:
     *  
     *  - ensure that the protocol is either http or https
     *  
     *  - ensure that the URL is a valid structure
     */
    private String validateHost(String host) throws URISyntaxException, MalformedURLException {
        URI uri = new URI(host);

        String ret = uri.toURL().toString();

        String scheme = uri.getScheme().toLowerCase();
        if (!"http".equals(scheme) && !"https".equals(scheme)) {
            throw new IllegalArgumentException(
                    "Wrong scheme: " + scheme + ". Must be http or https.");
        }

        return ret;
    }

    private boolean parseRedirectUrl(final String redirectUrl, final Result<Error, ClientAuth> result) {
        // Null or empty input is never treated as a callback.
        if (StringUtils.isEmpty(redirectUrl)) {
            return false;
        }

        // Here we must be more careful, because cache may have been deleted while
        // authenticate process is in progress
        if (mRegistrationCache == null) {
            mRegistrationCache = SaveStateUtils.loadDeviceRegistration(mEnvironment, mFqdn);
        }

        if (mRegistrationCache == null) {
            LOG.error("No DeviceRegistration available for parsing URLs.");
            return false;
        }

        // A prefix match on the registered redirect URL. Query and fragment follow it.
        if (redirectUrl.startsWith(mRegistrationCache.getRedirectUrl())) {
            // Continue on to try authorization
            Map<String, String> parameters = parseUriParameters(redirectUrl);

            // Next step! Maybe.
            mProg.completeStep(LoginStep.Authentication);
            // Reports Authentication as done before the code is exchanged, even if authorize then
            // fails.
            mEnvironmentInfo.onProgress(mProg.completed(), mProg.total(), mProg.step(), null);

            authorize(result, parameters);

            return true;
        }

        return false;
    }

    private static String base64URLEncode(byte[] byteData) {
        // Replace URL_unfriendly characters
        return Base64.getUrlEncoder().encodeToString(byteData)
                .replaceAll("/", "_")
                .replaceAll("\\+", "-")
                .replaceAll("=", "");
    }

    private DeviceRegistration createDeviceRegistration(String url) {
        // A UUID string is 36 bytes, which base64url-encodes to 48 characters with no padding.
        // That is within PKCE's 43 to 128 character verifier length.
        String codeVerifier = base64URLEncode(UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8));

        return new DeviceRegistration.Builder()
                .setResponseType(CODE)
                .setScope("openid email profile")
                .setUrl(url)
                .setRedirectUrl(mRedirectUrl)
                .setCodeVerifier(codeVerifier)
                .build();
    }

    private Map<String, String> parseUriParameters(String uri) {
        Map<String, String> params = new HashMap<>();

        // Takes the part after '?' and drops any '#' fragment. The query is split on '&' and '='
        // and each name and value is then URL-decoded.
        String[] values = StringUtils.split(uri, "?");
        if (values != null && values.length > 1) {
            // values[1] contains desired parameters
            // Remove the fragment (#) in order to get parameters from url
            String[] bookMarker = StringUtils.split(values[1], "#");
            String parameters = bookMarker[0];

            try {
                // Parse parameters of key and values
                String[] keyValues = StringUtils.split(parameters, "&");
                for (String keyValue : keyValues) {
                    String[] nameValue = StringUtils.split(keyValue, "=");
                    // A pair without '=' throws here. The catch logs it and returns only the pairs
                    // read before it.
                    params.put(URLDecoder.decode(nameValue[0], "UTF-8"), URLDecoder.decode(nameValue[1], "UTF-8"));
                }
            } catch (Exception e) {
                if(LOG.isErrorEnabled()) {
                    LOG.error("Unable to parse uri parameters: " + uri, e);
                }
            }
        }
        return params;
    }


    /*
     * Generates random alphanumeric string
     */
    public String generateNonce() {
        // Builds an 11-character nonce from 62 symbols: 0-9 give digits, 10-35 give 'A'-'Z', 36-61
        // give 'a'-'z'. For example 5 gives '5', 15 gives 'F' and 40 gives 'e'.
        StringBuilder sb = new StringBuilder(12);
        for (int i = 0; i < 11; i++) {
            int num = mRandom.nextInt(62);
            sb.append((char) (num < 10 ? '0' + num : num < 36 ? 'A' + num - 10 : 'a' + num - 36));
        }

        return sb.toString();
    }
}
