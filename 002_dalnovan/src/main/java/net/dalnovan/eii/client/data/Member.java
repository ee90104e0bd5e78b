/*
 * Member is a Gson-mapped collaboration participant with an avatar, a label, an organization label
 * and UUID, a membership state, a raw type string and a presence list. Equality and hashing use
 * only the UUID from UuidObject, so records for the same UUID match even when their state or
 * presence differs. getType converts the type string into a SelectorType, and getPresence never
 * returns null.
 */
package net.dalnovan.eii.client.data;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class Member extends UuidObject {

    @SerializedName("avatar")
    private String mAvatar;
    @SerializedName("label")
    private String mLabel;
    /**
     * The JSON key organization holds the organization's label, exposed through
     * getOrganizationLabel.
     */
    @SerializedName("organization")
    private String mOrgLabel;
    @SerializedName("organizationUuid")
    private String mOrgUuid;
    @SerializedName("state")
    private MemberState mState;
    @SerializedName("type")
    private String mType;
    @SerializedName("presence")
    private List<Presence> mPresence;

    public Member() {
        // Starts with an empty-string UUID; Gson supplies the real UUID and fields during
        // deserialization.
        super("");
    }

    public String getAvatar() {
        return mAvatar;
    }

    public String getLabel() {
        return mLabel;
    }

    public String getOrganizationLabel() {
        return mOrgLabel;
    }

    public String getOrganizationUuid() {
        return mOrgUuid;
    }

    public MemberState getState() {
        return mState;
    }

    public SelectorType getType() {
        return SelectorType.deserialize(mType);
    }

    public List<Presence> getPresence() {
        // Returns the stored list itself when present, so caller changes affect this Member; an
        // absent list yields a new empty list that is not kept.
        return mPresence == null ? new ArrayList<>(0) : mPresence;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

    @Override
    public int hashCode() {
        return Objects.hash(getUuid());
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (o instanceof Member) {
            Member that = (Member) o;
            // Compares only UUIDs, which matches hashCode, so an updated Member replaces an older
            // one for the same UUID in sets and maps.
            return Objects.equals(this.getUuid(), that.getUuid());
        }

        return false;
    }

}
