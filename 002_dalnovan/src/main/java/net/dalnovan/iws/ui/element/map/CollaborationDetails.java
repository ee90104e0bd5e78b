/*
 * Read-only bundle of a collaboration with its media and member lists. The lists are stored as
 * passed in, so a caller that changes them later also changes what these getters return.
 */
package net.dalnovan.iws.ui.element.map;

import java.util.List;

import net.dalnovan.eii.client.data.Collaboration;
import net.dalnovan.eii.client.data.Media;
import net.dalnovan.eii.client.data.Member;

public final class CollaborationDetails {
    private final Collaboration collaboration;
    private final List<Media> media;
    private final List<Member> members;

    public CollaborationDetails(Collaboration collaboration, List<Media> media, List<Member> members) {
        super();
        this.collaboration = collaboration;
        this.media = media;
        this.members = members;
    }

    public final Collaboration getCollaboration() {
        return this.collaboration;
    }

    public final List<Media> getMedia() {
        return this.media;
    }

    public final List<Member> getMembers() {
        return this.members;
    }
}
