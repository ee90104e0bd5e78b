package net.dalnovan.eii.client.data;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Equality and hashing use only the uuid. Use isUpdated to detect label or avatar changes.
 */
public class SelectorItem extends UuidObject implements BaseEntity {
    @SerializedName("avatar")
    private String mAvatar;

    @SerializedName("label")
    private String mLabel;

    @SerializedName("type")
    private SelectorType mType;

    @SerializedName("secure")
    private Boolean mSecure;

    @SerializedName("presence")
    private List<Presence> mPresence;

    @SerializedName("guest")
    private Boolean mGuest;

    /**
     * Starts with an empty uuid and every field null.
     */
    public SelectorItem() {
        super("");
    }

    public SelectorItem(String uuid) {
        super(uuid);
    }

    @Override
    public String getAvatar() {
        return mAvatar;
    }

    @Override
    public String getLabel() {
        return mLabel;
    }

    @Override
    public SelectorType getType() {
        return mType;
    }

    public boolean isSecure() {
        // Default to true
        return mSecure == null || mSecure;
    }

    public List<Presence> getPresence() {
        // A missing list yields a new empty list, and additions to it are lost. A present list is
        // returned directly.
        return mPresence == null?new ArrayList<>(0):mPresence;
    }

    /**
     * A missing guest flag reads as false, unlike secure, which defaults to true.
     */
    public boolean isGuest() {
        return mGuest != null && mGuest;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o instanceof SelectorItem) {
            SelectorItem that = (SelectorItem) o;
            return Objects.equals(getUuid(), that.getUuid());
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(getUuid());
    }

    /**
     * Check to see if this SelectorItem is updated (label or avatar) based on what is the current
     * data.
     *
     * @param item The SelectorItem holding the current data.
     * @return True if the label or avatar in this SelectorItem differ for the same uuid; false otherwise.
     */
    public boolean isUpdated(SelectorItem item) {
        // A null item or a different uuid always gives false, whatever the label or avatar.
        return item != null && Objects.equals(getUuid(), item.getUuid()) && (!Objects.equals(mAvatar, item.getAvatar()) || !Objects.equals(mLabel, item.getLabel()));
    }
}
