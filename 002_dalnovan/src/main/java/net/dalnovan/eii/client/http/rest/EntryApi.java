package net.dalnovan.eii.client.http.rest;

import net.dalnovan.eii.client.data.Status;
import net.dalnovan.eii.client.http.Error;
import net.dalnovan.eii.client.http.Result;
import net.dalnovan.eii.client.http.rest.data.EntryResponse;

/**
 * Session lifecycle of this device on the service. Entry registers or refreshes the device, last
 * gasp deactivates it, and exit leaves the service.
 */
public interface EntryApi {

    /**
     * Perform entry of device.  If the device has no deviceUuid yet,
     * a POST is done to create the deviceUuid associated with the device.
     * Otherwise, a PUT is done.
     *
     * @param forceLogout if not null, sets the device's force logout flag
     * @param result the entry response
     */
    void enter(Boolean forceLogout, Result<Error, EntryResponse> result);

    /**
     * Indicate last gasp and thus deactivate this device.
     *
     * @param status running status
     * @param result true if successful
     */
    void deactivate(Status status, Result<Error,Boolean> result);

    /**
     * exit from the service
     *
     * @param result true if successful
     */
    void exit(Result<Error,Boolean> result);
}
