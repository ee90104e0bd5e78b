/*
 * Declares the presence calls, each answered through a Result callback. They publish this device's
 * presence for a set of contexts at a location, read the available presence contexts, and query
 * others' presence by map viewport, by radius or by a list of endpoints.
 */
package net.dalnovan.eii.client.http.rest;

import java.util.List;

import net.dalnovan.eii.client.data.Geolocation;
import net.dalnovan.eii.client.data.Presence;
import net.dalnovan.eii.client.http.Error;
import net.dalnovan.eii.client.http.Result;
import net.dalnovan.eii.client.http.rest.data.PresenceGetContextResponse;
import net.dalnovan.eii.client.http.rest.data.PresenceRequestByEndpoint;
import net.dalnovan.eii.client.http.rest.data.PresenceRequestByRadius;
import net.dalnovan.eii.client.http.rest.data.PresenceRequestByViewport;

public interface PresenceApi {

    void publish(PresenceGetContextResponse clientPresenceContexts, Geolocation geolocation, Result<Error, Boolean> result);

    /**
     * getContexts returns the same type that publish accepts, so its reply can be fed straight
     * into publish.
     */
    void getContexts(Result<Error, PresenceGetContextResponse> result);

    void getViewPortPresence(PresenceRequestByViewport presenceRequest, Result<Error, List<Presence>> result);

    void getRadiusPresence(PresenceRequestByRadius presenceRequest, Result<Error, List<Presence>> result);

    void getEndpointsPresence(PresenceRequestByEndpoint presenceRequest, Result<Error, List<Presence>> result);
}
