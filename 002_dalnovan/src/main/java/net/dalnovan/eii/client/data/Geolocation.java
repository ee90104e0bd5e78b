/*
 * Geolocation holds a position as accuracy radius, altitude, latitude and longitude, read from and
 * written to JSON through Gson. The fields are boxed Doubles, so a JSON key that is absent can
 * leave one null; each getter then reports 0 instead. EMPTY is a shared instance with -1 in all
 * four fields. toString prints only the accuracy radius, while toJson writes every field.
 */
package net.dalnovan.eii.client.data;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class Geolocation {

    /**
     * Shared instance with -1 in every field; because equals compares all four values, a location
     * equals EMPTY only when each of its fields is -1.
     */
    public static final Geolocation EMPTY = new Geolocation(-1, -1, -1, -1);

    @SerializedName("accuracyRadius")
    private Double mAccuracyRadius;
    @SerializedName("altitude")
    private Double mAltitude;
    @SerializedName("latitude")
    private Double mLatitude;
    @SerializedName("longitude")
    private Double mLongitude;

    public Geolocation(double accuracyRadius, double altitude, double latitude, double longitude) {
        mAccuracyRadius = accuracyRadius;
        mAltitude = altitude;
        mLatitude = latitude;
        mLongitude = longitude;
    }

    public double getAccuracyRadius() {
        // Returns 0 for a null field, so a missing value and a real 0 look the same to callers.
        return mAccuracyRadius == null ? 0 : mAccuracyRadius;
    }

    public double getAltitude() {
        return mAltitude == null ? 0 : mAltitude;
    }

    public double getLatitude() {
        return mLatitude == null ? 0 : mLatitude;
    }

    public double getLongitude() {
        return mLongitude == null ? 0 : mLongitude;
    }

    @Override
    public String toString() {
        // Prints the accuracy radius only and writes the word omitted in place of the altitude,
        // latitude and longitude values; use toJson to get them.
        return "Geolocation{" +
                "mAccuracyRadius=" + mAccuracyRadius +
                ", mAltitude=omitted" +
                ", mLatitude=omitted" +
                ", mLongitude=omitted" +
                '}';
    }

    public String toJson() {
        return new Gson().toJson(this);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mAccuracyRadius, mAltitude, mLatitude, mLongitude);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof Geolocation) {
            Geolocation that = (Geolocation) o;
            // Compares the boxed values null-safely, so two instances with the same null fields
            // are equal; hashCode uses the same four fields.
            return Objects.equals(mAltitude, that.mAltitude) &&
                    Objects.equals(mAccuracyRadius, that.mAccuracyRadius) &&
                    Objects.equals(mLongitude, that.mLongitude) &&
                    Objects.equals(mLatitude, that.mLatitude);
        }
        return false;
    }
}
