/*
 * Response holding one organization with uuid, label and a list of name/value metadata pairs, all
 * read by Gson, plus the inherited cid.
 */
package net.dalnovan.eii.client.http.rest.data;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class GetOrganizationRes extends CidResponse {
    @SerializedName("organization") private Organization mOrg;

    public Organization getOrganization() {
        return mOrg;
    }

    public static class Organization {
        @SerializedName("uuid") private String mUuid;
        @SerializedName("label") private String mLabel;
        @SerializedName("metaData") private List<MetaData> mMetaData;

        public String getUuid() {
            return mUuid;
        }

        public String getLabel() {
            return mLabel;
        }

        public List<MetaData> getMetaData() {
            // Swaps a missing list for an empty one and keeps it in the field, so later calls
            // return the same list and any change a caller makes to it persists.
            if (mMetaData == null) {
                mMetaData = new ArrayList<>(0);
            }
            return mMetaData;
        }
    }

    public static class MetaData {
        @SerializedName("name") private String mName;
        @SerializedName("value") private String mValue;

        public String getName() {
            return mName;
        }

        public String getValue() {
            return mValue;
        }
    }
}
