/*
 * Reports the outcome of posting a datagram by carrying the collaboration and datagram UUIDs, with
 * the Error held by the ErrorEvent base. The fields are assigned only in the constructor.
 */
package net.dalnovan.eii.client.event.media;

import net.dalnovan.eii.client.event.ErrorEvent;
import net.dalnovan.eii.client.http.Error;

public class DatagramPostedEvent extends ErrorEvent {
    private String mDatagramUuid;
    private String mCollaborationUuid;

    public DatagramPostedEvent(String collaborationUuid, String datagramUuid, Error error) {
        super(error);

        mCollaborationUuid = collaborationUuid;
        mDatagramUuid = datagramUuid;
    }

    public String getDatagramUuid() {
        return mDatagramUuid;
    }

    public String getCollaborationUuid() {
        return mCollaborationUuid;
    }
}
