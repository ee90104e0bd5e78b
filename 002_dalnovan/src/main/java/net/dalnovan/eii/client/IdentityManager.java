/*
 * Declares identity lookups, presence queries and search. In IdentityManagerDefault the getters
 * return cached data at once and deliver fresh data later through events, while the void methods
 * report only through events or the given Result.
 */
package net.dalnovan.eii.client;

import java.util.List;
import java.util.Map;

import net.dalnovan.eii.client.data.Identity;
import net.dalnovan.eii.client.data.Presence;
import net.dalnovan.eii.client.data.PresenceContext;
import net.dalnovan.eii.client.http.Error;
import net.dalnovan.eii.client.http.Result;
import net.dalnovan.eii.client.http.rest.data.EntityResponse;
import net.dalnovan.eii.client.http.rest.data.PresenceRequestByRadius;
import net.dalnovan.eii.client.http.rest.data.Suggestion;

public interface IdentityManager {

    Identity getIdentity(String identityUuid);
    EntityResponse getEntity(String identityUuid);
    void invalidateEntities();
    void invalidateEntity(String identityUuid);

    /**
     * Keys of the returned map are identity uuids; fetchIfOlderThan is compared with each cache
     * entry's last fetch to decide which entries are refetched.
     */
    Map<String, List<String>> getDeviceUuid(List<String> identityUuid, long fetchIfOlderThan);

    void getViewportPresence(double nLat, double eLng, double sLat, double wLng, PresenceContext presenceContext);
    Map<String, List<Presence>> getEndpointsPresence(List<String> identityUuids, PresenceContext presenceContext, long fetchIfOlderThan);
    /**
     * Reads only from the store and starts no network call.
     */
    List<Presence> getCachedPresence(List<String> presenceContextUuids, String entityUuid);
    void getCirclePresence(double lat, double lon, double radius, PresenceRequestByRadius.Units units, PresenceContext presenceContext);

    void search(String text, int offset, int limit, String type);
    void searchSelectorPrefix(String term, int offset, int limit, String membersOnly);
    void getSearchSuggestions(String text, Result<Error, List<Suggestion>> result);

}
