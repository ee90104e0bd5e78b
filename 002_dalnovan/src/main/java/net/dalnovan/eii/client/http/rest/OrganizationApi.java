/*
 * Fetches the current user's organization, with optional delivery types, and delivers the raw
 * GetOrganizationRes reply through Result.
 */
package net.dalnovan.eii.client.http.rest;

import net.dalnovan.eii.client.http.Error;
import net.dalnovan.eii.client.http.Result;
import net.dalnovan.eii.client.http.rest.data.DeliveryType;
import net.dalnovan.eii.client.http.rest.data.GetOrganizationRes;

public interface OrganizationApi {

    void getMine(Result<Error, GetOrganizationRes> result, DeliveryType... methods);

}
