/*
 * Result event for a collaboration's media. It carries the collaboration uuid, the Media list and
 * the inherited Error. As a side effect, its constructor debug-logs the subtype and URI of each
 * audio stream in the list.
 */
package net.dalnovan.eii.client.event.collaboration;

import java.util.List;

import net.dalnovan.eii.client.data.Media;
import net.dalnovan.eii.client.event.ErrorEvent;
import net.dalnovan.eii.client.http.Error;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetCollaborationMediaEvent extends ErrorEvent {
    private static final Logger LOG = LoggerFactory.getLogger(GetCollaborationMediaEvent.class);

    private final String mCollaborationUuid;
    private final List<Media> mMedia;

    public GetCollaborationMediaEvent(String collaborationUuid, List<Media> media, Error error) {
        super(error);
        mCollaborationUuid = collaborationUuid;
        mMedia = media;

        // Logging is skipped on error or when debug is off, so the list is walked only when a
        // successful result will actually be logged.
        if(error != null || !LOG.isDebugEnabled()) return;

        StringBuilder sb = new StringBuilder();
        sb.append("Collab ").append(collaborationUuid).append(" has these audio streams:\n");
        for(Media m: mMedia) {
            // Only AUDIO_STREAM entries are listed, each on its own tab-indented line as subtype
            // then URI=.
            if(m.getMediaType() != Media.Type.AUDIO_STREAM) continue;
            sb.append('\t').append(m.getSubtype())
                    .append(" URI=").append(m.getUri())
                    .append('\n');
        }
        LOG.debug(sb.toString());
    }

    public String getCollaborationUuid() {
        return mCollaborationUuid;
    }

    public List<Media> getMedia() {
        return mMedia;
    }

}
