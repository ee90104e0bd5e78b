/*
 * Result event for a device lookup. It holds the EntityDevices list beside the inherited Error and
 * stores the list as given, without copying it or checking for null.
 */
package net.dalnovan.eii.client.event;

import java.util.List;

import net.dalnovan.eii.client.data.EntityDevices;
import net.dalnovan.eii.client.http.Error;

public class GetDeviceUuidsEvent extends ErrorEvent {

    private final List<EntityDevices> mDevices;

    public GetDeviceUuidsEvent(Error error, List<EntityDevices> devices) {
        super(error);
        mDevices = devices;
    }

    public List<EntityDevices> getDevices() {
        return mDevices;
    }

}
