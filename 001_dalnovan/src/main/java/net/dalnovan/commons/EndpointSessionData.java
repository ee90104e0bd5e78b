package net.dalnovan.commons;

import net.dalnovan.commons.xml.message.Hierarchy;
import net.dalnovan.commons.xml.message.Options;

/**
 * Endpoint details for the logged-in session, filled from the application settings message.
 */
public interface EndpointSessionData {

	public String getEndpointId();

	/**
	 * Return the agency id associated to the endpoint id.
	 */
	public String getAgency();

	/**
	 * Return the hierarchy information associated to the endpoint
	 * if the endpoint is capable to have one.
	 */
	Hierarchy getHierarchy();

	public String getLocation();

	public String getName();

	public String getControls();

	public String getApiVersion();

	public Options getOptions();

	public String getAllowedCapabilities();

	/**
	 * The keep-alive timeout and wait come back as strings, so callers must parse them and handle
	 * a value that is not a number.
	 */
	public String getKeepAliveTimeout();

	public String getKeepAliveWait();

	public String getMaxVideoBitrate();
	
	public String getBigDataServer();
	

	public String getServerVersion();
}
