/*
 * Media is built either by Gson from server JSON or by one of two constructors: one converts a
 * FileDescriptor into a file-share entry, the other fills placeholder defaults for a known UUID
 * and label. The UUID lives in the UuidObject base class. Size is kept as a string, so a file size
 * must be turned into text when converting. equals and hashCode use the same thirteen values,
 * which leave out the metadata and the owner organization label.
 */
package net.dalnovan.eii.client.data;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import net.dalnovan.eii.client.http.rest.data.GetOrganizationRes.MetaData;

/**
 * Representation of media shared in a collaboration, such as a stream or a file.
 */
public class Media extends UuidObject {

    @SerializedName("collaborationUuid")
    private String mCollaborationUuid;
    @SerializedName("contentType")
    private String mContentType;
    @SerializedName("createTimestamp")
    private long mCreateTimestamp;
    @SerializedName("deviceUuid")
    private String mDeviceUuid;
    @SerializedName("ownerLabel")
    private String mOwnerLabel;
    @SerializedName("ownerOrganizationLabel")
    private String mOwnerOrganizationLabel;
    @SerializedName("label")
    private String mLabel;
    /**
     * The JSON key mediaKey fills the Subtype field; Subtype has no SerializedName annotations, so
     * it matches constant names such as FILESHARE exactly.
     */
    @SerializedName("mediaKey")
    private Subtype mSubtype;
    @SerializedName("mediaType")
    private Type mMediaType;
    @SerializedName("metaData")
    private MetaData[] mMetaData;
    @SerializedName("ownerUuid")
    private String mOwnerUuid;
    /**
     * Stored as text; the FileDescriptor constructor converts a long such as 2048 into "2048", and
     * the placeholder constructor uses "0".
     */
    @SerializedName("size")
    private String mSize;
    @SerializedName("transportProtocol")
    private String mTransportProtocol;
    @SerializedName("uri")
    private String mUri;

    public Media() {
        // Uses an empty string as the UUID; Gson deserialization fills in the real values
        // afterwards.
        super("");
    }

    public Media(FileDescriptor fd) {
        // The file UUID becomes the media UUID, so a Media built from a descriptor equals another
        // one built from the same descriptor only if all other compared fields also match.
        super(fd.getFileUuid());
        mCollaborationUuid = fd.getCollaborationUuid();
        mContentType = fd.getContentType();
        mLabel = fd.getName();
        // Always file share and FILESHARE here, whatever the descriptor's content type; the device
        // UUID, timestamp and transport protocol stay unset.
        mMediaType = Type.FILE_SHARE;
        mSubtype = Subtype.FILESHARE;
        mOwnerUuid = fd.getOwnerUuid();
        mSize = String.valueOf(fd.getSize());
        mUri = "";
    }

    public Media(String collaborationUuid, String uuid, String label) {
        super(uuid);

        mCollaborationUuid = collaborationUuid;
        // Placeholder defaults: generic binary content type, UNKNOWN type and subtype, and empty
        // owner and URI, so these getters return non-null values.
        mContentType = "application/octet-stream";
        mLabel = label;
        mMediaType = Type.UNKNOWN;
        mSubtype = Subtype.UNKNOWN;
        mOwnerUuid = "";
        mSize = "0";
        mUri = "";
    }

    public String getCollaborationUuid() {
        return mCollaborationUuid;
    }

    public String getContentType() {
        return mContentType;
    }

    public String getDeviceUuid() {
        return mDeviceUuid;
    }

    public long getCreateTimestamp() {
        return mCreateTimestamp;
    }

    public String getLabel() {
        return mLabel;
    }

    public Type getMediaType() {
        return mMediaType;
    }

    public List<MetaData> getMetaData() {
        // Copies the array into a new list on each call, so callers cannot change the stored
        // metadata through the list.
        return mMetaData == null ? new ArrayList<MetaData>() : new ArrayList<MetaData>(Arrays.asList(mMetaData));
    }

    public String getOwnerUuid() {
        return mOwnerUuid;
    }

    public String getSize() {
        return mSize;
    }

    public Subtype getSubtype() {
        return mSubtype;
    }

    public String getTransportProtocol() {
        return mTransportProtocol;
    }

    public String getUri() {
        return mUri;
    }

    public String getOwnerLabel() {
        return mOwnerLabel;
    }

    public String getOwnerOrganizationLabel() {
        return mOwnerOrganizationLabel;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Media media = (Media) o;
        // Compares the timestamp and both enums by value or identity and the strings null-safely;
        // metadata and owner organization label do not take part.
        return getCreateTimestamp() == media.getCreateTimestamp() &&
                Objects.equals(getCollaborationUuid(), media.getCollaborationUuid()) &&
                Objects.equals(getContentType(), media.getContentType()) &&
                Objects.equals(getDeviceUuid(), media.getDeviceUuid()) &&
                Objects.equals(getLabel(), media.getLabel()) &&
                getMediaType() == media.getMediaType() &&
                getSubtype() == media.getSubtype() &&
                Objects.equals(getOwnerUuid(), media.getOwnerUuid()) &&
                Objects.equals(getSize(), media.getSize()) &&
                Objects.equals(getTransportProtocol(), media.getTransportProtocol()) &&
                Objects.equals(getUri(), media.getUri()) &&
                Objects.equals(getUuid(), media.getUuid()) &&
                Objects.equals(getOwnerLabel(), media.getOwnerLabel());
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals so equal objects hash the same.
        return Objects.hash(getCollaborationUuid(), getContentType(), getDeviceUuid(),
                getCreateTimestamp(), getLabel(), getMediaType(), getSubtype(), getOwnerUuid(),
                getSize(), getTransportProtocol(), getUri(), getUuid(), getOwnerLabel());
    }

    public enum Subtype {
        UNKNOWN,
        RADIO,
        ICOM,
        TXTMSG,
        FILESHARE,
        VIDEO,
        EVENTS,
        RRM
    }

    /**
     * UNKNOWN has no SerializedName annotation, so it is read and written under its constant name,
     * while the others use lowercase keys such as "file_share".
     */
    public enum Type {
        UNKNOWN,
        @SerializedName("audio_stream") AUDIO_STREAM,
        @SerializedName("video_stream") VIDEO_STREAM,
        @SerializedName("file_share") FILE_SHARE,
        @SerializedName("datagram") DATAGRAM,
        @SerializedName("mqtt") MQTT
    }
}
