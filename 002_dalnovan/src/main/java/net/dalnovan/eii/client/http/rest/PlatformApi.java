/*
 * Asks the platform for its current release version, delivered as VersionRes through Result.
 */
package net.dalnovan.eii.client.http.rest;

import net.dalnovan.eii.client.http.Error;
import net.dalnovan.eii.client.http.Result;
import net.dalnovan.eii.client.http.rest.data.VersionRes;

public interface PlatformApi {

    void getCurrentVersion(Result<Error, VersionRes> result);

}
