/*
 * Response listing talkgroups, each pairing a collaboration with its members, which are split into
 * identities and resources. Gson fills the nested Talkgroup and Members classes. The getters
 * return the parsed lists directly, and getAllMembers merges both member lists into one new list.
 */
package net.dalnovan.eii.client.http.rest.data;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import net.dalnovan.eii.client.data.Collaboration;
import net.dalnovan.eii.client.data.Identity;

public class OrganizationTalkgroupsRes extends CidResponse {

    @SerializedName("talkgroups")
    private List<Talkgroup> mTalkgroups;

    public List<Talkgroup> getTalkgroups() {
        return mTalkgroups;
    }

    public static class Talkgroup {
        @SerializedName("collaborationDTO")
        private Collaboration mCollaboration;

        @SerializedName("members")
        private Members mMembers;

        public Collaboration getCollaboration() {
            return mCollaboration;
        }

        public Members getMembers() {
            return mMembers;
        }

        /**
         * Identities come first, then resources, in a list presized to their combined length: 3
         * identities and 2 resources give 5 entries. Both member lists must be present.
         */
        public List<Identity> getAllMembers() {
            List<Identity> all = new ArrayList<>(mMembers.getIdentities().size() + mMembers.getResources().size());
            all.addAll(mMembers.getIdentities());
            all.addAll(mMembers.getResources());
            return all;
        }
    }

    public static class Members {
        @SerializedName("identities")
        private List<Identity> mIdentities;

        @SerializedName("resources")
        private List<Identity> mResources;

        public List<Identity> getIdentities() {
            return mIdentities;
        }

        public List<Identity> getResources() {
            return mResources;
        }
    }
}
