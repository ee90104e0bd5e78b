/*
 * Maps one entity uuid to a list of device uuids, which is stored as an array for Gson. Equality
 * needs the same entity uuid and the same device uuids in the same order, so ["a","b"] and
 * ["b","a"] are not equal.
 */
package net.dalnovan.eii.client.data;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class EntityDevices {
    @SerializedName("deviceUuids")
    private String[] mDeviceUuids;
    @SerializedName("entityUuid")
    private String mEntityUuid;

    public EntityDevices(String entityUuid, List<String> deviceUuids) {
        this.mEntityUuid = entityUuid;
        // A null list becomes an empty array, so getDeviceUuids gets an array to wrap instead of
        // failing.
        if (deviceUuids != null)
            this.mDeviceUuids = deviceUuids.toArray(new String[0]);
        else
            this.mDeviceUuids = new String[0];
    }

    public List<String> getDeviceUuids() {
        // Returns a new mutable list on each call, so changes to it never touch the stored array.
        return new ArrayList<>(Arrays.asList(mDeviceUuids));
    }

    public String getEntityUuid() {
        return mEntityUuid;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

    @Override
    public int hashCode() {
        // With a null entity uuid and no devices: Objects.hash(null) is 31, times 31 is 961, plus
        // Arrays.hashCode of an empty array (1) gives 962.
        return Objects.hash(mEntityUuid) * 31 + Arrays.hashCode(mDeviceUuids);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this)
            return true;
        else if (other instanceof EntityDevices) {
            final EntityDevices that = (EntityDevices) other;

            return Objects.equals(mEntityUuid, that.mEntityUuid) && Arrays.equals(mDeviceUuids, that.mDeviceUuids);
        } else
            return false;
    }
}
