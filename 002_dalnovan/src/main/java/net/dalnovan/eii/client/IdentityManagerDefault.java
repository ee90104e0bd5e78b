/*
 * Serves identity, entity, device and presence data from the session's DataStore and refreshes it
 * over the REST service in the background. Getters return what is cached right away, possibly
 * stale, and start at most one fetch per key: CacheNetworkState either gates the call through
 * onNeedsFetch or records an in-flight key with addNetworkCall and removeNetworkCall. Each
 * response handler writes results into the DataStore before posting an event on the Environment,
 * so listeners that reread the store see the new data. Viewport, radius and search queries bypass
 * the cache and report only through events.
 */
package net.dalnovan.eii.client;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import net.dalnovan.eii.client.data.Endpoint;
import net.dalnovan.eii.client.data.EntityDevices;
import net.dalnovan.eii.client.data.Identity;
import net.dalnovan.eii.client.data.Presence;
import net.dalnovan.eii.client.data.PresenceContext;
import net.dalnovan.eii.client.event.GetDeviceUuidsEvent;
import net.dalnovan.eii.client.event.GetEntityEvent;
import net.dalnovan.eii.client.event.GetIdentityEvent;
import net.dalnovan.eii.client.event.GetPresenceEvent;
import net.dalnovan.eii.client.event.selector.IdentitySearchEvent;
import net.dalnovan.eii.client.event.selector.SearchSelectorPrefixEvent;
import net.dalnovan.eii.client.http.ClientAuth;
import net.dalnovan.eii.client.http.Error;
import net.dalnovan.eii.client.http.Result;
import net.dalnovan.eii.client.http.rest.data.EntityResponse;
import net.dalnovan.eii.client.http.rest.data.PresenceRequestByEndpoint;
import net.dalnovan.eii.client.http.rest.data.PresenceRequestByRadius;
import net.dalnovan.eii.client.http.rest.data.PresenceRequestByViewport;
import net.dalnovan.eii.client.http.rest.data.SearchRequest;
import net.dalnovan.eii.client.http.rest.data.Suggestion;
import net.dalnovan.eii.client.scheduler.Scheduler;
import net.dalnovan.eii.client.store.CacheNetworkState;
import net.dalnovan.eii.client.store.CacheState;
import net.dalnovan.eii.client.store.DataStore;
import net.dalnovan.eii.client.store.TimeoutContainer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IdentityManagerDefault implements IdentityManager {

    private static final Logger LOG = LoggerFactory.getLogger(IdentityManagerDefault.class);

    private final Environment mEnvironment;
    private final RestService mRestService;
    private final DataStore mDataStore;
    private final CacheNetworkState mCacheNetworkState;
    private final ClientAuth mClientAuth;
    private final Scheduler mScheduler;

    public IdentityManagerDefault(SessionBundle sessionBundle) {
        this.mEnvironment = sessionBundle.getEnvironment();
        this.mRestService = sessionBundle.getRestService();
        this.mDataStore = sessionBundle.getDataStore();
        mCacheNetworkState = sessionBundle.getCacheNetworkState();
        mClientAuth = sessionBundle.getClientAuth();
        mScheduler = sessionBundle.getScheduler();
    }

    @Override
    public Identity getIdentity(String identityUuid) {

        // The REST call runs only when the identity's cache state asks for a fetch, on the
        // scheduler; the handler runs inside cacheToken.complete, which receives the Error it
        // returns.
        mCacheNetworkState.getIdentity(identityUuid).onNeedsFetch(mScheduler, cacheToken -> mRestService.identity().get(identityUuid,
                (error, result) -> cacheToken.complete(() -> handleGetIdentity(identityUuid, error, result))));

        // Returns whatever the store holds now, without waiting for the fetch; the fetched value
        // arrives through GetIdentityEvent.
        return mDataStore.getIdentity(identityUuid);
    }

    /**
     * A failed fetch leaves the stored identity as it was; the event is posted in both cases with
     * the uuid, identity and error.
     */
    private Error handleGetIdentity(String identityUuid, Error error, Identity identity) {
        if(identity != null) {
            mDataStore.addIdentity(identity);
        }
        mEnvironment.postEvent(new GetIdentityEvent(identityUuid, identity, error));
        return error;
    }

    @Override
    public EntityResponse getEntity(String entityUuid) {

        // Uses the same identity cache state entry as getIdentity, so both methods share one
        // freshness record for a uuid.
        mCacheNetworkState.getIdentity(entityUuid).onNeedsFetch(mScheduler, cacheToken -> mRestService.entity().get(entityUuid,
                (error, result) -> cacheToken.complete(() -> handleGetEntity(error, result))));

        // The response is rebuilt from the cached Identity by serialising it with Gson; with
        // nothing cached the method returns null.
        EntityResponse ret = null;
        Identity identity = mDataStore.getIdentity(entityUuid);
        if(identity != null) {
            ret = new EntityResponse(entityUuid, identity.getType(), new Gson().toJson(identity));
        }
        return ret;
    }

    private Error handleGetEntity(Error error, EntityResponse result) {
        if(error == null && result != null) {
            // Only an identity the response yields is stored; the event still carries the whole
            // response.
            result.getIdentity().ifPresent(mDataStore::addIdentity);
        }
        mEnvironment.postEvent(new GetEntityEvent(result, error));
        return error;
    }

    @Override
    public void invalidateEntities() {
        mCacheNetworkState.invalidateIdentities();
    }

    @Override
    public void invalidateEntity(String uuid) {
        // The stored identity is dropped and the cache state, when one exists, is invalidated, so
        // the entry is cleared in both data and freshness.
        mDataStore.removeIdentity(uuid);
        CacheState state = mCacheNetworkState.getIdentity(uuid);
        if(state != null) {
            state.invalidate();
        }
    }

    @Override
    public List<Presence> getCachedPresence(List<String> presenceContextUuid, String identityUuid) {
        // For each presence context uuid the cached list is read; contexts with no data are
        // skipped and the rest are flattened into one list in context order.
        return presenceContextUuid.stream()
                .map(uuid -> mDataStore.getPresence(identityUuid, uuid).getData())
                .filter(Objects::nonNull)
                .flatMap(Collection::stream)
                .collect(Collectors.toList());
    }

    @Override
    public Map<String, List<Presence>> getEndpointsPresence(
            List<String> identityUuids, PresenceContext presenceContext, long fetchIfOlderThan) {

        Map<String, List<Presence>> presences = new HashMap<>();
        boolean allCached = true;
        // Every requested identity gets a map entry filled from the cache; one entry older than
        // fetchIfOlderThan marks the whole batch for refresh. With last fetches 200 and 90 and a
        // threshold of 100, the second is stale, so a request is made.
        for(String identityUuid : identityUuids) {

            TimeoutContainer<List<Presence>> container = mDataStore.getPresence(identityUuid, presenceContext.getUuid());

            if(container.getLastFetch() < fetchIfOlderThan) {
                allCached = false;
            }
            presences.computeIfAbsent(identityUuid, uuid -> new ArrayList<>()).addAll(container.getData());
        }

        // When every entry is fresh, no device lookup or network call happens.
        if(allCached) {
            return presences;
        }

        // This returns the cached device lists even when some are stale, so endpoints are built
        // from the devices known so far.
        Map<String, List<String>> deviceUuids = getDeviceUuid(identityUuids, fetchIfOlderThan);
        List<Endpoint> endpoints = new ArrayList<>();

        // One Endpoint per identity and device pair: {a:[d1,d2], b:[]} gives (a,d1) and (a,d2);
        // identities with no known devices add nothing, and with no endpoints at all no presence
        // request is sent.
        for(Map.Entry<String, List<String>> entry : deviceUuids.entrySet()) {
            if(entry.getValue().size() <= 0) {
                continue;
            }
            for(String deviceUuid : entry.getValue()) {
                endpoints.add(new Endpoint(entry.getKey(), deviceUuid));
            }
        }

        if(endpoints.size() > 0) {

            // List.hashCode depends on the uuids and their order, so repeating the same list while
            // a request is in flight reuses this key and sends nothing new; the same uuids in
            // another order make a different key.
            String key = identityUuids.hashCode() + ":presence";

            if(!mCacheNetworkState.isNetworkCall(key)) {

                mCacheNetworkState.addNetworkCall(key);

                PresenceRequestByEndpoint reqObj = new PresenceRequestByEndpoint(presenceContext, endpoints.toArray(new Endpoint[]{}));

                // The caller gets the cached map at once; fresh data arrives through the handler
                // and GetPresenceEvent.
                mRestService.presence().getEndpointsPresence(reqObj, (error, result)
                        -> handleGetEndpointsPresence(key, reqObj, identityUuids, error, result, presenceContext));

            }
        }

        return presences;
    }

    private void handleGetEndpointsPresence(String key, PresenceRequestByEndpoint reqObj, List<String> originalIdentities, Error error,
                                            List<Presence> presences, PresenceContext context) {
        if(error == null && presences != null) {

            // Returned presences are grouped by getUuid and matched against the requested identity
            // uuids; an identity with no match is stored with an empty list, which replaces older
            // cached presence.
            Map<String, List<Presence>> map = new HashMap<>();
            for(Presence presence : presences) {
                map.computeIfAbsent(presence.getUuid(), uuid -> new ArrayList<>()).add(presence);
            }

            for(String identityUuid : originalIdentities)
                mDataStore.setPresence(identityUuid, context, map.getOrDefault(identityUuid, new ArrayList<>(0)));
        }

        // The in-flight key is released on success and failure alike, so a later call can retry.
        mCacheNetworkState.removeNetworkCall(key);
        mEnvironment.postEvent(new GetPresenceEvent(error, presences, reqObj));
    }

    @Override
    public void getViewportPresence(double nLat, double eLon, double sLat, double wLon, PresenceContext presenceContext) {
        // No cache is involved: the result is only posted as a GetPresenceEvent carrying the
        // request object, so listeners can tell which query it answers.
        PresenceRequestByViewport reqObj = new PresenceRequestByViewport(presenceContext, nLat, eLon, sLat, wLon);
        mRestService.presence().getViewPortPresence(reqObj, (error, result) ->
                mEnvironment.postEvent(new GetPresenceEvent(error, result, reqObj)));
    }

    @Override
    public void getCirclePresence(double lat, double lon, double radius, PresenceRequestByRadius.Units units, PresenceContext presenceContext) {
        PresenceRequestByRadius reqObj = new PresenceRequestByRadius(presenceContext, lat, lon, radius, units);
        mRestService.presence().getRadiusPresence(reqObj, (error, presences) -> mEnvironment.postEvent(new GetPresenceEvent(error, presences, reqObj)));
    }

    @Override
    public Map<String, List<String>> getDeviceUuid(List<String> identityUuid, long fetchIfOlderThan) {

        List<String> fetch;
        fetch = new ArrayList<>();
        Map<String, List<String>> deviceUuids = new HashMap<>();

        boolean allCached = true;
        for(String uuid : identityUuid) {
            TimeoutContainer<List<String>> container = mDataStore.getDeviceUuids(uuid);

            if(container.getLastFetch() < fetchIfOlderThan) {
                fetch.add(uuid);
                allCached = false;
            }
            deviceUuids.computeIfAbsent(uuid, val -> new ArrayList<>()).addAll(container.getData());
        }

        // Otherwise the caller gets the cached device lists below and receives fresh lists through
        // GetDeviceUuidsEvent.
        if(allCached) {
            return deviceUuids;
        }

        if(fetch.size() > 0) {

            // Keyed on the whole requested list rather than on fetch, so two calls with the same
            // list share one in-flight request.
            String key = identityUuid.hashCode() + ":deviceUuid";

            if(!mCacheNetworkState.isNetworkCall(key)) {

                mCacheNetworkState.addNetworkCall(key);

                // fetch is handed to the handler, which removes entries from it; it is a local
                // list, so the caller's list is not changed.
                mRestService.device().getDevices(fetch, (err, devs) -> handleGetDeviceUuid(key, fetch, err, devs));
            }
        }

        return deviceUuids;
    }

    private void handleGetDeviceUuid(String key, List<String> originalIdentities, Error error, List<EntityDevices> devices) {

        // With a null device list nothing is stored; otherwise each returned entity's devices are
        // saved and its uuid is struck from the pending list.
        if(devices != null) {

            for(EntityDevices entityDevices : devices) {
                mDataStore.setDeviceUuids(entityDevices.getEntityUuid(), entityDevices.getDeviceUuids());
                originalIdentities.remove(entityDevices.getEntityUuid());
            }

            //Identities missing from the response get an empty device list.
            for(String remaining : originalIdentities) {
                // Storing an empty list records that these identities were asked about and have no
                // devices: fetch [a,b] answered only for a leaves b with [].
                mDataStore.setDeviceUuids(remaining, new ArrayList<>(0));
            }

        }

        mCacheNetworkState.removeNetworkCall(key);

        // Posted after the in-flight key is removed, so a listener may start a new fetch for the
        // same list.
        mEnvironment.postEvent(new GetDeviceUuidsEvent(error, devices));
    }

    @Override
    public void getSearchSuggestions(String text, Result<Error, List<Suggestion>> result) {
        // The caller's Result goes straight to the REST service; nothing is cached or posted as an
        // event.
        mRestService.search().suggestions(text, result);
    }

    @Override
    public void search(String text, int offset, int limit, String membersOnly) {

        // The event repeats text, offset and limit so a listener can match results to the page it
        // asked for.
        SearchRequest sr = new SearchRequest(text, offset, limit, membersOnly);

        mRestService.search().search(sr, (error, list) ->
                mEnvironment.postEvent(new IdentitySearchEvent(error, text, offset, limit, list)));

    }

    @Override
    public void searchSelectorPrefix(String term, int offset, int limit, String membersOnly) {
        SearchRequest sr = new SearchRequest(term, offset, limit, membersOnly);
        mRestService.search().searchSelectorPrefix(sr, (error, result) -> mEnvironment.postEvent(
                new SearchSelectorPrefixEvent(error, term, offset, limit, result)));
    }
}
