/*
 * Immutable event naming a render ID, call URI, media UUID and collaboration for a video stream.
 * VideoSessionManager posts it when a renderer is first bound to active video and when
 * stopStreaming hands a stream back.
 */
package net.dalnovan.iws.video;

import net.dalnovan.eii.client.data.Collaboration;

public class CollabVideoEvent {
	private final int renderId;
	private final String callUri;
	private final String mediaUuid;
	private final Collaboration collaboration;

	public CollabVideoEvent(int renderId, String callUri, String mediaUuid, Collaboration collaboration) {
		this.renderId = renderId;
		this.callUri = callUri;
		this.mediaUuid = mediaUuid;
		this.collaboration = collaboration;
	}

	public final int getRenderId() {
		return renderId;
	}

	public final String getCallUri() {
		return callUri;
	}

	public final Collaboration getCollaboration() {
		return collaboration;
	}
}
