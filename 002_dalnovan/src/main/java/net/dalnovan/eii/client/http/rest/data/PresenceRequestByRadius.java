/*
 * Presence query for a circle given by a centre point, a radius and a unit, which Gson writes as
 * the enum constant's name. Equality adds the coordinates, the radius and the unit to the base
 * check of class and context instance.
 */
package net.dalnovan.eii.client.http.rest.data;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

import net.dalnovan.eii.client.data.PresenceContext;

public final class PresenceRequestByRadius extends PresenceGetRequest {
    @SerializedName("latitude")
    private final double mLatitude;
    @SerializedName("longitude")
    private final double mLongitude;
    @SerializedName("radiusDistance")
    private final double mRadius;
    @SerializedName("unitOfMeasurement")
    private Units mUnits;

    public PresenceRequestByRadius(PresenceContext context, double latitude, double longitude, double radius, Units units) {
        super(context);
        mLatitude = latitude;
        mLongitude = longitude;
        mRadius = radius;
        mUnits = units;
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof PresenceRequestByRadius) {
            PresenceRequestByRadius that = (PresenceRequestByRadius) other;
            // super.equals requires the same context instance, so two radius queries with equal
            // but separate contexts are unequal.
            return super.equals(that) &&
                    this.mLatitude == that.mLatitude &&
                    this.mLongitude == that.mLongitude &&
                    this.mRadius == that.mRadius &&
                    this.mUnits == that.mUnits;
        }

        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(getContext(), mLatitude, mLongitude, mRadius, mUnits);
    }

    @Override
    public String toString() {
        // Latitude and longitude are replaced by placeholders in this string, while the radius and
        // the unit are printed.
        return "PresenceRequestByRadius{" +
                "mLatitude=" + "omitted" +
                ", mLongitude=" + "omitted" +
                ", mRadius=" + mRadius +
                ", mUnits=" + mUnits +
                '}';
    }

    public enum Units {
        mi, km, m, ft
    }
}
