/*
 * Identity is a Gson-mapped account record with an avatar, label, organization, type, metadata,
 * channels, capabilities, presences and optional guest details. Its identity is the UUID held by
 * the UuidObject base class: equals and hashCode compare that UUID only, so two records with
 * different labels or presences are still equal. The list getters never return null, and getType
 * turns the raw type string into a SelectorType. Only the presence list can be replaced after
 * construction, through setPresences.
 */
package net.dalnovan.eii.client.data;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import net.dalnovan.eii.client.event.invite.ResourceChannel;
import net.dalnovan.eii.client.http.rest.data.GetOrganizationRes.MetaData;

public class Identity extends UuidObject implements BaseEntity {

    @SerializedName("avatar")
    private String mAvatar;
    @SerializedName("createTimestamp")
    private long mCreateTimestamp;
    @SerializedName("label")
    private String mLabel;
    /**
     * Kept as an array because that is how the JSON arrives; getMetaData hands out lists.
     */
    @SerializedName("metaData")
    private MetaData[] mMetaData;
    @SerializedName("organization")
    private String mOrganization;
    @SerializedName("organizationUuid")
    private String mOrganizationUuid;
    @SerializedName("type")
    private String mType;

    @SerializedName("availableChannels")
    private List<ResourceChannel> mChannels;
    @SerializedName("capabilities")
    private List<String> mCapabilities;
    @SerializedName("guestDetailsDTO")
    private GuestDetails mGuestDetails;
    @SerializedName("presence")
    private List<Presence> mPresences;

    public Identity(String uuid) {
        super(uuid);
    }

    @Override
    public String getAvatar() {
        return mAvatar;
    }

    public long getCreateTimestamp() {
        return mCreateTimestamp;
    }

    @Override
    public String getLabel() {
        return mLabel;
    }

    public List<MetaData> getMetaData() {
        // Builds a fresh list each call, so callers can add or remove items without touching the
        // stored array.
        return mMetaData == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(mMetaData));
    }

    public String getOrganization() {
        return mOrganization;
    }

    public String getOrganizationUuid() {
        return mOrganizationUuid;
    }

    @Override
    public SelectorType getType() {
        // The raw type string is converted on each call and is not cached.
        return SelectorType.deserialize(mType);
    }

    public List<ResourceChannel> getChannels() {
        // Returns the stored list itself when present, so changes made by the caller show up in
        // this Identity; when absent, a new empty list is returned each time and changes to it are
        // not kept.
        return mChannels == null ? new ArrayList<>(0) : mChannels;
    }

    public List<String> getCapabilities() {
        return mCapabilities == null ? new ArrayList<>(0) : mCapabilities;
    }

    public List<Presence> getPresence() {
        return mPresences == null ? new ArrayList<>(0) : mPresences;
    }

    /**
     * Replaces the whole list reference; the presence list is the only collection with a setter.
     */
    public void setPresences(List<Presence> presences) {
        mPresences = presences;
    }

    public Optional<GuestDetails> getGuestDetails() {
        return Optional.ofNullable(mGuestDetails);
    }

    @Override
    public String toString() {
        // Gson omits null fields, so the text printed here includes only the values that are set.
        return new Gson().toJson(this);
    }

    @Override
    public int hashCode() {
        // Hashes only the UUID, matching equals, so an Identity keeps its hash when its other
        // fields change.
        return Objects.hashCode(getUuid());
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (o instanceof Identity) {
            Identity that = (Identity) o;
            return Objects.equals(this.getUuid(), that.getUuid());
        }

        return false;
    }
}
