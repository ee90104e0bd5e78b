package net.dalnovan.commons;

/**
 * CONNECTED is reached only after login and application settings. RECONNECTING is temporary, while
 * STOPPED may be final.
 */
public enum SessionStatus {

	/**
	 * Normal state after login succeeds and application settings received.
	 */
	CONNECTED,
	
	/**
	 * Socket created but not yet connected.
	 */
	CONNECTING,
	
	/**
	 * Socket no longer running.
	 */
	STOPPING,
	
	/**
	 * Socket has not been created yet, or is permanently destroyed due to a lost
	 * connection to the EPSW server.
	 */
	STOPPED,
	
	/**
	 * The socket has been temporarily disconnected due to a network connectivity change.
	 */
	RECONNECTING;
}
