/*
 * Carries the MediaSsrc list for one media UUID. Unlike the ErrorEvent subclasses, it stores its
 * Error in its own field and exposes it through getError.
 */
package net.dalnovan.eii.client.event.media;

import java.util.List;

import net.dalnovan.eii.client.data.MediaSsrc;
import net.dalnovan.eii.client.http.Error;

public class GetMediaSsrcEvent {

    private final String mMediaUuid;
    private final List<MediaSsrc> mMediaSsrcList;
    private final Error mError;

    public GetMediaSsrcEvent(final String mediaUuid, final List<MediaSsrc> mediaSsrcList,
            final Error error) {
        mMediaUuid = mediaUuid;
        mMediaSsrcList = mediaSsrcList;
        mError = error;
    }

    public String getMediaUuid() {
        return mMediaUuid;
    }

    public List<MediaSsrc> getMediaSsrcList() {
        return mMediaSsrcList;
    }

    /**
     * Returns the Error exactly as it was passed to the constructor.
     */
    public Error getError() {
        return mError;
    }
}
