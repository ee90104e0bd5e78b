/*
 * Carries the datagrams fetched for one collaboration, tagged with the Media.Subtype that was
 * requested, plus the Error held by the ErrorEvent base. The list is stored as given.
 */
package net.dalnovan.eii.client.event.media;

import java.util.List;

import net.dalnovan.eii.client.data.Datagram;
import net.dalnovan.eii.client.data.Media;
import net.dalnovan.eii.client.event.ErrorEvent;
import net.dalnovan.eii.client.http.Error;

public class GetDatagramsEvent extends ErrorEvent {
    private List<Datagram> mDatagrams;
    private String mCollaborationUuid;
    private Media.Subtype mSubtype;

    public GetDatagramsEvent(final List<Datagram> list,
            final String collaborationUuid,
            final Media.Subtype key,
            final Error error) {
        super(error);
        mDatagrams = list;
        mCollaborationUuid = collaborationUuid;
        // The constructor argument named key is what getSubtype returns, so receivers can tell
        // apart results fetched for different subtypes.
        mSubtype = key;
    }

    public List<Datagram> getDatagrams() {
        return mDatagrams;
    }

    public String getCollaborationUuid() {
        return mCollaborationUuid;
    }

    public Media.Subtype getSubtype() {
        return mSubtype;
    }
}
