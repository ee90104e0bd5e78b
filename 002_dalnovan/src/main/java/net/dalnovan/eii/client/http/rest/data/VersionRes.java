/*
 * Holds the version string that Gson reads from the version key.
 */
package net.dalnovan.eii.client.http.rest.data;

import com.google.gson.annotations.SerializedName;

public class VersionRes {
    @SerializedName("version")
    private String mVersion;

    public String getVersion() {
        return mVersion;
    }
}
