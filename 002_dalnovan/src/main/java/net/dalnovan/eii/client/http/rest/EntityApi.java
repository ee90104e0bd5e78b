package net.dalnovan.eii.client.http.rest;

import net.dalnovan.eii.client.http.Error;
import net.dalnovan.eii.client.http.Result;
import net.dalnovan.eii.client.http.rest.data.EntityResponse;

/**
 * Read-only lookup of a single entity by its UUID. The answer arrives asynchronously through the
 * result.
 */
public interface EntityApi {
    /**
     * Get the entity information.
     * @param entityUuid entity UUID
     * @param result entity information result
     */
    void get(String entityUuid, Result<Error, EntityResponse> result);
}
