/*
 * Exposes read-only details of a logged-in endpoint session, such as identity, agency, hierarchy,
 * options and server settings.
 */
package net.dalnovan.commons;

import net.dalnovan.commons.xml.message.Hierarchy;
import net.dalnovan.commons.xml.message.Options;

public interface EndpointSessionData {
    String getEndpointId();
    String getAgency();
    Hierarchy getHierarchy();
    String getLocation();
    String getName();
    String getControls();
    String getApiVersion();
    Options getOptions();
    String getAllowedCapabilities();
    /**
     * Keep-alive and bitrate settings come back as strings, so callers must parse them before
     * using them as numbers.
     */
    String getKeepAliveTimeout();
    String getKeepAliveWait();
    String getMaxVideoBitrate();
    String getBigDataServer();
    String getServerVersion();
    boolean isMcpttMode();
}
