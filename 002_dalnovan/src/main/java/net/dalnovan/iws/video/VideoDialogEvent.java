package net.dalnovan.iws.video;

import net.dalnovan.eii.client.data.Media;

/**
 * Closes a call's video dialog; closed is true when the media was removed, and false when the call
 * ended.
 */
public class VideoDialogEvent {
	private final int renderId;
	private final String callUri;
	private final Media media;
	private final String collaborationUuid;
	private final boolean closed;

	public VideoDialogEvent(int renderId, String callUri, Media media, String collaborationUuid, boolean closed) {
		this.renderId = renderId;
		this.callUri = callUri;
		this.media = media;
		this.collaborationUuid = collaborationUuid;
		this.closed = closed;
	}

	public final int getRenderId() {
		return renderId;
	}

	public final String getCallUri() {
		return callUri;
	}

	public final Media getMedia() {
		return media;
	}

	public final boolean isClosed() {
		return closed;
	}
}
