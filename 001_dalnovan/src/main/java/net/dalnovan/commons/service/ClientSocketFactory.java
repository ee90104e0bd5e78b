/*
 * Returns a new unconnected socket from the JVM default SocketFactory regardless of the
 * RuntimeType, wrapping any IOException in ServiceException.
 */
package net.dalnovan.commons.service;

import java.io.IOException;
import java.net.Socket;

import javax.net.SocketFactory;

import net.dalnovan.commons.RuntimeType;

public class ClientSocketFactory implements ClientSocket {
	
	@Override
	public Socket createSocket(RuntimeType runtimeType) throws ServiceException {
		try {
			return SocketFactory.getDefault().createSocket();
		} catch (IOException e) {
			throw new ServiceException(e);
		}
	}

}
