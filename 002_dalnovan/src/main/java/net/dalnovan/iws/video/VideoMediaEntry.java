/*
 * Tracks one video media item owned by another user, by UUID; delivered only changes from false to
 * true.
 */
package net.dalnovan.iws.video;

final class VideoMediaEntry {
	private final String mediaUuid;
	private boolean delivered = false;

	public VideoMediaEntry(String mediaUuid) {
		this.mediaUuid = mediaUuid;
	}

	public final void markDelivered() {
		this.delivered = true;
	}

	public final String getMediaUuid() {
		return mediaUuid;
	}

	public final boolean isDelivered() {
		return delivered;
	}
}
