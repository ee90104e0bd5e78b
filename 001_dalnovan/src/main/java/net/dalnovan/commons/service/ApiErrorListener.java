/*
 * Error callback for the socket layer: onError is passed one of these integer codes, a message and
 * an exception that may be null. ApiSocketImpl passes null for SERVER_DISCONNECT and for a stream
 * closed by the peer.
 */
package net.dalnovan.commons.service;

/**
 * The interface Error listener.
 *
 */
public interface ApiErrorListener {
	int RECOVERABLE = 0; 
	int UNRECOVERABLE = 1; 
	int UNKOWN = 3;
	int SEND_ERROR = 4; 
	int SERVER_DISCONNECT = 5; 
	int CONNECTION_RESET_BY_PEER = 6;
	int SOCKET_STREAM_FAILURE = 7;
	int RECEIVE_ERROR = 8;
	int CRITICAL_ERROR_MESSAGE_SOCKET_INTERRUPT = 9;
	int KEEP_ALIVE_ERROR = 10;
	int KEEP_ALIVE_TIMEOUT_ERROR = 11;
	int VALIDATION_FAILURE = 12;
	int XML_PARSE_ERROR = 13;
    int CONNECTION_FAILURE_DETECTED = 14;
    int INVALID_MESSAGE_HEADER = 15;
	void onError(int errorType, String errorMsg, ServiceException ex);
}
