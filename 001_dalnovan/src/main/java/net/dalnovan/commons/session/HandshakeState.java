/*
 * Outcomes that handshake listeners queue for EpswHandshake to consume.
 */
package net.dalnovan.commons.session;

public enum HandshakeState {
  COMPLETED, ERROR, UNAUTHORIZED;
		
}
