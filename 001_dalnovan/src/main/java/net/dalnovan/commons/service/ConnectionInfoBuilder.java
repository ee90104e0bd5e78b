/*
 * Produces a ConnectionInfo in one of two ways chosen by the local flag: fixed loopback settings,
 * or values read from the JSON document returned by the connection server. Callers set the JSON,
 * runtime type, user agent and capabilities, then call createConnectionInfo, which builds a new
 * object each time. Bad JSON surfaces as LoginException code 6, a missing document as code 7.
 */
package net.dalnovan.commons.service;

import java.net.Inet4Address;

import net.dalnovan.commons.RuntimeType;
import net.dalnovan.commons.session.LoginException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This builds the configurations needed to connect to the EPS. If this is a 
 * local instance we create fixed details accordingly. Otherwise the details 
 * are read from the JSON configuration returned by the connection server.
 *
 */
public class ConnectionInfoBuilder {
	
	/**
	 * Fixed timeout given to every ConnectionInfo built here, and the default in
	 * EpswConnectionInfoBuilder.
	 */
	public static final int CONNECTION_TIMEOUT = 5000;
	
 	private JSONObject mJsonConfig;
	private RuntimeType mType;
	private String mUserAgent;
	private boolean mUseLocal = false; 	//default is to create connection info from the connection server config

	private RequestCapabilities mRequestCapabilities;

	public ConnectionInfoBuilder() { /* Empty Constructor */}
	
	public ConnectionInfoBuilder setJsonConfig(JSONObject jsonConfig) {
		mJsonConfig = jsonConfig;
		return this;
	}
	
	public ConnectionInfoBuilder setType(RuntimeType type) {
		mType = type;
		return this;
	}
	
	public ConnectionInfoBuilder setUserAgent(String userAgent) {
		mUserAgent = userAgent;
		return this;
	}

	public ConnectionInfoBuilder setRequestCapabilities(RequestCapabilities requestCapabilities) {
		mRequestCapabilities = requestCapabilities;
		return this;
	}
	
	/**
	 * specify here that we are using a local EPS
	 * @return this builder
	 */
	public ConnectionInfoBuilder setLocalConnection(boolean local) {
		mUseLocal = local;
		return this;
	}
	
	/**
	 * Only mUseLocal picks the path; with it set, any JSON config is ignored.
	 */
	public ConnectionInfo createConnectionInfo() throws LoginException {
		ConnectionInfo connectionInfo;

		if (mUseLocal) {
			connectionInfo = createLocalConnectionInfo();
		} else {
			connectionInfo= createExternalConnectionInfo();
		}
		return connectionInfo;
	}

	protected ConnectionInfo createExternalConnectionInfo() throws LoginException {
		ConnectionInfo connectionInfo = new ConnectionInfo();
		if (mJsonConfig != null) {
			try {
				JSONObject main = mJsonConfig;
				// The org.json opt methods give null for a missing object, 0 for a missing int and
				// an empty string for a missing string, so the isEmpty checks below get no null.
				JSONObject iws = main.optJSONObject("iws");
				JSONObject vnic;
				JSONObject tim;

				// Caught by the handler below and rethrown as LoginException 6 with this as its
				// cause.
				if (iws == null)
					throw new ServiceException("Empty IWS JSON message, check your connection server returned data");

				
				connectionInfo
						.setXmlGatewayPort(iws.optInt("port"))
						.setXmlGatewayIp(iws.optString("ip"))
						.setHost(iws.optString("host"))
						.setEndpointURI(iws.optString("endpoint"))
						.setIvnic(iws.optString("ivnic"))
						.setPassword(iws.optString("password"))
						.setUserName(iws.optString("username"))
						.setTimeout(CONNECTION_TIMEOUT)
						.setRuntimeType(mType)
						.setUserAgent(mUserAgent)
						.setUseConnectionServer(true)
						.setRequestCapabilities(mRequestCapabilities);

				if (connectionInfo.getEndpointURI().isEmpty()) {
					connectionInfo.setEndpointURI(iws.optString("uri"));

				}

				// An empty I-VNIC falls back to uri in the top-level vnic object; without that
				// object it stays empty.
				if (connectionInfo.getIvnic().isEmpty()) {
					vnic = main.optJSONObject("vnic");
					if (vnic != null) {
						connectionInfo.setIvnic(vnic.optString("uri"));
					}
				}

				// Get data for TIM
				// check if client-config is set
				tim = main.optJSONObject("client-config");
				// client-config takes precedence: the top-level tim object is read only when
				// client-config is absent.
				if (tim != null) { // if it is, get the timUrl from there
					JSONArray team=tim.optJSONArray("atTeamMode");
					if (team != null && team.length() > 0) {
						JSONObject data = team.optJSONObject(0);
						// Only the first atTeamMode entry is checked, and its key must equal tim
						// ignoring case; getString then requires a value, or the exception ends as
						// code 6.
						if ("tim".equalsIgnoreCase(data.optString("key"))) {
							String tims = data.getString("value");
							String[] timList = tims.split(";");
							connectionInfo
								.setTimUrl("http://"+timList[0]);
						}
					}
				} else {
					tim = main.optJSONObject("tim");
					if (tim != null)
						connectionInfo
								.setTimUrl("http://" + tim.optString("ip") + ":" + tim.optString("port"));
				}

			} catch (Exception er) {
				throw new LoginException(6,"Error reading JSONResponse from server!",er);
			}

		} else {
			throw new LoginException(7,"Empty JSON message, check your connection server returned data");
		}
		return connectionInfo;
	}
	
	/**
	 * Fixed settings for a server on the loopback address at port 9900, user IwsGui, empty
	 * password; host, endpoint and I-VNIC are null and user agent and TIM URL stay unset.
	 */
	protected ConnectionInfo createLocalConnectionInfo() throws LoginException {
		ConnectionInfo connectionInfo = new ConnectionInfo();
		connectionInfo 
			.setXmlGatewayPort(9900)
			.setXmlGatewayIp(Inet4Address.getLoopbackAddress().getHostAddress())
			.setHost(null)
			.setEndpointURI(null)
			.setIvnic(null)
			.setPassword("")
			.setUserName("IwsGui")
			.setTimeout(CONNECTION_TIMEOUT)
			.setRuntimeType(mType)
			.setUseConnectionServer(false)
			.setRequestCapabilities(mRequestCapabilities)
		;
		return connectionInfo;
	}

}
