/*
 * Implements a logged-in session that owns one REST service, push manager, STOMP websocket session
 * and presence timer, with four managers sharing a SessionBundle built in the constructor.
 * Activation state drives the rest: setAppActiveInternal starts or stops the socket, timer and
 * push handling, recomputes the presence status and can publish presence. The REST layer calls
 * back into sessionInvalidated and sessionExpired, and the STOMP layer into onSocketEvent, which
 * uses connect and disconnect timestamps to act once per transition. Logout and expiry clear the
 * saved auth, post a LogoutEvent and ask the ClientLifecycle to drop this session.
 */
package net.dalnovan.eii.client;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import net.dalnovan.eii.client.data.Geolocation;
import net.dalnovan.eii.client.data.PushNotification;
import net.dalnovan.eii.client.data.Status;
import net.dalnovan.eii.client.event.ClientStatusEvent;
import net.dalnovan.eii.client.event.InvalidatedSessionEvent;
import net.dalnovan.eii.client.event.WebSocketEvent;
import net.dalnovan.eii.client.event.collaboration.CollaborationEventActionImpl;
import net.dalnovan.eii.client.event.login.LogoutEvent;
import net.dalnovan.eii.client.http.ClientAuth;
import net.dalnovan.eii.client.http.Result;
import net.dalnovan.eii.client.http.TokenId;
import net.dalnovan.eii.client.http.rest.RestCallback;
import net.dalnovan.eii.client.http.rest.data.PresenceGetContextResponse;
import net.dalnovan.eii.client.scheduler.Scheduler;
import net.dalnovan.eii.client.store.CacheInvalidator;
import net.dalnovan.eii.client.store.CacheNetworkState;
import net.dalnovan.eii.client.store.DataStore;
import net.dalnovan.eii.client.ws.StompEvent;
import net.dalnovan.eii.client.ws.StompListener;
import net.dalnovan.eii.client.ws.StompSession;
import net.dalnovan.eii.client.ws.StompState;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * All objects should be created via {@link Client}.
 */
public class ClientSessionDefault implements ClientSession, RestCallback, StompListener {
    private static final Logger LOG = LoggerFactory.getLogger(ClientSessionDefault.class);
    /**
     * Paired with TimeUnit.MINUTES for the presence ResetTimer, whose callback is
     * presenceTimerProc.
     */
    private static final int DELAY_5_MIN = 5;

    private final ClientAuth mClientAuth;
    private final RestService mRestService;
    private final Environment mEnvironment;
    private final DataStore mDataStore;
    private final SessionBundle mSessionBundle;
    private final ClientLifecycle mClientLifecycle;
    private final CollaborationsManagerDefault mColManager;
    private final SelectorsManagerDefault mSelManager;
    private final IdentityManagerDefault mIdentityManager;
    private final OrganizationManagerDefault mOrganizationManager;
    private final NotificationsManager mPushManager;
    private final ResetTimer mPresenceTimer;
    private final StompSession mStompSession;
    private final CacheInvalidator mCacheInvalidator;
    private final CacheNetworkState mCacheNetworkState;

    private boolean mAppActive = false;
    private Status mStatus =  Status.LOGGED_OFF;
    private StompState mStompStatus = StompState.CLOSED;
    /**
     * Connect and disconnect times in epoch milliseconds; comparing them tells onSocketEvent
     * whether the socket is currently counted as up, so repeated OPENED or CLOSED events are
     * ignored.
     */
    private long mLastWsConnect = 0L;
    private long mLastWsDisconnect = 0L;
    /**
     * Counts consecutive ERROR events; OPENED and CLOSED both reset it to zero.
     */
    private int mWsErrorCount = 0;

    /**
     * @param dataStore data store
     * @param clientAuth Client authentication.
     * @param environment Environment.
     * @param lifecycle Callback for lifecycle events.
     */
    public ClientSessionDefault(DataStore dataStore, CacheNetworkState cacheNetworkState, Environment environment, ClientAuth clientAuth, ClientLifecycle lifecycle, Scheduler scheduler) {
        mClientAuth = clientAuth;
        mEnvironment = environment;
        mClientLifecycle = lifecycle;
        // The REST service gets this session as its RestCallback, so invalidation and expiry come
        // back here.
        mRestService = new RestServiceDefault(clientAuth, mEnvironment, this);
        mDataStore = dataStore;
        mPushManager = new NotificationsManagerImpl(mEnvironment);
        mPresenceTimer = new ResetTimer(DELAY_5_MIN, TimeUnit.MINUTES, "PresenceTimer", this::presenceTimerProc);
        mCacheNetworkState = cacheNetworkState;
        mCacheInvalidator = new CacheInvalidator(mDataStore, mCacheNetworkState);
        // The cache invalidator is registered before the managers are built, so it is a listener
        // on the same push manager that goes into the shared bundle.
        mPushManager.addNotificationsListener(mCacheInvalidator);
        mSessionBundle = new SessionBundle(mEnvironment, mRestService, mPushManager, mDataStore,
            mCacheNetworkState, mClientAuth, scheduler, new CollaborationEventActionImpl(mEnvironment, 300000L));
        mColManager = new CollaborationsManagerDefault(mSessionBundle);
        mSelManager = new SelectorsManagerDefault(mSessionBundle);
        mIdentityManager = new IdentityManagerDefault(mSessionBundle);
        mOrganizationManager = new OrganizationManagerDefault(mSessionBundle);
        mStompSession = new StompSession(environment, clientAuth, this);
        // A session starts AVAILABLE only if the environment accepts push notifications; otherwise
        // it stays LOGGED_OFF until activated.
        if (mEnvironment.acceptingPushNotifications()) {
            mStatus = Status.AVAILABLE;
        }
    }

    @Override
    public ClientAuth getClientAuth() {
        return mClientAuth;
    }

    @Override
    public boolean isValid() {
        // All three checks must pass; a null, empty or whitespace-only device id fails first, and
        // the token null check runs before the auth's own validity check.
        return !StringUtils.isBlank(mClientAuth.getDeviceUuid()) &&
                mClientAuth.getToken() != null &&
                mClientAuth.isValid();
    }

    @Override
    public RestService getRestService() {
        return mRestService;
    }

    @Override
    public boolean isAppActive() {
        return mAppActive;
    }

    @Override
    public void setAppActive(boolean b) {
        LOG.debug(Boolean.toString(b));
        // Publishes presence asynchronously, with sync false and loggingOut false.
        setAppActiveInternal(b, true, false);
    }

    /**
     * Deactivates without publishing presence; no event is fired back to {@link Environment}.
     */
    @Override
    public void quietDestroy() {
        setAppActiveInternal(false, false, false);
    }

    @Override
    public Status getStatus() {
        return mStatus;
    }

    @Override
    public void logout(boolean sync) {
        // loggingOut true forces LOGGED_OFF even on a push-capable device, so the device logoff
        // request is sent; sync decides whether to wait for it before the stored auth is cleared.
        setAppActiveInternal(false, true, sync, true);
        // Saving null under this registration's fqdn clears persisted auth, so
        // Client.getClientSession finds none and a new login is needed.
        SaveStateUtils.saveClientAuth(mEnvironment, null, mClientAuth.getDeviceRegistration().getFqdn());
        mEnvironment.postEvent(new LogoutEvent(mClientAuth));
        if (mClientLifecycle != null) {
            // Client.onLogout clears its reference only if this is its current session.
            mClientLifecycle.onLogout(this);
        }
    }

    @Override
    public void processPushNotification(Map<String, String> dataMap) {
        PushNotification push = PushNotification.parse(dataMap.get("data"));
        mPushManager.processPush(push);
    }

    @Override
    public void postEvent(Object object) {
        mEnvironment.postEvent(object);
    }

    @Override
    public String getLoginName() {
        // These token accessors have no null check, so isValid should hold before they are called.
        return mClientAuth.getToken().getIdTokenDecoded().getUserId();
    }

    @Override
    public String getUserUuid() {
        return mClientAuth.getToken().getIdTokenDecoded().getWorldUuid();
    }

    @Override
    public boolean hasUserRole(TokenId.UserRole role) {
        return mClientAuth.getToken().getIdTokenDecoded().getUserRoles().contains(role);
    }
    // --------------------- Presence and lifecycle callbacks -----------------

    @Override
    public Status getCurrentStatus() {
        // Callback-side read of the same status getStatus returns.
        return mStatus;
    }

    @Override
    public void clientAuthUpdate() {
        // Reconnects with the updated credentials only while active; an inactive session keeps its
        // socket stopped.
        if (mAppActive) {
            mStompSession.startStompSocket(mClientAuth);
        }
    }

    @Override
    public SelectorsManager getSelectorsManager() {
        return mSelManager;
    }

    @Override
    public CollaborationsManager getCollaborationsManager() {
        return mColManager;
    }

    @Override
    public IdentityManager getIdentityManager() {
        return mIdentityManager;
    }

    @Override
    public OrganizationManager getOrganizationManager() {
        return mOrganizationManager;
    }

    @Override
    public void publishPresence(Geolocation geolocation) {
        publishPresence(geolocation, false);
    }

    @Override
    public StompState getWebsocketStatus() {
        return mStompStatus;
    }

    @Override
    public void setUnpublished() {
        LOG.debug("Session unpublished");
        mClientAuth.setUnpublished();
        // Deactivates without publishing presence, so the sync flag has no effect here; unlike
        // sessionInvalidated it marks the auth unpublished rather than invalidated.
        setAppActiveInternal(false, false, true);
        mEnvironment.postEvent(new InvalidatedSessionEvent());
    }

    @Override
    public void refreshTokensOnSIP401(Result<net.dalnovan.eii.client.http.Error, Boolean> result) {
        // Success is judged only by the absence of an error; the returned identity is ignored.
        mSessionBundle.getRestService().identity().get(getUserUuid(), (e, i) -> {
            result.onResult(e, e == null);
        });
    }

    // ------------------- RestCallback Implementation ------------------------

    @Override
    public void sessionInvalidated() {
        LOG.debug("Session invalidated");
        // Quiet deactivation comes before invalidating the auth; persisted auth is left in place,
        // unlike sessionExpired.
        setAppActiveInternal(false, false, false);
        mClientAuth.invalidate();
        mEnvironment.postEvent(new InvalidatedSessionEvent());
    }

    @Override
    public void sessionExpired() {
        LOG.debug("Session expired");
        // Follows logout without publishing presence, leaving status LOGGED_OFF before the saved
        // auth is cleared.
        setAppActiveInternal(false, false, false, true);
        SaveStateUtils.saveClientAuth(mEnvironment, null, mClientAuth.getDeviceRegistration().getFqdn());
        mEnvironment.postEvent(new LogoutEvent(mClientAuth));
        if (mClientLifecycle != null) {
            mClientLifecycle.onLogout(this);
        }
    }

    // ------------------------ StompListener Implementation ------------------

    @Override
    public void onSocketEvent(StompEvent stompEvent) {
        if (LOG.isInfoEnabled()) {
            LOG.info("Lifecycle Event: " + stompEvent.toString());
        }

        // Stored before the switch, so getWebsocketStatus reflects every state, including ones the
        // switch does not handle.
        mStompStatus = stompEvent.getStompState();

        switch (mStompStatus) {
            case OPENED:
                mWsErrorCount = 0;
                // Acts only on the first OPENED after a disconnect. Initially both times are 0, so
                // 0 <= 0 passes and the connect time is set; a second OPENED sees connect >
                // disconnect and does nothing, so the cache reset and subscriptions run once per
                // connection.
                if (mLastWsConnect <= mLastWsDisconnect) {
                    mLastWsConnect = System.currentTimeMillis();
                    mCacheNetworkState.reset();
                    mStompSession.makeSubscriptions(mPushManager);
                    mEnvironment.postEvent(new WebSocketEvent(stompEvent, mLastWsConnect, mLastWsDisconnect,
                            mWsErrorCount));
                }
                break;
            case CLOSED:
                mWsErrorCount = 0;
                // A CLOSED arriving while already counted as disconnected posts nothing.
                if (mLastWsDisconnect < mLastWsConnect) {
                    mLastWsDisconnect = System.currentTimeMillis();
                    mEnvironment.postEvent(new WebSocketEvent(stompEvent, mLastWsConnect, mLastWsDisconnect,
                            mWsErrorCount));
                }
                break;
            case ERROR:
                // An error ends the current connection only if one is counted; the error count
                // still grows across consecutive errors.
                if (mLastWsDisconnect < mLastWsConnect) {
                    mLastWsDisconnect = System.currentTimeMillis();
                }
                mWsErrorCount++;
                if (mAppActive) {
                    mEnvironment.postEvent(new WebSocketEvent(stompEvent, mLastWsConnect, mLastWsDisconnect,
                            mWsErrorCount));
                } else {
                    // While inactive, an error is reported as a plain CLOSED with count 0,
                    // carrying the original message and exception.
                    mEnvironment.postEvent(new WebSocketEvent(new StompEvent(StompState.CLOSED,
                            stompEvent.getMessage(), stompEvent.getException()), mLastWsConnect,
                            mLastWsDisconnect, 0));
                }
                break;
        }
    }

    // ------------------------------- Private Methods ------------------------

    private void publishPresence(Geolocation geolocation, boolean sync) {
        // Restarting the timer postpones the next periodic publish, since one is happening now.
        mPresenceTimer.reset();
        // A single count released by whichever completion path finishes first; only the sync path
        // waits on it.
        CountDownLatch countDownLatch = new CountDownLatch(1);
        try {
            if (mStatus == Status.LOGGED_OFF) {
                // In the LOGGED_OFF case this callback also releases the latch, so a synchronous
                // caller may resume after the logoff call or the publish, whichever completes
                // first.
                mRestService.device().logoff((error, result) -> countDownLatch.countDown());
            }
            PresenceGetContextResponse presenceContext = mClientAuth.getPresenceGetContextResponse();
            // Fetches and caches contexts when none are cached or the cached response is empty; on
            // failure it still publishes, and presenceCall substitutes an empty response.
            if (presenceContext == null || presenceContext.isEmpty()) {
                mRestService.presence().getContexts((error, result) -> {
                    if (error == null) {
                        mClientAuth.setPresenceContexts(result);
                        presenceCall(countDownLatch, result, geolocation);
                    } else {
                        LOG.warn("Could not get user's contexts for publishing presence: {}", error);
                        presenceCall(countDownLatch, null, geolocation);
                    }
                });
            } else {
                presenceCall(countDownLatch, presenceContext, geolocation);
            }
        } catch (Exception ex) {
            // Exceptions are logged unless they are exactly InterruptedException; the latch is
            // always released so a synchronous caller is not left waiting.
            if (ex.getClass() != InterruptedException.class) {
                LOG.error("Exception in presence timer task", ex);
            }
            countDownLatch.countDown();
        }

        if (sync) {
            try {
                // Waits with no timeout, so a callback that never fires would block the caller.
                countDownLatch.await();
            } catch (InterruptedException e) {
                LOG.error("Interrupted waiting for logout!");
            }
        }

        // Posted after the request starts, or after it completes when sync, carrying the status
        // already set by the caller.
        mEnvironment.postEvent(new ClientStatusEvent(mStatus));
    }

    private void presenceCall(CountDownLatch countDownLatch, PresenceGetContextResponse presenceContext, Geolocation geolocation) {
        // A null context list becomes an empty response, so publish always gets a non-null
        // argument.
        PresenceGetContextResponse pgcr = (presenceContext == null)? new PresenceGetContextResponse() : presenceContext;

        // Only when the status is not ONLINE are the user's collaborations fetched first; if that
        // fetch fails, nothing is published and the latch is released.
        if (mStatus == Status.ONLINE) {
            mColManager.syncCollaborationPresenceContext();
            presenceSubCall(countDownLatch, pgcr, geolocation);
        } else {
            mRestService.collaboration().getMine((error, list) -> {
                if (error != null) {
                    LOG.error("Presence not published; error getting collaborations: {}", error);
                    countDownLatch.countDown();
                } else {
                    mColManager.syncCollaborationPresenceContext();
                    presenceSubCall(countDownLatch, pgcr, geolocation);
                }
            });
        }
    }

    private void presenceSubCall(CountDownLatch countDownLatch, PresenceGetContextResponse contexts, Geolocation geolocation) {
        mRestService.presence().publish(contexts, geolocation, (error, result) -> {
            if (error == null) {
                LOG.info("Presence {} published by session.", mStatus);
            } else {
                LOG.error("Presence not published by session: {}", error);
            }
            // Released on success and failure alike.
            countDownLatch.countDown();
        });
    }

    /**
     * Unlike publishPresence, this fetches contexts only when none are cached (not when empty),
     * passes null on failure without substitution, uses no latch and posts no status event.
     */
    private void presenceTimerProc() {
        Geolocation location = mEnvironment.getGeolocation();
        PresenceGetContextResponse presenceContext = mClientAuth.getPresenceGetContextResponse();
        if (presenceContext == null) {
            mRestService.presence().getContexts((error, result) -> {
                if (error == null) {
                    mClientAuth.setPresenceContexts(result);
                    presenceTimerCall(result, location);
                } else {
                    presenceTimerCall(null, location);
                }
            });
        } else {
            presenceTimerCall(presenceContext, location);
        }
    }

    private void presenceTimerCall(PresenceGetContextResponse presenceContext, Geolocation location) {
        // The store comes straight from the constructor argument, so syncing is skipped if it was
        // given as null.
        if (mDataStore != null) {
            mColManager.syncCollaborationPresenceContext();
        }

        mRestService.presence().publish(presenceContext, location, (error, result) -> {
            if (error != null) {
                if (LOG.isErrorEnabled()) {
                    LOG.error("Timer Unable to publish presence:\n" + error);
                }
            } else {
                if (LOG.isInfoEnabled()) {
                    LOG.info("Presence {} published by timer.", mStatus);
                }
            }
        });
    }

    /**
     * @param b true if activating, false otherwise.
     */
    private void setAppActiveInternal(boolean b, boolean publishPresence, boolean sync) {
        // Defaults loggingOut to false, so inactive push-capable sessions fall back to AVAILABLE.
        setAppActiveInternal(b, publishPresence, sync, false);
    }

    private void setAppActiveInternal(boolean b, boolean publish, boolean sync, boolean loggingOut) {
        LOG.debug("app active: {}", b);
        // Captured before the overwrite so the active-to-inactive transition can be detected after
        // publishing.
        boolean wasActive = mAppActive;
        mAppActive = b;
        if (mAppActive) {
            mPresenceTimer.start();
            mPushManager.activate();
            mStompSession.startStompSocket(mClientAuth);
        } else {
            mStompSession.stopStompSocket();
            mPresenceTimer.stop();
            mPushManager.deactivate();
            // Clearing network state on deactivation means the next OPENED starts from a reset
            // cache state.
            mCacheNetworkState.reset();
        }

        // Status follows activation. For example, on a push-capable device quietDestroy gives
        // AVAILABLE, while logout gives LOGGED_OFF because loggingOut is true.
        if (mAppActive) {
            mStatus = Status.ONLINE;
        } else if (mEnvironment.acceptingPushNotifications() && !loggingOut) {
            mStatus = Status.AVAILABLE;
        } else {
            mStatus = Status.LOGGED_OFF;
        }

        if (publish) {
            publishPresence(mEnvironment.getGeolocation(), sync);
            LOG.info("Presence {} published by {}activation", mStatus, (b ? "" : "de"));
            // Subscriptions are stopped only on a real active-to-inactive change and only when
            // publishing, after presence is sent; quiet paths such as sessionInvalidated skip
            // this.
            if (!mAppActive && wasActive) {
                mStompSession.stopSubscriptions(mRestService, mColManager, mSelManager, false);
            }
        }
    }

    /**
     * Client implements this and clears its stored session when the session passed in is its
     * current one.
     */
    public interface ClientLifecycle {
        void onLogout(ClientSession session);
    }

}
