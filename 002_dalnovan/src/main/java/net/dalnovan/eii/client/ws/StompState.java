/*
 * The three socket states a StompEvent can report.
 */
package net.dalnovan.eii.client.ws;

public enum StompState {
	OPENED,
	CLOSED,
	ERROR
}
