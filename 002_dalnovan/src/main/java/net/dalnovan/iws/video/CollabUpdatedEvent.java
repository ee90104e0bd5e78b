/*
 * Immutable event carrying a collaboration UUID, posted whenever that collaboration's tracked
 * video media changes or is marked seen.
 */
package net.dalnovan.iws.video;

public class CollabUpdatedEvent {
	private final String collaborationUuid;

	public CollabUpdatedEvent(String collaborationUuid) {
		this.collaborationUuid = collaborationUuid;
	}

	public final String getCollaborationUuid() {
		return collaborationUuid;
	}
}
