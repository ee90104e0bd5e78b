/*
 * Declares one operation that sends a guest's details for a collaboration and delivers either an
 * Error or a CidResponse through the Result callback.
 */
package net.dalnovan.eii.client.http.rest;

import net.dalnovan.eii.client.data.GuestDetails;
import net.dalnovan.eii.client.http.Error;
import net.dalnovan.eii.client.http.Result;
import net.dalnovan.eii.client.http.rest.data.CidResponse;

public interface GuestApi {
    void updateGuestDetails(String collaborationUuid, GuestDetails guestDetails,
                            Result<Error, CidResponse> result);
}
