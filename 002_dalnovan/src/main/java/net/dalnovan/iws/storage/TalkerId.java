/*
 * Immutable id and name pair with value equality over both fields that handles nulls, so it can
 * key hash maps. getFirst and getSecond are aliases of getId and getName.
 */
package net.dalnovan.iws.storage;

import java.util.Objects;

public class TalkerId {
	private final String id;
	private final String name;
	
	public TalkerId(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public final String getId() {
		return id;
	}

	public final String getName() {
		return name;
	}

	/**
	 * @return The media uuid, as getId
	 */
	public final String getFirst() {
		return id;
	}

	/**
	 * @return The talker's identity uuid, as getName
	 */
	public final String getSecond() {
		return name;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		TalkerId talkerId = (TalkerId) o;
		// Both fields must match, so two instances with the same id but different names are
		// unequal.
		return Objects.equals(id, talkerId.id) && Objects.equals(name, talkerId.name);
	}

	@Override
	public int hashCode() {
		// Hashes the same two fields that equals compares, so equal ids always share a hash.
		return Objects.hash(id, name);
	}
}
