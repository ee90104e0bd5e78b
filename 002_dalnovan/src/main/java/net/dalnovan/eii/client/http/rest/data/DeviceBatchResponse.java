/*
 * A Gson response body whose entity-device entries arrive as an array and are handed out as a
 * fresh mutable list.
 */
package net.dalnovan.eii.client.http.rest.data;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.dalnovan.eii.client.data.EntityDevices;

/**
 * Response listing, for each queried entity, the UUIDs of its devices under "entityDevices".
 */
public class DeviceBatchResponse extends CidResponse {
    @SerializedName("entityDevices") private EntityDevices[] mEntityDevices;

    /**
     * Returns an empty list when the body has no entries.
     */
    public List<EntityDevices> getEntityDevices() {
        // Gson leaves the field null when the key is missing, hence the null check; the copy keeps
        // callers from writing into the array.
        return mEntityDevices == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(mEntityDevices));
    }
}
