/*
 * Response listing datagrams, read by Gson from the "datagramDTOList" array, plus the inherited
 * cid.
 */
package net.dalnovan.eii.client.http.rest.data;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.dalnovan.eii.client.data.Datagram;

public class DatagramListResponse extends CidResponse {
    @SerializedName("datagramDTOList") private Datagram[] mDatagramList;

    public List<Datagram> getDatagrams() {
        // Each call copies into a fresh mutable list; a missing array in the JSON makes
        // Arrays.asList throw.
        return new ArrayList<>(Arrays.asList(mDatagramList));
    }
}
