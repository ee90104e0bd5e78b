/*
 * The four states reported to onVideoStateChanged for a member's video.
 */
package net.dalnovan.commons.listeners;

public enum VideoState {
	IDLE, NOT_STARTED, PROCEEDING, CONNECTED
}
