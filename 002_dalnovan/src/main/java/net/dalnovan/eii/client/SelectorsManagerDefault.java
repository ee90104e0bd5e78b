/*
 * Serves selector trees, organization talkgroups and topic unsubscription for one session, using
 * the store, cache state, REST service and scheduler taken from a SessionBundle. Each get method
 * hands the matching cache state a fetch lambda through onNeedsFetch, then returns at once a Stash
 * of the current store contents with that cache state. When the REST answer arrives, a handle...
 * method writes a non-null result to the store, and a matching event is posted to the environment.
 * The unsubscribe methods call the topic API and invalidate the affected selector caches once the
 * server answers.
 */
package net.dalnovan.eii.client;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import net.dalnovan.eii.client.data.PresenceContext;
import net.dalnovan.eii.client.data.SelectorItem;
import net.dalnovan.eii.client.data.SelectorType;
import net.dalnovan.eii.client.event.GetOrganizationTalkgroupsEvent;
import net.dalnovan.eii.client.event.selector.GetRootSelectorEvent;
import net.dalnovan.eii.client.event.selector.GetSelectorChildrenEvent;
import net.dalnovan.eii.client.http.ClientAuth;
import net.dalnovan.eii.client.http.rest.data.DeliveryType;
import net.dalnovan.eii.client.http.rest.data.OrganizationTalkgroupsRes;
import net.dalnovan.eii.client.http.rest.data.Uuid2TopicSubReq;
import net.dalnovan.eii.client.scheduler.Scheduler;
import net.dalnovan.eii.client.store.CacheNetworkState;
import net.dalnovan.eii.client.store.CacheState;
import net.dalnovan.eii.client.store.DataStore;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class SelectorsManagerDefault implements SelectorsManager {

    private static final Logger LOG = LoggerFactory.getLogger(SelectorsManagerDefault.class);

    private static final String GLOBAL_PREFIX = "selector:global-selector";
    /**
     * Store keys for the two root lists; child lists share the same store under their parent UUID.
     */
    private static final String RESOURCE_ROOT_ID = "selector:resource-root";
    private static final String IDENTITY_ROOT_ID = "selector:identity-root";

    private final Environment mEnvironment;
    private final RestService mRestService;
    private final DataStore mDataStore;
    private final CacheNetworkState mCacheNetworkState;
    private final ClientAuth mClientAuth;
    private final Scheduler mScheduler;

    /**
     * Every dependency is copied out of the bundle here; the bundle itself is not kept.
     */
    public SelectorsManagerDefault(SessionBundle sessionBundle) {
        mEnvironment = sessionBundle.getEnvironment();
        mRestService = sessionBundle.getRestService();
        mDataStore = sessionBundle.getDataStore();
        mCacheNetworkState = sessionBundle.getCacheNetworkState();
        mClientAuth = sessionBundle.getClientAuth();
        mScheduler = sessionBundle.getScheduler();
    }

    @Override
    public Stash<List<SelectorItem>> getRootSelector(SelectorType leafType, DeliveryType... methods) {

        // Only IDENTITY and RESOURCE have a root. IDENTITY uses the selector-root cache state and
        // the root-as-org endpoint; RESOURCE uses the resource-root state and the resources
        // endpoint.
        if (leafType == SelectorType.IDENTITY) {

            mCacheNetworkState.getSelectorRoot().onNeedsFetch(mScheduler, cacheToken -> {
                mRestService.selector().getRootAsOrg((err, selectorItems) -> {
                    // The cache token receives both the store step, whose returned error reports
                    // the outcome, and the event post, so the result reaches the store and event
                    // listeners alike.
                    cacheToken.complete(() ->
                            handleGetRootSelector(err, selectorItems, SelectorType.IDENTITY),
                            () -> mEnvironment.postEvent(
                                    new GetRootSelectorEvent(leafType, selectorItems, err)));
                }, methods);
            });

            // Returned without waiting for the fetch: the list is whatever the store holds under
            // the root key now, and it can be read again after the GetRootSelectorEvent.
            return new Stash<>(
                    mDataStore.getSelectors(IDENTITY_ROOT_ID),
                    mCacheNetworkState.getSelectorRoot());
        } else if (leafType == SelectorType.RESOURCE) {

            mCacheNetworkState.getResourceRoot().onNeedsFetch(mScheduler, cacheToken -> {
                mRestService.selector().getResources((err, selectorItems) -> {
                    cacheToken.complete(() ->
                            handleGetRootSelector(err, selectorItems, SelectorType.RESOURCE),
                            () -> mEnvironment.postEvent(
                                    new GetRootSelectorEvent(leafType, selectorItems, err)));
                }, methods);
            });

            return new Stash<>(
                    mDataStore.getSelectors(RESOURCE_ROOT_ID),
                    mCacheNetworkState.getResourceRoot());

        }

        // Any other type, null included since the checks use ==, gets an empty list with a new
        // CacheState that has no link to mCacheNetworkState.
        if (LOG.isWarnEnabled())
            LOG.warn("There will never be a root selector for type: " + leafType);

        return new Stash<>(new ArrayList<>(0), new CacheState());
    }

    /**
     * Stores a fetched root list under the key for its type and returns the error unchanged, so a
     * failed fetch with a null list leaves the stored list as it was.
     */
    private net.dalnovan.eii.client.http.Error handleGetRootSelector(net.dalnovan.eii.client.http.Error error,
            List<SelectorItem> selectorItems, SelectorType leafType) {
        if (selectorItems != null) {
            mDataStore.setSelectors(leafType == SelectorType.RESOURCE ? RESOURCE_ROOT_ID : IDENTITY_ROOT_ID, selectorItems);
            if (leafType == SelectorType.RESOURCE) {
                // Each resource root adds a limited, resource-type presence context to the auth's
                // list, and this happens on every fetch that returns a list.
                for (SelectorItem selectorItem : selectorItems) {
                    mClientAuth.getPresenceGetContextResponse().add(
                            new PresenceContext(PresenceContext.Type.limited, selectorItem.getUuid(), SelectorType.RESOURCE, false));
                }
            }
        }
        return error;
    }

    @Override
    public Stash<List<SelectorItem>> getChildren(String parentUuid, SelectorType leafType, DeliveryType... methods) {

        // Cache state is kept per parent UUID, so each subtree is fetched and invalidated on its
        // own.
        mCacheNetworkState.getSelectorChild(parentUuid).onNeedsFetch(mScheduler, cacheToken -> {
            mRestService.selector().get(parentUuid, (err, selectorItems) -> {
                cacheToken.complete(() ->
                        handleChildren(err, parentUuid, selectorItems),
                        () -> mEnvironment.postEvent(
                                new GetSelectorChildrenEvent(parentUuid, leafType, selectorItems, err)));
            }, methods);
        });

        return new Stash<>(mDataStore.getSelectors(parentUuid),
                mCacheNetworkState.getSelectorChild(parentUuid));
    }

    /**
     * Same pattern as the root handler: stores only a non-null list, under the parent UUID, and
     * returns the error.
     */
    private net.dalnovan.eii.client.http.Error handleChildren(net.dalnovan.eii.client.http.Error error,
            String parentUuid, List<SelectorItem> selectorItems) {
        if (selectorItems != null) {
            mDataStore.setSelectors(parentUuid, selectorItems);
        }
        return error;
    }

    @Override
    public SelectorItem getSelector(String uuid) {
        // Reads the store only and never starts a fetch.
        return mDataStore.getSelector(uuid);
    }

    @Override
    public void invalidateCache() {
        // Handled entirely by the cache network state; mDataStore is not touched here.
        mCacheNetworkState.invalidateSelectors();
    }

    @Override
    public Stash<OrganizationTalkgroupsRes> getOrganizationTalkgroups() {

        mCacheNetworkState.getOrganizationTalkgroups().onNeedsFetch(mScheduler, cacheToken -> {
            mRestService.talkgroup().get((err, talkgroups) -> {
                cacheToken.complete(() ->
                        handleOrganizationTalkgroups(err, talkgroups),
                        () -> mEnvironment.postEvent(
                                new GetOrganizationTalkgroupsEvent(talkgroups, err))
                );
            });
        });

        return new Stash<>(mDataStore.getOrganizationTalkgroups(),
                mCacheNetworkState.getOrganizationTalkgroups());
    }

    private net.dalnovan.eii.client.http.Error handleOrganizationTalkgroups(net.dalnovan.eii.client.http.Error error,
            OrganizationTalkgroupsRes talkgroups) {
        if (talkgroups != null) {
            mDataStore.setOrganizationTalkgrousp(talkgroups);
        }
        return error;
    }

    @Override
    public void unsubscribe(List<DeliveryType> methods, SelectorItem item) {

        // Unpublished clients return silently, and so do items that are not of SELECTOR type.
        if (mClientAuth.isUnpublished())
            return;

        if (!item.getType().equals(SelectorType.SELECTOR))
            return;

        Utils.validateDeliveryType(methods);

        // The key joins the selector UUID with the delivery methods, so the same unsubscribe is
        // not sent again while one is in flight.
        final String uniqueKey = Utils.createSubscribeKey(item.getUuid(), methods, false);

        // The key stays registered until the topic lookup returns nothing or the unsubscribe
        // answers; each of those paths removes it.
        if (!mCacheNetworkState.isNetworkCall(uniqueKey)) {
            mCacheNetworkState.addNetworkCall(uniqueKey);

            mRestService.topic().getTopic(item.getUuid(), (err, topic) -> {
                // Only a null topic is checked here, and err is not consulted; that path ends
                // without invalidating the selector.
                if (topic == null) {
                    mCacheNetworkState.removeNetworkCall(uniqueKey);
                } else {
                    mRestService.topic().unsubscribe(topic, methods, (err1, msg) -> {
                        // The key is released and the selector's cache invalidated whatever err1
                        // holds, once the server answers.
                        mCacheNetworkState.removeNetworkCall(uniqueKey);
                        mCacheNetworkState.invalidateSelector(item.getUuid());
                    });
                }
            });
        }
    }

    @Override
    public void unsubscribeAll(List<DeliveryType> methods) {

        if (mClientAuth.isUnpublished())
            return;

        // Only parent selectors of SELECTOR type are collected; if there are none, no request is
        // sent.
        List<String> parentUuids = mDataStore.getAllParentSelectors().stream()
                .filter(s -> s.getType().equals(SelectorType.SELECTOR))
                .map(s -> s.getUuid())
                .collect(Collectors.toList());

        if (parentUuids.size() == 0)
            return;

        // One entry per UUID, each with the same delivery methods and this device's UUID. For
        // example, three parent selectors become one request with three entries.
        List<Uuid2TopicSubReq.Uuid2Topic> sub = parentUuids.stream().map(s -> {
            Uuid2TopicSubReq.Uuid2Topic uuid2Topic = new Uuid2TopicSubReq.Uuid2Topic();
            uuid2Topic.setUuid(s);
            uuid2Topic.setDeliveryMethod(methods);
            uuid2Topic.setDeviceUuid(mClientAuth.getDeviceUuid());
            return uuid2Topic;
        }).collect(Collectors.toList());

        final Uuid2TopicSubReq uuid2TopicSubReq = new Uuid2TopicSubReq();
        uuid2TopicSubReq.setSubscriptions(sub);
        // Every collected UUID's cache is invalidated when the request answers, whatever err
        // holds; unlike unsubscribe, no in-flight key guards against repeated calls.
        mRestService.topic().unsubscribe(uuid2TopicSubReq, (err, callback) -> {
            parentUuids.forEach(mCacheNetworkState::invalidateSelector);
        });
    }
}
