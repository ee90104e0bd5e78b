/*
 * Lists the audio kinds, with UNKNOWN as the catch-all value.
 */
package net.dalnovan.commons.data;

/**
 * Data type
 */
@SuppressWarnings("JavaDoc")
public enum AudioType {
	TX, ICOM, UNKNOWN
}
