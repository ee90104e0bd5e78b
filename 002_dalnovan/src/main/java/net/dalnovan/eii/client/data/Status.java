/*
 * Client statuses, each bound by @SerializedName to the lowercase string Gson reads and writes for
 * it.
 */
package net.dalnovan.eii.client.data;

import com.google.gson.annotations.SerializedName;

public enum Status {
    @SerializedName("offline") OFFLINE,
    @SerializedName("loggedoff") LOGGED_OFF,
    @SerializedName("listening") LISTENING,
    @SerializedName("available") AVAILABLE,
    @SerializedName("online") ONLINE,
    @SerializedName("busy") BUSY
}
