/*
 * Fetches one identity by uuid and hands it, or an error, to a Result callback.
 */
package net.dalnovan.eii.client.http.rest;

import net.dalnovan.eii.client.data.Identity;
import net.dalnovan.eii.client.http.Error;
import net.dalnovan.eii.client.http.Result;

public interface IdentityApi {

    void get(String identityUuid, Result<Error, Identity> result);
}
