/*
 * Result event for a collaboration's members. It carries the collaboration uuid the lookup was
 * for, the Member list and the inherited Error, so receivers know which collaboration the members
 * belong to.
 */
package net.dalnovan.eii.client.event.collaboration;

import java.util.List;

import net.dalnovan.eii.client.data.Member;
import net.dalnovan.eii.client.event.ErrorEvent;
import net.dalnovan.eii.client.http.Error;

public class GetCollaborationMembersEvent extends ErrorEvent {

    private final String mCollaborationUuid;
    private final List<Member> mMembers;

    public GetCollaborationMembersEvent(String collaborationUuid, List<Member> members, Error error) {
        super(error);
        mCollaborationUuid = collaborationUuid;
        mMembers = members;
    }

    public String getCollaborationUuid() {
        return mCollaborationUuid;
    }

    public List<Member> getMembers() {
        return mMembers;
    }
}
