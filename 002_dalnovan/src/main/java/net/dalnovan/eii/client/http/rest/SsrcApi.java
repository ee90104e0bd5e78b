/*
 * Declares one asynchronous lookup that returns the SsrcMapResponse for a media UUID through a
 * callback.
 */
package net.dalnovan.eii.client.http.rest;

import net.dalnovan.eii.client.http.Error;
import net.dalnovan.eii.client.http.Result;
import net.dalnovan.eii.client.http.rest.data.SsrcMapResponse;

public interface SsrcApi {
    void getSsrc(String mediaUuid, Result<Error, SsrcMapResponse> result);
}
