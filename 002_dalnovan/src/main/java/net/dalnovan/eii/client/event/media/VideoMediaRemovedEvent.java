/*
 * Reports that video media was removed by carrying the collaboration UUID, the media UUID and a
 * call URI, together with the Error kept by the ErrorEvent base.
 */
package net.dalnovan.eii.client.event.media;

import net.dalnovan.eii.client.event.ErrorEvent;
import net.dalnovan.eii.client.http.Error;

public class VideoMediaRemovedEvent extends ErrorEvent {
    private final String mColllaborationUuid;
    private final String mMediaUuid;
    private final String mCallUri;

    public VideoMediaRemovedEvent(final String collaborationUuid, final String mediaUuid,
            final String callUri, final Error error) {
        super(error);
        mColllaborationUuid = collaborationUuid;
        mMediaUuid = mediaUuid;
        mCallUri = callUri;
    }

    /**
     * The getter keeps the field's spelling with three l's, so callers must use
     * getColllaborationUuid.
     */
    public String getColllaborationUuid() {
        return mColllaborationUuid;
    }

    public String getMediaUuid() {
        return mMediaUuid;
    }

    public String getCallUri() {
        return mCallUri;
    }
}
