/*
 * Manages one client session with an EPSW server: connecting, sending messages, dispatching
 * received messages to listeners, and tearing everything down again. The package-private
 * constructor stores the connection info and callbacks and reports CONNECTING. The marshaller,
 * handshake and initial listeners are injected through the protected setters. init() then builds
 * the talkgroup manager, database, message handler and ApiConnection, opens the socket, runs the
 * handshake and reports CONNECTED. Outgoing messages are version-checked, marshalled and written
 * only while the status is CONNECTED. Every status change goes through setStatus, so the
 * SessionListener sees each transition. The three shutdown paths all end in cleanup(), which
 * releases the resources and reports STOPPED.
 */
package net.dalnovan.commons.session;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import net.dalnovan.commons.Base64Encoder;
import net.dalnovan.commons.DisconnectReason;
import net.dalnovan.commons.EPSession;
import net.dalnovan.commons.EndpointManager;
import net.dalnovan.commons.EndpointSessionData;
import net.dalnovan.commons.IncidentManager;
import net.dalnovan.commons.NetworkFailureType;
import net.dalnovan.commons.Role;
import net.dalnovan.commons.SessionStatus;
import net.dalnovan.commons.TalkgroupManager;
import net.dalnovan.commons.dao.DaoException;
import net.dalnovan.commons.dao.Database;
import net.dalnovan.commons.dao.DatabaseFactoryImpl;
import net.dalnovan.commons.data.IncidentFile;
import net.dalnovan.commons.ftp.FtpClient;
import net.dalnovan.commons.ftp.FtpClientManager;
import net.dalnovan.commons.mcptt.McpttListener;
import net.dalnovan.commons.mcptt.McpttManager;
import net.dalnovan.commons.mcptt.McpttManagerImpl;
import net.dalnovan.commons.http.RestURL;
import net.dalnovan.commons.listeners.EndpointListener;
import net.dalnovan.commons.listeners.IncidentListener;
import net.dalnovan.commons.listeners.SessionListener;
import net.dalnovan.commons.service.ApiConnection;
import net.dalnovan.commons.service.ApiConnectionBuilder;
import net.dalnovan.commons.service.ApiErrorListener;
import net.dalnovan.commons.service.ApiSocket;
import net.dalnovan.commons.service.ApiSocketImpl;
import net.dalnovan.commons.service.ClientSocketFactory;
import net.dalnovan.commons.service.ConnectionInfo;
import net.dalnovan.commons.service.EpswVersion;
import net.dalnovan.commons.service.Handshake;
import net.dalnovan.commons.service.MessageHandler;
import net.dalnovan.commons.service.MessageHandlerImplBuilder;
import net.dalnovan.commons.service.ServiceException;
import net.dalnovan.commons.service.UnsupportedEpswMessageException;
import net.dalnovan.commons.session.listeners.DefineIncidentMessageListener;
import net.dalnovan.commons.session.listeners.EndpointMessageListener;
import net.dalnovan.commons.session.listeners.IncidentMessageListener;
import net.dalnovan.commons.session.listeners.InvitationMessageListener;
import net.dalnovan.commons.session.listeners.SessionMessageListener;
import net.dalnovan.commons.xml.XmlMessageEventListener;
import net.dalnovan.commons.xml.marshall.EpswMarshable;
import net.dalnovan.commons.xml.marshall.EpswMarshaller;
import net.dalnovan.commons.xml.marshall.MessageMarshaller;
import net.dalnovan.commons.xml.message.Disconnect;
import net.dalnovan.commons.xml.message.Message;
import net.dalnovan.commons.xml.message.ReportEndpoint;
import net.dalnovan.commons.xml.message.client.FileUnshareRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class EPSWSession implements EPSession {

	private static final Log LOG = LogFactory.getLog(EPSWSession.class);
	private ConnectionInfo mInfo;
	private Role mRole;
	private ApiConnection mApiConnection;
	private ErrorController mErrorController;
	/**
	 * The default marshaller can be replaced through setEpswMarshaller. If it is null,
	 * sendMessage(EpswMarshable) throws and sendShutdownMessages skips its socket messages.
	 */
	private EpswMarshaller mMarshaller = new MessageMarshaller();
	private EndpointSessionData mEndpointSessionData;
	private MessageHandler mHandler;
	private SessionStatus mStatus;
	private Database mDatabase;
	private List<XmlMessageEventListener> mInitialClientMessageListeners;
	private TalkgroupManagerImpl mTalkgroupManager;
	private Handshake mHandshake;
	private SessionListener mSessionListener;
	private EndpointMessageListener mEndpointMessageListener;
	private IncidentMessageListener mIncidentMessageListener;
	private SessionMessageListener mSessionMessageListener;
	private InvitationMessageListener mInvitationMessageListener;
	private DefineIncidentMessageListener mDefineIncidentListener;
	private IncidentManager mIncidentManager;
	private McpttManager mMcpttManager;
	private InetAddress mLocalAddress;
	/**
	 * Makes registerInitialListeners add its one-time listeners only once, even though it can run
	 * again after a reconnect.
	 */
	private boolean mListenersAdded = false;

	private FtpClientManager mFtpHandler;
	private Base64Encoder mBase64;

	/**
	 * This is 0 until setEndpointSessionData runs, so until then any message whose
	 * supportedVersion() is above 0 is rejected by sendMessage.
	 */
	private int mEpswVersionAsInt;

	/**
	 * Only the error controller, FTP manager and incident manager are built here. The database,
	 * handler and connection stay null until init(). A null info throws an unchecked
	 * ServiceRuntimeException, not the declared ServiceException.
	 */
	EPSWSession(ConnectionInfo info, Role role, ApiErrorListener clientApiErrorListener, SessionListener callback, FtpClient ftpClient, Base64Encoder base64) throws ServiceException {
		if(info == null) {
			throw new ServiceRuntimeException("Received null Connection Info. Cannot continue");
		}

		mInfo = info;
		mRole = role;
		mSessionListener = callback;
		mErrorController = new ErrorController(this, clientApiErrorListener);
		mFtpHandler = new FtpClientManager(this, ftpClient);
		mBase64 = base64;
		mIncidentManager = new IncidentManagerImpl(this);
		// Because mStatus starts as null, the listener's first callback receives previous = null
		// and current = CONNECTING.
		setStatus(SessionStatus.CONNECTING);
	}

	public FtpClientManager getFtpManager() {
		return mFtpHandler;
	}

	@Override
	public TalkgroupManager getTalkgroupManager() {
		return mTalkgroupManager;
	}

	@Override
	public McpttManager getMcpttManager() {
		return mMcpttManager;
	}

	/**
	 * The server API version from RegisteredExtApp as a number (see EpswVersion).
	 */
	public int getEpswVersionAsInt() {
		return mEpswVersionAsInt;
	}

	public Base64Encoder getBase64Encoder() {
		return mBase64;
	}

	@Override
	public ConnectionInfo getInfo() {
		return mInfo;
	}

	protected Role getRole() {
		return mRole;
	}

	public ApiConnection getApiConnection() {
		return mApiConnection;
	}

	protected void setApiConnection(ApiConnection apiConnection) {
		this.mApiConnection = apiConnection;
	}

	protected void setEpswMarshaller(EpswMarshaller epswMarshaller) {
		this.mMarshaller = epswMarshaller;
	}

	protected void setHandshake(Handshake handshake) {
		this.mHandshake = handshake;
	}

	public ErrorController getErrorController() {
		return mErrorController;
	}

	protected EpswMarshaller getMarshaller() {
		return mMarshaller;
	}

	protected void setInitialClientMessageListeners(List<XmlMessageEventListener> initialClientMessageListeners) {
		this.mInitialClientMessageListeners = initialClientMessageListeners;
	}

	protected void setMessageHandler(MessageHandler messageHandler) {
		this.mHandler = messageHandler;
	}

	@Override
	public List<Role> getCapableRoles() {
		// If mInfo were null, the result falls back to this empty list. Otherwise the roles list
		// from the connection info is returned as is.
		List<Role> roles = new ArrayList<Role>();
		if (mInfo != null) {
			roles = mInfo.getRoles().getRoles();
		}

		return roles;
	}

	@Override
	public InetAddress getLocalAddress() {
		return mLocalAddress;
	}

	@Override
	public void networkFailure(NetworkFailureType type, String message) {
		// The failure type is not used. The message is forwarded to the error controller with code
		// 14 and wrapped in a ServiceException.
		getErrorController().onError(14, message, new ServiceException(message));
	}

	@Override
	public void sendMessage(EpswMarshable message) throws ServiceException, UnsupportedEpswMessageException {

		if(mMarshaller != null) {
			// Reject messages that need a newer API version than the server reported
			if(message.supportedVersion() > mEpswVersionAsInt) {
				String error = String.format("Message '%s' requires API version '%d' and max supported is '%d'. See EpswVersion.class for version details.",
						message.getClass(), message.supportedVersion(), mEpswVersionAsInt);

				throw new UnsupportedEpswMessageException(error);
			}

			// Marshalled text goes through the String overload, so the CONNECTED check there also
			// applies to typed messages.
			sendMessage(mMarshaller.marshall(message));
		}else {
			throw new ServiceException("Unable to send message Mashaller is null. Session status: " + mStatus);
		}
	}

	@Override
	public void sendMessage(String message) throws ServiceException {

		// A connection alone is not enough: while the status is CONNECTING or STOPPING, this
		// throws ServiceException.
		if(mApiConnection != null && mStatus == SessionStatus.CONNECTED) {
			mApiConnection.sendMessage(message);
		}else {
			throw new ServiceException("Unable to send message please check session. Session status: " + mStatus);
		}
	}

	@Override
	public EndpointSessionData getSessionData() {
		return mEndpointSessionData;
	}

	@Override
	public void shutdown() {
		// STOPPING is set first, so listeners see the transition before any resources are
		// released. The goodbye messages are sent while the connection still exists, because
		// cleanup() nulls it afterwards.
		setStatus(SessionStatus.STOPPING);
		sendShutdownMessages();
		cleanup("Client API shutdown() invoked");
	}


	@Override
	public IncidentManager getIncidentManager() throws ServiceException {
		// Returns the same IncidentManagerImpl built in the constructor, but only while CONNECTED.
		if(SessionStatus.CONNECTED.equals(mStatus)) {
			return mIncidentManager;
		} else {
			throw new ServiceException("The Session is not currently in a state to allow for incident management. Check ApiErrorListener for more information");
		}
	}

	@Override
	public net.dalnovan.commons.EndpointManager getEndpointManager() throws ServiceException {
		if(SessionStatus.CONNECTED.equals(mStatus)) {
			// Unlike the incident manager, a new EndpointManagerImpl is created on every call.
			// Each one reads the database through this session.
			return new EndpointManagerImpl(this);
		} else {
			throw new ServiceException("The Session is not currently in a State to allow for Endpoint management. Check ApiErrorListener for more information");
		}
	}

	@Override
	public SessionStatus getSessionStatus() {
		return mStatus;
	}

	/**
	 * Registers a listener for messages received on the API connection.
	 * A listener can be removed by invoking removeListener.
	 */
	@Override
	public void registerListener(XmlMessageEventListener listener) {
		// Requires an ApiConnection. Before init() or after cleanup() the field is null and the
		// call fails.
		getApiConnection().register(listener);
	}

	@Override
	public void removeListener(XmlMessageEventListener listener) {
		getApiConnection().removeListener(listener);
	}

	@Override
	public void reportLocation(double latitude, double longitude) throws ServiceException {

		ReportEndpoint reportEndpoint = new ReportEndpoint();
		// The coordinates are joined with a comma, so latitude 51.5 and longitude -0.12 produce
		// "51.5,-0.12". The message is tagged with this session's endpoint id.
		reportEndpoint
		.setSharedGeoLocation(latitude + "," + longitude)
		.setEndpointId(getSessionData().getEndpointId());

		sendMessage(reportEndpoint);
	}

	@Override
	public void clearLocation() throws ServiceException {
		ReportEndpoint reportEndpoint = new ReportEndpoint();
		reportEndpoint
		.setSharedGeoLocation("")
		.setEndpointId(getSessionData().getEndpointId());

		sendMessage(reportEndpoint);
	}

	/**
	 * The listener is notified on every call, even when the new status equals the previous one.
	 */
	protected void setStatus(SessionStatus status) {
		SessionStatus previous = mStatus;
		this.mStatus = status;

		if(mSessionListener != null) {
			mSessionListener.onSessionStatusChange(previous, mStatus);
		}
	}

	/**
	 * This is the internal shutdown path. Unlike shutdown(), it first tells the SessionListener
	 * why the session is ending, then sends the goodbye messages and cleans up.
	 */
	public void internalShutdown(DisconnectReason reason, String suggestedMessage) {
		setStatus(SessionStatus.STOPPING);
		try {
			if(mSessionListener != null) {
				mSessionListener.onDisconnect(reason, suggestedMessage);
			}
		} catch (Exception er) {
			// A failing listener must not stop the shutdown; report it instead
			String error = "Critical error in SessionListener onDisconnect. Skipping on disconnect";
			// Error code 3 goes to the error controller, and the shutdown continues with the
			// goodbye messages.
			mErrorController.onError(3, error, new ServiceException(error));
		}

		sendShutdownMessages();
		cleanup("The system needs to shutdown. Check ApiErrorListener for more information");
	}

	/**
	 * Skips sendShutdownMessages, so no file unshares, no Disconnect message and no logout request
	 * are sent. Only the local resources are released.
	 */
	protected void disconnectShutdown(String reason) {
		setStatus(SessionStatus.STOPPING);
		cleanup(reason);
	}

	protected void setEndpointSessionData(EndpointSessionData endpointSessionData) {
		this.mEndpointSessionData = endpointSessionData;
		// The server's API version string is converted once, here, into the number that
		// sendMessage compares against.
		this.mEpswVersionAsInt = EpswVersion.epswVersionStringToInt(this.mEndpointSessionData.getApiVersion());
	}

	/**
	 * The order matters. The handler is started before the ApiConnection is built with it. The
	 * DisconnectListener is registered before the socket opens, so disconnects during the
	 * handshake are already seen. Talkgroups are initialised only after a successful connection,
	 * and only for the TEAM role.
	 */
	protected EPSession init() throws ServiceException {
		try {
			mTalkgroupManager = new TalkgroupManagerImpl(this);

			mDatabase = DatabaseFactoryImpl.getDatabase(mInfo.getRuntimeType(), mInfo.getEndpointURI());

			mHandler = new MessageHandlerImplBuilder()
			.setListener(mErrorController)
			.setSession(this)
			.setType(mInfo.getRuntimeType())
			.createMessageHandlerImpl();

			mHandler.init();
			mHandler.start();

			setApiConnection(new ApiConnectionBuilder()
			.setHandler(mHandler)
			.setConnectionInfo(mInfo)
			.createApiConnectionImpl());

			registerListener(new DisconnectListener(this));

			establishSocketConnection();

			if(getCapableRoles().contains(Role.TEAM)) {
				mTalkgroupManager.init();
			}

			return this;
		}catch(ServiceException e) {
			if(LOG.isErrorEnabled()) {
				LOG.error("Failed to initialize EPSW session", e);
			}

			// A ServiceException at any step triggers internalShutdown, which notifies the
			// listener with INVALID_SESSION_APP_INIT and releases whatever was built. The
			// exception is then rethrown to the caller.
			internalShutdown(DisconnectReason.INVALID_SESSION_APP_INIT, e.toString());
			throw e;
		}
	}

	public Database getDatabase() {
		return mDatabase;
	}

	public void broadcastMessage(Message message) {
		if(mApiConnection != null) {
			// The message goes to the connection's update with a null first argument and is
			// dropped if no connection exists.
			mApiConnection.update(null, message);
		}
	}

	public void addEndpointCallback(EndpointListener callback) {
		// The EndpointMessageListener is created and registered lazily, once. Every later callback
		// is added to that same listener.
		if(mEndpointMessageListener == null) {
			mEndpointMessageListener = new EndpointMessageListener(this);
			registerListener(mEndpointMessageListener);
		}

		mEndpointMessageListener.addCallback(callback);
	}

	public void removeEndpointCallback(EndpointListener callback) {
		if(mEndpointMessageListener != null) {
			mEndpointMessageListener.removeCallback(callback);
		}
	}

	public void addIncidentCallback(IncidentListener callback) {
		// Same lazy, register-once pattern as the endpoint callbacks.
		if(mIncidentMessageListener == null) {
			mIncidentMessageListener = new IncidentMessageListener(this);
			registerListener(mIncidentMessageListener);
		}

		mIncidentMessageListener.addCallback(callback);
	}

	public void removeIncidentCallback(IncidentListener callback) {
		if(mIncidentMessageListener != null) {
			mIncidentMessageListener.removeCallback(callback);
		}
	}

	/**
	 * This serves both the first connection from init() and later ones from reconnect(). Each call
	 * builds a new ApiSocket but reuses the existing ApiConnection and handler.
	 */
	protected void establishSocketConnection() throws ServiceException {
		if(LOG.isInfoEnabled()) {
			LOG.info("Establishing socket connection with EPSW...");
		}

		setStatus(SessionStatus.CONNECTING);
		// The connection's running thread is cleaned up before a new socket is attached to the
		// same ApiConnection.
		getApiConnection().cleanupRunningThread();

		ApiSocket apiSocket =  new ApiSocketImpl(this)
		.errorListener(mErrorController)
		.handler(mHandler)
		.info(mInfo)
		.init(new ClientSocketFactory());

		// The local address is taken from the socket before connecting, and getLocalAddress()
		// returns it from then on.
		mLocalAddress = apiSocket.getLocalAddress();
		getApiConnection().connect(apiSocket);

		// Handshake with the server before the session counts as connected
		mHandshake.handshake(this);

		setStatus(SessionStatus.CONNECTED);
	}

	protected void reconnect() throws DaoException, ServiceException {
		if(LOG.isInfoEnabled()) {
			LOG.info("Reconnecting...");
		}

		// Both incident and endpoint tables are dropped and recreated before the socket is
		// reopened, so the local cache is rebuilt from the new connection.
		mDatabase.getIncidentDatabaseWorker().cleanUpIncidentTables();
		mDatabase.getEndpointDatabaseWorker().cleanUpEndpointTables();
		mDatabase.getIncidentDatabaseWorker().createIncidentTables();
		mDatabase.getEndpointDatabaseWorker().createEndpointTables();

		establishSocketConnection();
	}

	/**
	 * Registration order sets listener order: the client's initial listeners first, then the
	 * SessionMessageListener, then the invitation and define-incident listeners.
	 */
	protected void registerInitialListeners() {
		if(!mListenersAdded) {
			if(mInitialClientMessageListeners != null && !mInitialClientMessageListeners.isEmpty()) {
				for(XmlMessageEventListener listener : mInitialClientMessageListeners) {
					getApiConnection().register(listener);
				}
			}

			// This will be null if developer does not implement a SessionListener
			if(mSessionListener != null) {
				// This should always happen second (after developer preferences but before default)
				mSessionMessageListener = new SessionMessageListener(this, mSessionListener, mFtpHandler.getFtpClient());
				registerListener(mSessionMessageListener);
			}

			mInvitationMessageListener = new InvitationMessageListener(this);
			registerListener(mInvitationMessageListener);

			mDefineIncidentListener = new DefineIncidentMessageListener(this);
			registerListener(mDefineIncidentListener);

			// The MCPTT manager is created here, not in init(), so getMcpttManager() returns null
			// until this method has run.
			mMcpttManager = new McpttManagerImpl(this);
			// The session listener answers MCPTT floor requests when it takes them
			if(mSessionListener instanceof McpttListener) {
				mMcpttManager.addListener((McpttListener) mSessionListener);
			}

			mListenersAdded = true;
		}

		// Keep Alive must get added every time we reconnect
		registerListener(new KeepAliveListener(this));
	}	

	/**
	 * The error controller is nulled first. After that, getErrorController() returns null. Each
	 * resource is closed only if present, so cleanup also copes with a partly initialised session.
	 */
	private void cleanup(String reason) {
		if(LOG.isInfoEnabled()) {
			LOG.info("Cleaning up existing EPSW session...");
		}

		mErrorController = null;

		if(mApiConnection != null) {
			mApiConnection.disconnect(reason);
		}

		if(mHandler != null) {
			mHandler.stop();
		}

		if(mDatabase != null) {
			mDatabase.close();
		}

		if(mTalkgroupManager != null) {
			mTalkgroupManager.shutdown();
		}

		if(mFtpHandler != null) {
			mFtpHandler.shutdown();
		}

		mApiConnection = null;
		mHandler = null;
		mDatabase = null;
		mTalkgroupManager = null;

		// STOPPED is reported last, after every resource has been released and its reference
		// cleared.
		setStatus(SessionStatus.STOPPED);
	}

	/**
	 * These writes go directly to mApiConnection instead of through sendMessage(String), because
	 * the status is already STOPPING and that overload would refuse them.
	 */
	protected void sendShutdownMessages() {
		Disconnect disconnect = new Disconnect();
		disconnect.setCause("User requested disconnect.");

		try {
			if(mApiConnection != null && mMarshaller != null) {
				if(getCapableRoles().contains(Role.TEAM)) {
					getTalkgroupManager().takeAllAdhocOffline(null);
				}

				List<IncidentFile> files = getDatabase().getIncidentDatabaseWorker().getAllIncidentFiles();
				// Only files whose source endpoint is this session's endpoint get a
				// FileUnshareRequest. Files shared by other endpoints are left alone.
				for(IncidentFile file : files) {
					if(file.getSourceEndpointId().equals(getSessionData().getEndpointId())) {
						mApiConnection.sendMessage(mMarshaller.marshall(new FileUnshareRequest.Builder(this, file).build()));
					}
				}

				mApiConnection.sendMessage(mMarshaller.marshall(disconnect));
			}
		}catch(Exception er) {
			if(LOG.isWarnEnabled()) {
				LOG.warn("EPSW failed to properly respond to disconnect");
			}
		}

		try {
			RestURL url = mInfo.getConnectionServerUrl();

			if(url != null) {
				HttpURLConnection connection = url.getLogoutConnection();
				connection.setRequestMethod("GET");
				connection.setRequestProperty( "Accept", "application/json" );
				connection.setConnectTimeout(5000);
				connection.setRequestProperty("X-DalnovanEdge-UserAgent", "commonsclient");
				// Reading the response code makes the GET request actually go out. The response
				// body is not read. The 5000 ms limit covers connecting only.
				connection.getResponseCode();
			}
		}catch(IOException | LoginException er) {
			if(LOG.isWarnEnabled()) {
				LOG.warn("Connection server failed to properly respond to disconnect");
			}
		}
	}
}
