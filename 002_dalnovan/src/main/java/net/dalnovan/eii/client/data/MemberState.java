/*
 * Membership states of a collaboration member, mapped from lowercase JSON strings by Gson.
 */
package net.dalnovan.eii.client.data;

import com.google.gson.annotations.SerializedName;

/**
 * Enumerates member states.
 */
public enum MemberState {
    @SerializedName("invited") INVITED,
    @SerializedName("accepted") ACCEPTED,
    @SerializedName("rejected") REJECTED
}
