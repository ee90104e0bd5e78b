package net.dalnovan.commons;

import java.net.InetAddress;
import java.util.List;

import net.dalnovan.commons.service.ConnectionInfo;
import net.dalnovan.commons.service.ServiceException;
import net.dalnovan.commons.service.UnsupportedEpswMessageException;
import net.dalnovan.commons.xml.XmlMessageEventListener;
import net.dalnovan.commons.xml.marshall.EpswMarshable;

/**
 * A live connection to an APPSW server. The incident, endpoint and talkgroup managers, the
 * listeners, the status and the session data are all reached through this one object.
 */
public interface EPSession {

	/**
	 * Default time to wait for a login to finish, in seconds: 90 s is one and a half minutes.
	 */
	int DEFAULT_LOGIN_WAIT_TIME_SECONDS = 90;

	/**
	 * Send an XML message to the connected APPSW server.
	 */
	void sendMessage(String messageData) throws ServiceException;

	/**
	 * Send a marshalable message to the connected APPSW server.
	 * @throws UnsupportedEpswMessageException 
	 */
	void sendMessage(EpswMarshable marshable) throws ServiceException, UnsupportedEpswMessageException;

	/**
	 * Return the endpoint information retrieved after a successful application
	 * settings message is received.
	 */
	EndpointSessionData getSessionData();

	/**
	 * Returns connection socket information.
	 */
	ConnectionInfo getInfo();

	/**
	 * Instructs DEX to disconnect the session from the APPSW server.
	 */
	void shutdown();

	/**
	 * Adds an event listener which will be notified on socket events such
	 * as connect, read, and disconnect.
	 */
	void registerListener(XmlMessageEventListener listener);

	/**
	 * Removes a previously registered event listener.
	 */
	void removeListener(XmlMessageEventListener listener);

	/**
	 * Return a reference to the Incident Manager instance.
	 */
	IncidentManager getIncidentManager() throws ServiceException;
	
	/**
	 * Return a reference to the Endpoint Manager instance.
	 */
	EndpointManager getEndpointManager() throws ServiceException;

	/**
	 * Get the current status of the EPSession
	 */
	SessionStatus getSessionStatus();

	/**
	 * Return a reference to the Talkgroup Manager instance.
	 */
	TalkgroupManager getTalkgroupManager();

	/**
	 * List the roles that this android instance is able to capably perform.
	 */
	List<Role> getCapableRoles();

	/**
	 * Return the network local address of the device connected to EPSW.
	 */
	InetAddress getLocalAddress();

	/**
	 * Report a network problem such as a connectivity type change.
	 * Once reported the session will attempt to reestablish a connection.
	 */
	void networkFailure(NetworkFailureType failureType, String failureDetails);

	/**
	 * Location reporting and clearing send over the session and may throw ServiceException, so
	 * callers must handle a session that cannot send.
	 */
	void reportLocation(double latitude, double longitude) throws ServiceException;
	void clearLocation() throws ServiceException;

}
