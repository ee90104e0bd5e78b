package net.dalnovan.eii.client;

import net.dalnovan.eii.client.http.ClientAuth;
import net.dalnovan.eii.client.http.oauth.LoginEnvironment;
import net.dalnovan.eii.client.http.oauth.LoginHelper;
import net.dalnovan.eii.client.scheduler.Scheduler;
import net.dalnovan.eii.client.scheduler.SessionScheduler;
import net.dalnovan.eii.client.store.CacheNetworkState;
import net.dalnovan.eii.client.store.DataStoreFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class maintains a single session within the context of a clients registration.
 */
public final class Client implements LoginHelper.LoginComplete, ClientSessionDefault.ClientLifecycle {

    private static final Logger LOG = LoggerFactory.getLogger(Client.class);
    /**
     * Static, so every Client in the process shares one scheduler across all its sessions.
     */
    private static final Scheduler SCHEDULER = new SessionScheduler();

    private final Environment mEnvironment;
    private final String mFqdn;
    private ClientSession mSession;

    /**
     * Creates a client for a given {@link Environment}.
     * @param fqdn Necessary to differentiate between multiple SM endpoints.
     * @param environment This is provided to assimilate the platform environment.
     */
    public Client(String fqdn, Environment environment) {
        mEnvironment = environment;
        mFqdn = fqdn;

    }

    /**
     * Attempts to get a session for this client.  If this fails, the client needs to
     * present a login to the user.
     * @return Session with associated managers.
     */
    public synchronized ClientSession getClientSession() {
        // Restores lazily from auth saved for this fqdn; still null when nothing was saved,
        // meaning a login is needed.
        if (mSession == null) {
            ClientAuth clientAuth = SaveStateUtils.loadClientAuth(mEnvironment, mFqdn);
            if (clientAuth != null) {
                mSession = new ClientSessionDefault(DataStoreFactory.create(), new CacheNetworkState(), mEnvironment, clientAuth, this, SCHEDULER);
            }
        }
        return mSession;
    }

    /**
     * Creates a helper that will login against AWAPI, create a session, and then hand-off to authorizer.
     * @param loginEnvironment Environment for login according to {@link LoginEnvironment}.
     * @param redirectUrl URL where the authorizer should callback.
     * @return Helper that will initialize a client session.
     */
    public synchronized LoginHelper createLoginHelper(LoginEnvironment loginEnvironment, String redirectUrl) {
        // Only warns; the existing session is replaced later, in onLoginComplete, not here.
        if (mSession != null) {
            LOG.warn("A session already exists and will be overwritten if you continue.");
        }
        return new LoginHelper(this, mEnvironment, loginEnvironment, this, redirectUrl, mFqdn);
    }

    // ----------------------------- LoginComplete ----------------------------

    /**
     * This method is used as a callback to supply a session resulting from a login.
     * @param session A session derived from {@link ClientSession}.
     */
    @Override
    public synchronized void onLoginComplete(ClientSession session) {
        if (mSession != null) {
            LOG.warn("Previous session exists. Overwriting");
            // An active session whose ID token differs (another user) is only deactivated, which
            // publishes presence; otherwise it is destroyed quietly without publishing.
            if (mSession.isAppActive() && !mSession.getClientAuth().getToken().getIdToken().equals(session.getClientAuth().getToken().getIdToken())) {
                LOG.warn("Previous session is a different user login, setting previous inactive");
                mSession.setAppActive(false);
            } else {
                mSession.quietDestroy();
            }
        }
        mSession = session;
    }

    // ------------------------ ClientLifecycleCallbacks ----------------------

    @Override
    public synchronized ClientSessionDefault.ClientLifecycle getClientLifecycle() {
        return this;
    }

    @Override
    public synchronized void onLogout(ClientSession session) {
        // Identity check: a logout from a session already replaced by a newer login leaves the
        // current session in place.
        if (mSession == session) {
            mSession = null;
        }
    }

}
