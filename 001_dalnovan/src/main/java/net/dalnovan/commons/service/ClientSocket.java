/*
 * Supplies a Socket for a given RuntimeType, reporting failure as ServiceException.
 */
package net.dalnovan.commons.service;

import java.net.Socket;

import net.dalnovan.commons.RuntimeType;

public interface ClientSocket {
	public Socket createSocket(RuntimeType runtimeType) throws ServiceException;
}
