/*
 * Declares the contract for one endpoint's connection session: sending raw or marshalled messages,
 * registering XML message listeners, handing out the incident, endpoint, MCPTT and talkgroup
 * managers, reporting location and status, and shutting down. Only signatures are given here, so
 * call order and threading are left to implementations.
 */
package net.dalnovan.commons;

import java.net.InetAddress;
import java.util.List;

import net.dalnovan.commons.mcptt.McpttManager;
import net.dalnovan.commons.service.ConnectionInfo;
import net.dalnovan.commons.service.ServiceException;
import net.dalnovan.commons.service.UnsupportedEpswMessageException;
import net.dalnovan.commons.xml.XmlMessageEventListener;
import net.dalnovan.commons.xml.marshall.EpswMarshable;

public interface EPSession {
    /**
     * Ninety, and as an interface field it is implicitly public static final; the name gives the
     * unit as seconds.
     */
    int DEFAULT_LOGIN_WAIT_TIME_SECONDS =  90;

    void sendMessage(String message) throws ServiceException;
    void sendMessage(EpswMarshable message) throws ServiceException, UnsupportedEpswMessageException;
    EndpointSessionData getSessionData();
    ConnectionInfo getInfo();
    void shutdown();
    void registerListener(XmlMessageEventListener listener);
    void removeListener(XmlMessageEventListener listener);
    IncidentManager getIncidentManager() throws ServiceException;
    EndpointManager getEndpointManager() throws ServiceException;
    McpttManager getMcpttManager();
    SessionStatus getSessionStatus();
    TalkgroupManager getTalkgroupManager();

    List<Role> getCapableRoles();
    InetAddress getLocalAddress();

    void networkFailure(NetworkFailureType failure, String requestId);

    void reportLocation(double latitude, double longitude) throws ServiceException;
    void clearLocation() throws ServiceException;
}
