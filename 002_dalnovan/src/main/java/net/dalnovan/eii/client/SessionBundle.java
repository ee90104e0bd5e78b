/*
 * Holds the session-wide objects (environment, REST service, notifications manager, data store,
 * cache network state, client auth, scheduler and collaboration event action) so that managers
 * such as SelectorsManagerDefault take one argument and pull out what they need. Every field is
 * final and set once in the constructor. The getters return those same references, so every
 * consumer of one bundle shares one store, one cache state and one auth.
 */
package net.dalnovan.eii.client;

import net.dalnovan.eii.client.event.collaboration.CollaborationEventAction;
import net.dalnovan.eii.client.http.ClientAuth;
import net.dalnovan.eii.client.scheduler.Scheduler;
import net.dalnovan.eii.client.store.CacheNetworkState;
import net.dalnovan.eii.client.store.DataStore;

public class SessionBundle {

    private final Environment mEnvironment;
    private final RestService mRestService;
    private final NotificationsManager mNotificationsManager;
    private final DataStore mDataStore;
    private final CacheNetworkState mCacheNetworkState;
    private final ClientAuth mClientAuth;
    private final Scheduler mScheduler;
    private final CollaborationEventAction mCollaborationEventAction;

    /**
     * Arguments are stored as given, with no null checks.
     */
    public SessionBundle(Environment environment, RestService restService,
                         NotificationsManager notificationsManager, DataStore dataStore,
                         CacheNetworkState cacheNetworkState, ClientAuth clientAuth,
                         Scheduler scheduler, CollaborationEventAction collaborationEventAction)
    {
        mEnvironment = environment;
        mNotificationsManager = notificationsManager;
        mRestService = restService;
        mDataStore = dataStore;
        mCacheNetworkState = cacheNetworkState;
        mClientAuth = clientAuth;
        mScheduler = scheduler;
        mCollaborationEventAction = collaborationEventAction;
    }

    public Environment getEnvironment() {
        return mEnvironment;
    }

    public RestService getRestService() {
        return mRestService;
    }

    public NotificationsManager getNotificationsManager() {
        return mNotificationsManager;
    }

    public DataStore getDataStore() {
        return mDataStore;
    }

    public CacheNetworkState getCacheNetworkState() {
        return mCacheNetworkState;
    }

    public ClientAuth getClientAuth() {
        return mClientAuth;
    }

    public Scheduler getScheduler() {
        return mScheduler;
    }

    public CollaborationEventAction getCollaborationEventAction() {
        return mCollaborationEventAction;
    }
}
