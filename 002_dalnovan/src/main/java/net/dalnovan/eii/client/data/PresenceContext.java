/*
 * Identifies the context a presence belongs to by a type and a uuid, which are the only serialized
 * and compared fields. The selector type and publishable flag are transient, so toString omits
 * them and Gson leaves them null when parsing. The getters then fall back to IDENTITY and true.
 */
package net.dalnovan.eii.client.data;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class PresenceContext {
    /**
     * Indicates that this is a "System" PresenceContext.
     */
    public static final PresenceContext SYSTEM = new PresenceContext(Type.system, "system", SelectorType.IDENTITY, true);

    @SerializedName("contextType")
    private final Type mType;

    @SerializedName("contextUuid")
    private final String mUuid;

    /**
     * Transient, so it is neither written by toString nor filled in by Gson.
     */
    private final transient SelectorType mSelectorType;

    /**
     * Boxed so that null can mark a value that was never set.
     */
    private final transient Boolean mIsPublishable;

    public PresenceContext(Type type, String uuid, SelectorType selectorType, boolean publishable) {
        mType = type;
        mUuid = uuid;
        mSelectorType = selectorType;
        mIsPublishable = publishable;
    }

    public PresenceContext(Type type, String uuid) {
        this(type, uuid, SelectorType.IDENTITY, true);
    }

    public Type getType() {
        return mType;
    }

    public String getUuid() {
        return mUuid;
    }

    public SelectorType getSelectorType() {
        if (mSelectorType == null) {
            return SelectorType.IDENTITY;
        }
        return mSelectorType;
    }

    public boolean isPublishable() {
        if (mIsPublishable == null) {
            // Not set (e.g. after deserialization); default to publishable
            return true;
        }

        return mIsPublishable;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

    @Override
    public int hashCode() {
        // Only type and uuid count, so contexts differing only in selector type or publishable
        // flag are equal.
        return Objects.hash(mType, mUuid);
    }

    @Override
    public boolean equals(Object other) {
        // Uses instanceof, so a subclass instance can equal a PresenceContext.
        if (other instanceof PresenceContext) {
            PresenceContext that = (PresenceContext) other;
            return Objects.equals(mType, that.mType)
                    && Objects.equals(mUuid, that.mUuid);
        }

        return false;
    }

    /**
     * Gson writes and reads these by their lowercase constant names.
     */
    public enum Type {
        system,

        global,

        collaboration,

        limited
    }
}
