/*
 * Immutable map id and active flag. getMapId, getUuid and getCollaborationUuid all return the map
 * id, and isActive and isAttention both return the flag, so every accessor name yields the same
 * values.
 */
package net.dalnovan.iws.events;

public class MapAttentionEvent {

	private final String mapId;
	private final boolean active;

	public final boolean isActive() {
		return active;
	}

	public final String getMapId() {
		return mapId;
	}

	public final boolean isAttention() {
		return active;
	}

	public final String getUuid() {
		return mapId;
	}

	public final String getCollaborationUuid() {
		return mapId;
	}

	public MapAttentionEvent(String mapId, boolean active) {
		this.mapId = mapId;
		this.active = active;
	}

}
