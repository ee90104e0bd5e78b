package net.dalnovan.eii.client.data;

public enum CollaborationTemplate {
	INCIDENT,
	TALKGROUP
}
