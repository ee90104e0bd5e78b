/*
 * Reports a created video Media and the UUID of its collaboration, with the Error kept by the
 * ErrorEvent base. All fields are final and set in the constructor.
 */
package net.dalnovan.eii.client.event.media;

import net.dalnovan.eii.client.data.Media;
import net.dalnovan.eii.client.event.ErrorEvent;
import net.dalnovan.eii.client.http.Error;

public class VideoMediaCreatedEvent extends ErrorEvent {
    private final String mCollaborationUuid;
    private final Media mMedia;

    public VideoMediaCreatedEvent(final String collaborationUuid, final Media media,
            final Error error) {
        super(error);
        mMedia = media;
        mCollaborationUuid = collaborationUuid;
    }

    public Media getMedia() {
        return mMedia;
    }

    public String getCollaborationUuid() {
        return mCollaborationUuid;
    }
}
