/*
 * Presence query for a rectangular map area given by its northeast and southwest corners, sent as
 * neLatitude, neLongitude, swLatitude and swLongitude.
 */
package net.dalnovan.eii.client.http.rest.data;

import com.google.gson.annotations.SerializedName;

import net.dalnovan.eii.client.data.PresenceContext;

public class PresenceRequestByViewport extends PresenceGetRequest {
    @SerializedName("neLatitude")
    private final double mNortLatitude;
    @SerializedName("neLongitude")
    private final double mEastLongitude;
    @SerializedName("swLatitude")
    private final double mSouthLatitude;
    @SerializedName("swLongitude")
    private final double mWestLongitude;

    /**
     * Arguments run north, east, south, west; they pair into the northeast corner and the
     * southwest corner.
     */
    public PresenceRequestByViewport(PresenceContext context, double northLatitude, double eastLongitude, double southLatitude, double westLongitude) {
        super(context);
        mNortLatitude = northLatitude;
        mEastLongitude = eastLongitude;
        mSouthLatitude = southLatitude;
        mWestLongitude = westLongitude;
    }
}
