/*
 * A Gson request body holding a list of entity UUIDs. The constructor turns null into an empty
 * list and copies its input, and the getter returns a copy, so the held list cannot be changed
 * from outside.
 */
package net.dalnovan.eii.client.http.rest.data;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Request body listing the entities whose devices are queried, under "entityUuids".
 */
public class DeviceBatchRequest {

    @SerializedName("entityUuids")
    private final List<String> mEntityUuids;

    public DeviceBatchRequest(List<String> entityUuids) {
        // A null argument is serialized as an empty array, never left out.
        mEntityUuids = entityUuids == null ? new ArrayList<>() : new ArrayList<>(entityUuids);
    }

    public List<String> getEntityUuids() {
        return new ArrayList<>(mEntityUuids);
    }

    @Override
    public String toString() {
        return "DeviceBatchRequest{" +
                "mEntityUuids=" + mEntityUuids +
                '}';
    }

    @Override
    public int hashCode() {
        return Objects.hash(mEntityUuids);
    }

    @Override
    public boolean equals(Object other) {
        // The instanceof check admits subclasses; equality compares the list contents in order.
        if (other instanceof DeviceBatchRequest) {
            DeviceBatchRequest that = (DeviceBatchRequest) other;
            return Objects.equals(this.mEntityUuids, that.mEntityUuids);
        }
        return false;
    }
}
