/*
 * Response carrying presences under presenceList; getPresences copies the parsed array into a new
 * mutable list on each call.
 */
package net.dalnovan.eii.client.http.rest.data;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.dalnovan.eii.client.data.Presence;

public class PresenceGetResponse extends CidResponse {

    @SerializedName("presenceList")
    private Presence[] mPresences;

    public List<Presence> getPresences() {
        return new ArrayList<>(Arrays.asList(mPresences));
    }
}
