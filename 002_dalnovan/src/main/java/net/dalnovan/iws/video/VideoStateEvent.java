/*
 * Immutable event posted by VideoSessionManager.updateVideoState each time a renderer's visibility
 * is set, even when no renderer matches the URI. It carries the collaboration, render ID, call URI
 * and the requested visible flag.
 */
package net.dalnovan.iws.video;

import net.dalnovan.eii.client.data.Collaboration;

public class VideoStateEvent {
	private final Collaboration collaboration;
	private final int renderId;
	private final String callUri;
	private final boolean visible;

	public VideoStateEvent(Collaboration collaboration, int renderId, String callUri, boolean visible) {
		this.collaboration = collaboration;
		this.renderId = renderId;
		this.callUri = callUri;
		this.visible = visible;
	}

	public final int getRenderId() {
		return renderId;
	}

	public final boolean isVisible() {
		return visible;
	}

	/**
	 * @return true when the video is shown inside its collaboration window rather than in a dialog
	 */
	public final boolean isCollapsed() {
		return visible;
	}

	public final Collaboration getCollaboration() {
		return collaboration;
	}

	public final String getCallUri() {
		return callUri;
	}
}
