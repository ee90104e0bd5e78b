package net.dalnovan.commons;

/**
 * Why a session was disconnected. UNKNOWN is the value held until a specific reason is recorded,
 * so handlers must expect it.
 */
public enum DisconnectReason {
	
	/**
	 * default value for unknown reason prior to disconnect
	 */
	UNKNOWN,
	
	/**
	 * received an error response from EPSW
	 */
	EPSW_MESSAGE,
	
	/**
	 * connection could not be made for socket io
	 */
	SOCKET_NOT_ESTABLISHED,
	
	/**
	 * looks like the VTS db state is messed up
	 */
	INVALID_DATABASE_STATE,
	
	/**
	 * session from vts failed to init app settings
	 */
	INVALID_SESSION_APP_INIT,

	/**
	 * could not login to dispatch application
	 */
	INVALID_SESSION_CS_LOGIN,

	/**
	 * invalid reconnect request sid/server id mismatch
	 */
	INVALID_SESSION_RECONNECT,
	
	/**
	 * epsw keepalive timeout has expired
	 */
	RECONNECT_TIMEOUT;
}
