/*
 * A Gson request body with one member UUID, stored as given; it may be null.
 */
package net.dalnovan.eii.client.http.rest.data;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * Request body naming the member to remove from a collaboration under "memberUuid".
 */
public class RemovalRequest {

    @SerializedName("memberUuid")
    private final String mMemberUuid;

    public RemovalRequest(String memberUuid) {
        mMemberUuid = memberUuid;
    }

    public String getMemberUuid() {
        return mMemberUuid;
    }

    @Override
    public String toString() {
        return "RemovalRequest{" +
                "mMemberUuid='" + mMemberUuid + '\'' +
                '}';
    }

    @Override
    public int hashCode() {
        // Objects.hash over the single field, so equal UUIDs, or two nulls, give equal hashes.
        return Objects.hash(mMemberUuid);
    }

    @Override
    public boolean equals(Object other) {
        // Any RemovalRequest with an equal UUID, null included, counts as equal.
        if (other instanceof RemovalRequest) {
            RemovalRequest that = (RemovalRequest) other;
            return Objects.equals(this.mMemberUuid, that.mMemberUuid);
        }
        return false;
    }
}
