package net.dalnovan.eii.client.data;

/**
 * Shared accessors for an entity: its SelectorType, uuid, label and avatar.
 */
public interface BaseEntity {
	SelectorType getType();
	String getUuid();
	String getLabel();
	String getAvatar();
}
