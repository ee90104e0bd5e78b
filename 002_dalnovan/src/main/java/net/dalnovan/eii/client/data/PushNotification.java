/*
 * Models an incoming push message that Gson parses from JSON under the annotated names. parse
 * never returns null: null input, a JSON null or malformed JSON all yield an empty notification
 * from the builder. The getters report a missing or unrecognized action or category as UNKNOWN,
 * and isValid requires a known category, a known action and a non-blank message id. Identity rests
 * on the message id alone. Details carries the payload's optional identifiers, and both classes
 * have builders for code that creates notifications directly.
 */
package net.dalnovan.eii.client.data;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;

import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class PushNotification {
    private static final Logger LOG = LoggerFactory.getLogger(PushNotification.class.getSimpleName());

    @SerializedName("action")
    private final PushAction mAction;

    @SerializedName("category")
    private final PushCategory mCategory;

    @SerializedName("cid")
    private final String mCid;

    @SerializedName("data")
    private final Details mDetails;

    @SerializedName("messageId")
    private final String mMessageId;

    @SerializedName("system")
    private final String mSystem;

    /**
     * A primitive, so a message without a timestamp reads as 0.
     */
    @SerializedName("timestamp")
    private final long mTimestamp;

    @SerializedName("topic")
    private final String mTopic;

    /**
     * Only the Builder calls this; parse gets its instances from Gson instead.
     */
    private PushNotification(PushAction action, PushCategory category, String system,
                             String topic, long timestamp, String messageId, String cid,
                             Details details) {
        mAction = action;
        mCategory = category;
        mSystem = system;
        mTopic = topic;
        mTimestamp = timestamp;
        mMessageId = messageId;
        mCid = cid;
        mDetails = details;
    }

    public static PushNotification parse(String json) {
        if (json != null) {
            try {
                // fromJson gives null for input such as an empty string or "null", which falls
                // through to the empty result below.
                PushNotification parsed = new Gson().fromJson(json, PushNotification.class);
                if (parsed != null) {
                    return parsed;
                }
            } catch (JsonSyntaxException jse) {
                // The guard avoids building the concatenated message when warnings are off.
                if (LOG.isWarnEnabled()) {
                    LOG.warn("A push contained a message that could not be parsed as a PushNotification: " + json, jse);
                }
            }
        }
        // The push message is something else, so just return an empty data structure
        return new Builder().createPushNotification();
    }

    public PushAction getAction() {
        // Gson maps an action string with no matching constant to null, which this turns into
        // UNKNOWN.
        return mAction == null?PushAction.UNKNOWN:mAction ;
    }

    public PushCategory getCategory() {
        return mCategory == null? PushCategory.UNKNOWN:mCategory ;
    }

    public String getSystem() {
        return mSystem;
    }

    public String getTopic() {
        return mTopic;
    }

    public long getTimestamp() {
        return mTimestamp;
    }

    public String getMessageId() {
        return mMessageId;
    }

    public String getCid() {
        return mCid;
    }

    public Details getDetails() {
        return mDetails;
    }

    public boolean isValid() {
        // Example: category "PRESENCE", action "UPDATE" and messageId " " gives false, because a
        // whitespace-only id counts as blank.
        return getCategory() != PushCategory.UNKNOWN
                && getAction() != PushAction.UNKNOWN
                && !StringUtils.isBlank(mMessageId)
                ;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

    @Override
    public int hashCode() {
        // Based only on the message id, to match equals; all notifications without an id hash to 0
        // and are equal to each other.
        return mMessageId == null ? 0 : mMessageId.hashCode();
    }

    @Override
    public boolean equals(Object other) {
        // Exact class match; the class is final, so no subclass can exist anyway.
        if (other == null || other.getClass() != getClass()) {
            return false;

        }
        PushNotification pn = (PushNotification) other;
        return Objects.equals(pn.mMessageId, mMessageId);
    }

    /**
     * Payload identifiers of a push; any of them may be null depending on the category and action.
     */
    public static final class Details {
        @SerializedName("collaborationKey")
        private final String mCollaborationKey;

        @SerializedName("collaborationTemplateUuid")
        private final String mCollaborationTemplateUuid;

        @SerializedName("collaborationUuid")
        private final String mCollaborationUuid;

        @SerializedName("datagramUuid")
        private final String mDatagramUuid;

        @SerializedName("entityUuid")
        private final String mEntityUuid;

        @SerializedName("invitationUuid")
        private final String mInvitationUuid;

        @SerializedName("mediaUuid")
        private final String mMediaUuid;

        @SerializedName("memberUuid")
        private final String mMemberUuid;

        @SerializedName("organizationUuid")
        private final String mOrganizationUuid;

        @SerializedName("requesterUuid")
        private final String mRequesterUuid;

        @SerializedName("selectorUuid")
        private final String mSelectorUuid;

        @SerializedName("deviceUuid")
        private final String mDeviceUuid;

        @SerializedName("sipCallId")
        private final String mSipCallId;

        /**
         * Not final and taken by neither the constructor nor the Builder, so it has a value only
         * when Gson parses one.
         */
        @SerializedName("reason")
        private String mReason;

        /**
         * Private, so code outside this class builds instances through Details.Builder or gets
         * them from Gson.
         */
        private Details(String entityUuid, String invitationUuid, String collaborationKey,
                        String collaborationUuid, String collaborationTemplateUuid,
                        String mediaUuid, String datagramUuid, String memberUuid,
                        String organizationUuid, String requesterUuid, String selectorUuid,
                        String deviceUuid, String sipCallId) {
            mEntityUuid = entityUuid;
            mInvitationUuid = invitationUuid;
            mCollaborationKey = collaborationKey;
            mCollaborationUuid = collaborationUuid;
            mCollaborationTemplateUuid = collaborationTemplateUuid;
            mMediaUuid = mediaUuid;
            mDatagramUuid = datagramUuid;
            mMemberUuid = memberUuid;
            mOrganizationUuid = organizationUuid;
            mRequesterUuid = requesterUuid;
            mSelectorUuid = selectorUuid;
            mDeviceUuid = deviceUuid;
            mSipCallId = sipCallId;
        }

        public String getEntityUuid() {
            return mEntityUuid;
        }

        public String getInvitationUuid() {
            return mInvitationUuid;
        }

        public String getCollaborationKey() {
            return mCollaborationKey;
        }

        public String getCollaborationUuid() {
            return mCollaborationUuid;
        }

        public String getCollaborationTemplateUuid() {
            return mCollaborationTemplateUuid;
        }

        public String getMediaUuid() {
            return mMediaUuid;
        }

        public String getDatagramUuid() {
            return mDatagramUuid;
        }

        public String getMemberUuid() {
            return mMemberUuid;
        }

        public String getOrganizationUuid() {
            return mOrganizationUuid;
        }

        public String getRequesterUuid() {
            return mRequesterUuid;
        }

        public String getSelectorUuid() {
            return mSelectorUuid;
        }

        public String getDeviceUuid() {
            return mDeviceUuid;
        }

        public String getSipCallId() {
            return mSipCallId;
        }

        public String getReason() {
            return mReason;
        }

        public static class Builder {
            private String mEntityUuid;
            private String mInvitationUuid;
            private String mCollaborationKey;
            private String mCollaborationUuid;
            private String mCollaborationTemplateUuid;
            private String mMediaUuid;
            private String mDatagramUuid;
            private String mMemberUuid;
            private String mOrganizationUuid;
            private String mRequesterUuid;
            private String mSelectorUuid;
            private String mDeviceUuid;
            private String mSipCallId;

            public Builder setEntityUuid(String entityUuid) {
                mEntityUuid = entityUuid;
                return this;
            }

            public Builder setInvitationUuid(String invitationUuid) {
                mInvitationUuid = invitationUuid;
                return this;
            }

            public Builder setCollaborationKey(String collaborationKey) {
                mCollaborationKey = collaborationKey;
                return this;
            }

            /**
             * Stores the template's string form; a null template throws NullPointerException here.
             */
            public Builder setCollaborationKey(CollaborationTemplate collaborationKey) {
                mCollaborationKey = collaborationKey.toString();
                return this;
            }

            public Builder setCollaborationUuid(String collaborationUuid) {
                mCollaborationUuid = collaborationUuid;
                return this;
            }

            public Builder setCollaborationTemplateUuid(String collaborationTemplateUuid) {
                mCollaborationTemplateUuid = collaborationTemplateUuid;
                return this;
            }

            public Builder setMediaUuid(String mediaUuid) {
                mMediaUuid = mediaUuid;
                return this;
            }

            public Builder setDatagramUuid(String datagramUuid) {
                mDatagramUuid = datagramUuid;
                return this;
            }

            public Builder setMemberUuid(String memberUuid) {
                mMemberUuid = memberUuid;
                return this;
            }

            public Builder setOrganizationUuid(String organizationUuid) {
                mOrganizationUuid = organizationUuid;
                return this;
            }

            public Builder setRequesterUuid(String requesterUuid) {
                mRequesterUuid = requesterUuid;
                return this;
            }

            public Builder setSelectorUuid(String selectorUuid) {
                mSelectorUuid = selectorUuid;
                return this;
            }

            public Builder setDeviceUuid(String deviceUuid) {
                mDeviceUuid = deviceUuid;
                return this;
            }

            public Builder setSipCallId(String sipCallId) {
                mSipCallId = sipCallId;
                return this;
            }

            /**
             * Fields never set stay null; the builder keeps its values, so it can produce several
             * Details.
             */
            public Details createDetails() {
                return new Details(mEntityUuid, mInvitationUuid, mCollaborationKey,
                        mCollaborationUuid, mCollaborationTemplateUuid, mMediaUuid,
                        mDatagramUuid, mMemberUuid, mOrganizationUuid, mRequesterUuid,
                        mSelectorUuid, mDeviceUuid, mSipCallId);
            }
        }
    }

    /**
     * Assembles a notification directly; an unset action or category stays null and the getters
     * report it as UNKNOWN, and an unset timestamp is 0.
     */
    public static class Builder {
        private PushAction mAction;
        private PushCategory mCategory;
        private String mSystem;
        private String mTopic;
        private long mTimestamp;
        private String mMessageId;
        private String mCid;
        private Details mDetails;

        public Builder setAction(PushAction action) {
            mAction = action;
            return this;
        }

        public Builder setCategory(PushCategory category) {
            mCategory = category;
            return this;
        }

        public Builder setSystem(String system) {
            mSystem = system;
            return this;
        }

        public Builder setTopic(String topic) {
            mTopic = topic;
            return this;
        }

        public Builder setTimestamp(long timestamp) {
            mTimestamp = timestamp;
            return this;
        }

        public Builder setMessageId(String messageId) {
            mMessageId = messageId;
            return this;
        }

        public Builder setCid(String cid) {
            mCid = cid;
            return this;
        }

        public Builder setDetails(Details details) {
            mDetails = details;
            return this;
        }

        /**
         * An unset message id makes the result fail isValid.
         */
        public PushNotification createPushNotification() {
            return new PushNotification(mAction, mCategory, mSystem,
                    mTopic, mTimestamp, mMessageId, mCid, mDetails);
        }
    }
}
