/*
 * Response carrying one collaboration template, read by Gson into the nested bean, plus the
 * inherited cid. Unlike the other response classes, equality here includes the cid, so two
 * responses with the same template but different correlation values are unequal. The bean compares
 * its key, label and template uuid, and both types print as Gson JSON.
 */
package net.dalnovan.eii.client.http.rest.data;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class CollaborationTemplateResponse extends CidResponse {
    @SerializedName("collaborationTemplate") private CollaborationTemplateBean mCollaborationTemplate;

    public CollaborationTemplateBean getCollaborationTemplate() {
        return mCollaborationTemplate;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        // instanceof, not an exact class check, so a subclass instance can equal this one while
        // its own equals may disagree.
        if (o instanceof CollaborationTemplateResponse) {
            CollaborationTemplateResponse that = (CollaborationTemplateResponse)o;

            return Objects.equals(this.getCid(), that.getCid()) &&
                    Objects.equals(this.mCollaborationTemplate, that.mCollaborationTemplate);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes the same two values that equals compares, which keeps equal responses in the same
        // hash bucket.
        return Objects.hash(this.getCid(), this.mCollaborationTemplate);
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

    /**
     * Template as sent by the server, identified by key, label and uuid; all three take part in
     * equality.
     */
    public static class CollaborationTemplateBean {
        @SerializedName("key") private String mKey;
        @SerializedName("label") private String mLabel;
        @SerializedName("templateUuid") private String mTemplateUuid;

        public String getKey() {
            return mKey;
        }

        public String getLabel() {
            return mLabel;
        }

        public String getTemplateUuid() {
            return mTemplateUuid;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            // Here the test is on the exact class, unlike the outer class's instanceof test.
            if ((o == null) || (getClass() != o.getClass())) {
                return false;
            }
            CollaborationTemplateBean that = (CollaborationTemplateBean) o;
            return Objects.equals(mKey, that.mKey) &&
                    Objects.equals(mLabel, that.mLabel) &&
                    Objects.equals(mTemplateUuid, that.mTemplateUuid);
        }

        @Override
        public int hashCode() {
            return Objects.hash(mKey, mLabel, mTemplateUuid);
        }

        @Override
        public String toString() {
            return new Gson().toJson(this);
        }
    }
}
