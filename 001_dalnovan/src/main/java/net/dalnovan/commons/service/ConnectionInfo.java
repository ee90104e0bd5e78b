/*
 * Holds the settings a session uses to reach the server: XML gateway address and port,
 * credentials, host, endpoint, I-VNIC, TIM URL, roles, runtime type, connection-server URL and
 * requested capabilities. The package-private constructor means instances come from classes in
 * this package, such as ConnectionInfoBuilder and EpswConnectionInfoBuilder, which fill them
 * through setters that return this so calls can be chained. Gateway, credential and endpoint
 * setters are protected, while roles, user agent, login timeout, connection-server settings and
 * capabilities have public setters and can still be changed after building. Reading the
 * capabilities may create defaults and switch on talkgroup for the TEAM role.
 */
package net.dalnovan.commons.service;

import java.util.List;

import net.dalnovan.commons.Role;
import net.dalnovan.commons.RuntimeType;
import net.dalnovan.commons.http.RestURL;
import net.dalnovan.commons.session.Roles;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The EPS connection information.
 * 
 */
public class ConnectionInfo{
	private static final Log LOG = LogFactory.getLog(ConnectionInfo.class);
 	private static final String CONNECT_CAPABILITIES = "interactive fileshow filetx filerx";

	
	private String mXmlGatewayIp;
	private int mXmlGatewayPort;
	private int mTimeout;
	private String mTimUrl;
	private String mEndpointURI;
	private String mIvnic;
	private String mUserName;
	private String mPassword;
	private String mUserAgent;
	private String mHost;
	/**
	 * Starts as an empty Roles, so getRequestCapabilities can read a role list even when setRoles
	 * was never called.
	 */
	private Roles mRole = new Roles();
	private RuntimeType mType;
	/**
	 * Neither ConnectionInfoBuilder nor EpswConnectionInfoBuilder sets this, so it is 0 unless
	 * setLoginTimeoutSecond is called.
	 */
	private int mLoginTimeoutSeconds;
	private RestURL mRestUrl;
	/**
	 * True for connections built from connection-server JSON, false for the local and EPSW
	 * builders.
	 */
	private boolean mUseConnectionServer;
	/**
	 * May be null until getRequestCapabilities replaces it with a default instance; both builders
	 * pass their own value through unchanged, null included.
	 */
	private RequestCapabilities mRequestCapabilities;

	/**
	 * Package access only, so code outside this package cannot create instances directly and must
	 * go through a builder.
	 */
	ConnectionInfo() { /* package access for builder */ }

	public boolean useConnectionServer() { return mUseConnectionServer; }
	public ConnectionInfo setUseConnectionServer(boolean useConnectionServer) {
		if (LOG.isDebugEnabled())
			LOG.debug("Use connection server set to: '" + useConnectionServer +"'");
		mUseConnectionServer = useConnectionServer;
		return this;
	}
	
	public String getUserAgent() { return mUserAgent; }
	public ConnectionInfo setUserAgent(String userAgent) {
		if (LOG.isDebugEnabled())
			LOG.debug("Set user agent to: '" + userAgent +"'");
		mUserAgent = userAgent;
		return this;
	}
	
	public Roles getRoles() { return mRole; }
	public ConnectionInfo setRoles(Roles role) {
		// The null check guards only the toString call in the log line; a null is still stored.
		if (LOG.isDebugEnabled() && role!=null)
			LOG.debug("Set roles to: '" + role.toString() +"'");
		mRole = role;
		return this;
	}

	public RestURL getConnectionServerUrl() { return mRestUrl; }
	public ConnectionInfo setConnectionServerUrl(RestURL restUrl) {
		// Only the log line needs restUrl to be non-null; a null URL is still stored.
		if (LOG.isDebugEnabled() && restUrl!=null)
			LOG.debug("Set connection server URL to: '" + restUrl.getUrl() +"'");
		mRestUrl = restUrl;
		return this;
	}

	public int getLoginTimeoutSeconds() { return mLoginTimeoutSeconds; }
	public ConnectionInfo setLoginTimeoutSecond(int loginTimeout) {
		if (LOG.isDebugEnabled()) LOG.debug("Set login timeout to: '" + loginTimeout +"'");
		mLoginTimeoutSeconds = loginTimeout;
		return this;
	}
	
	/**
	 * Each call reads the role list first, then, if no capabilities are set, creates a default
	 * RequestCapabilities and stores it, so the warning is logged only while the field is null.
	 * When the roles contain TEAM, talkgroupOn is applied to the stored object on every call, so
	 * an object passed to setRequestCapabilities is itself changed.
	 */
	public RequestCapabilities getRequestCapabilities() { 
		List<Role> roleList = mRole.getRoles();
		if (mRequestCapabilities==null) {
			if (LOG.isWarnEnabled()) LOG.warn("[WARNING] RequestCapabilities not set. You may not get the desired EPSW capabilities. This warning will not be repeated");
			mRequestCapabilities 
				= new RequestCapabilities();
		}
		
		if (roleList.contains(Role.TEAM)) {
			mRequestCapabilities.talkgroupOn();
		} 
		return mRequestCapabilities;
	}
	public ConnectionInfo setRequestCapabilities(RequestCapabilities requestCapabilities) {
		if (LOG.isDebugEnabled() && requestCapabilities!=null)
			LOG.debug("Set requested capabilities to: '" + requestCapabilities.getCapabilitiesAsString() +"'");
		mRequestCapabilities = requestCapabilities;
		return this;
	}
	
	public int getTimeout() { return mTimeout; }
	protected ConnectionInfo setTimeout(int timeout) {
		mTimeout = timeout;
		return this;
	}
	
	public String getXmlGatewayIp() { return mXmlGatewayIp; }
	protected ConnectionInfo setXmlGatewayIp(String xmlGatewayIp) {
		if (LOG.isDebugEnabled()) LOG.debug("Set XML gateway IP to: '" + xmlGatewayIp +"'");
		mXmlGatewayIp = xmlGatewayIp;
		return this;
	}
	
	public int getXmlGatewayPort() { return mXmlGatewayPort; }
	protected ConnectionInfo setXmlGatewayPort(int xmlGatewayPort) {
		if (LOG.isDebugEnabled()) LOG.debug("Set XML gateway port to: '" + xmlGatewayPort +"'");
		mXmlGatewayPort = xmlGatewayPort;
		return this;
	}
	
	public String getTimUrl() { return mTimUrl; }
	protected ConnectionInfo setTimUrl(String timUrl) {
		if (LOG.isDebugEnabled()) LOG.debug("Set TIM URL to: '" + timUrl +"'");
		mTimUrl = timUrl;
		return this;
	}
	
	public String getEndpointURI() { return mEndpointURI; }
	protected ConnectionInfo setEndpointURI(String endpointURI) {
		if (LOG.isDebugEnabled()) LOG.debug("Set endpoint URI to: '" + endpointURI +"'");
		mEndpointURI = endpointURI;
		return this;
	}
	
	public String getIvnic() { return mIvnic; }
	protected ConnectionInfo setIvnic(String ivnic) {
		if (LOG.isDebugEnabled()) LOG.debug("Set I-VNIC to: '" + ivnic +"'");
		mIvnic = ivnic;
		return this;
	}
	
	public String getUserName() { return mUserName; }
	protected ConnectionInfo setUserName(String userName) {
		mUserName = userName;
		return this;
	}
	
	public String getPassword() { return mPassword; }
	protected ConnectionInfo setPassword(String password) {
		mPassword = password;
		return this;
	}
	
	public String getHost() { return mHost; }
	protected ConnectionInfo setHost(String host) {
		if (LOG.isDebugEnabled()) LOG.debug("Set host to: '" + host +"'");
		mHost = host;
		return this;
	}
	
	public RuntimeType getRuntimeType() { return mType; }
	protected ConnectionInfo setRuntimeType(RuntimeType type) {
		if (LOG.isDebugEnabled()) LOG.debug("Set runtime type to: '" + type +"'");
		mType = type;
		return this;
	}
	
	/**
	 * Compares every field except mRequestCapabilities: primitives by value, strings, roles and
	 * the REST URL with equals where a null matches only a null, and mType by reference.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		ConnectionInfo that = (ConnectionInfo) o;

		if (mXmlGatewayPort != that.mXmlGatewayPort) return false;
		if (mTimeout != that.mTimeout) return false;
		if (mLoginTimeoutSeconds != that.mLoginTimeoutSeconds) return false;
		if (mUseConnectionServer != that.mUseConnectionServer) return false;
		if (mXmlGatewayIp != null ? !mXmlGatewayIp.equals(that.mXmlGatewayIp) : that.mXmlGatewayIp != null)
			return false;
		if (mTimUrl != null ? !mTimUrl.equals(that.mTimUrl) : that.mTimUrl != null) return false;
		if (mEndpointURI != null ? !mEndpointURI.equals(that.mEndpointURI) : that.mEndpointURI != null)
			return false;
		if (mIvnic != null ? !mIvnic.equals(that.mIvnic) : that.mIvnic != null) return false;
		if (mUserName != null ? !mUserName.equals(that.mUserName) : that.mUserName != null) return false;
		if (mPassword != null ? !mPassword.equals(that.mPassword) : that.mPassword != null) return false;
		if (mUserAgent != null ? !mUserAgent.equals(that.mUserAgent) : that.mUserAgent != null)
			return false;
		if (mHost != null ? !mHost.equals(that.mHost) : that.mHost != null) return false;
		if (mRole != null ? !mRole.equals(that.mRole) : that.mRole != null) return false;
		if (mType != that.mType) return false;
		return mRestUrl != null ? mRestUrl.equals(that.mRestUrl) : that.mRestUrl == null;
	}

	/**
	 * Folds the same fields as equals with the usual 31 multiplier, a null counting as 0 and the
	 * flag as 1 or 0. For a null gateway IP, port 9900 and timeout 5000, the first three steps
	 * give 0, then 9900, then 31 * 9900 + 5000 = 311900.
	 */
	@Override
	public int hashCode() {
		int result = mXmlGatewayIp != null ? mXmlGatewayIp.hashCode() : 0;
		result = 31 * result + mXmlGatewayPort;
		result = 31 * result + mTimeout;
		result = 31 * result + (mTimUrl != null ? mTimUrl.hashCode() : 0);
		result = 31 * result + (mEndpointURI != null ? mEndpointURI.hashCode() : 0);
		result = 31 * result + (mIvnic != null ? mIvnic.hashCode() : 0);
		result = 31 * result + (mUserName != null ? mUserName.hashCode() : 0);
		result = 31 * result + (mPassword != null ? mPassword.hashCode() : 0);
		result = 31 * result + (mUserAgent != null ? mUserAgent.hashCode() : 0);
		result = 31 * result + (mHost != null ? mHost.hashCode() : 0);
		result = 31 * result + (mRole != null ? mRole.hashCode() : 0);
		result = 31 * result + (mType != null ? mType.hashCode() : 0);
		result = 31 * result + mLoginTimeoutSeconds;
		result = 31 * result + (mRestUrl != null ? mRestUrl.hashCode() : 0);
		result = 31 * result + (mUseConnectionServer ? 1 : 0);
		return result;
	}

	/**
	 * Prints every field except mRequestCapabilities, quoting the string fields.
	 */
	@Override
	public String toString() {
		return "ConnectionInfo{" +
				"mXmlGatewayIp='" + mXmlGatewayIp + '\'' +
				", mXmlGatewayPort=" + mXmlGatewayPort +
				", mTimeout=" + mTimeout +
				", mTimUrl='" + mTimUrl + '\'' +
				", mEndpointURI='" + mEndpointURI + '\'' +
				", mIvnic='" + mIvnic + '\'' +
				", mUserName='" + mUserName + '\'' +
				", mPassword='" + mPassword + '\'' +
				", mUserAgent='" + mUserAgent + '\'' +
				", mHost='" + mHost + '\'' +
				", mRole=" + mRole +
				", mType=" + mType +
				", mLoginTimeoutSeconds=" + mLoginTimeoutSeconds +
				", mRestUrl=" + mRestUrl +
				", mUseConnectionServer=" + mUseConnectionServer +
				'}';
	}
}
