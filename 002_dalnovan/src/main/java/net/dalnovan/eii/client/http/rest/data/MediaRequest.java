/*
 * Immutable JSON body describing one media item for a collaboration and a device: a media type, a
 * subtype sent under the name key, and a text label. All five values are set once in the
 * constructor and read back through getters. equals and hashCode compare the same five fields.
 */
package net.dalnovan.eii.client.http.rest.data;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

import net.dalnovan.eii.client.data.Media;

public class MediaRequest {
    @SerializedName("collaborationUuid")
    private final String mCollaborationUuid;
    @SerializedName("deviceUuid")
    private final String mDeviceUuid;
    /**
     * The subtype goes out under the JSON name key, not under a subtype name.
     */
    @SerializedName("key")
    private final Media.Subtype mKey;
    @SerializedName("label")
    private final String mLabel;
    @SerializedName("mediaType")
    private final Media.Type mMediaType;

    /**
     * The argument order differs from the field order: media type comes before the subtype and the
     * label.
     */
    public MediaRequest(String collaborationUuid, String deviceUuid, Media.Type mediaType, Media.Subtype key, String label) {
        mCollaborationUuid = collaborationUuid;
        mDeviceUuid = deviceUuid;
        mMediaType = mediaType;
        mKey = key;
        mLabel = label;
    }

    public String getCollaborationUuid() {
        return mCollaborationUuid;
    }

    public Media.Subtype getKey() {
        return mKey;
    }

    public String getLabel() {
        return mLabel;
    }

    public Media.Type getMediaType() {
        return mMediaType;
    }

    public String getDeviceUuid() {
        return mDeviceUuid;
    }

    @Override
    public String toString() {
        // The collaboration identifier and the label are printed, but the device identifier is
        // replaced with a placeholder.
        return "MediaRequest{" +
                "mCollaborationUuid='" + mCollaborationUuid + '\'' +
                ", mDeviceUuid='" + "omitted" + '\'' +
                ", mKey=" + mKey +
                ", mLabel='" + mLabel + '\'' +
                ", mMediaType=" + mMediaType +
                '}';
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof MediaRequest) {
            MediaRequest that = (MediaRequest) other;
            return Objects.equals(this.mMediaType, that.mMediaType) &&
                    Objects.equals(this.mKey, that.mKey) &&
                    Objects.equals(this.mCollaborationUuid, that.mCollaborationUuid) &&
                    Objects.equals(this.mDeviceUuid, that.mDeviceUuid) &&
                    Objects.equals(this.mLabel, that.mLabel);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(mCollaborationUuid, mDeviceUuid, mLabel, mMediaType, mKey);
    }
}
