/*
 * Creates EPSW sessions in three ways: a login through a connection server using a username,
 * password and URL; a deprecated local connection; and a direct connection to an XML API address
 * and port. Each connect path first fills in a default Base64 encoder and FTP client where none
 * was injected, then builds a ConnectionInfo and hands it to createSession. createSession creates
 * the EPSWSession, attaches the initial message listeners and a handshake, and calls init. The
 * connection-server path also installs a cookie manager as the JVM-wide default cookie handler
 * before it authenticates. A password reset reuses the connection-server builder with an empty
 * password.
 */
package net.dalnovan.commons.session;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.List;

import net.dalnovan.commons.Base64Encoder;
import net.dalnovan.commons.Base64EncoderImpl;
import net.dalnovan.commons.EPSession;
import net.dalnovan.commons.Login;
import net.dalnovan.commons.Role;
import net.dalnovan.commons.RuntimeType;
import net.dalnovan.commons.ftp.FtpClient;
import net.dalnovan.commons.ftp.FtpClientImpl;
import net.dalnovan.commons.listeners.SessionListener;
import net.dalnovan.commons.service.ApiErrorListener;
import net.dalnovan.commons.service.ConnectionInfo;
import net.dalnovan.commons.service.ConnectionInfoBuilder;
import net.dalnovan.commons.service.EpswConnectionInfoBuilder;
import net.dalnovan.commons.service.RequestCapabilities;
import net.dalnovan.commons.service.ServiceException;
import net.dalnovan.commons.xml.XmlMessageEventListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class LoginImpl implements Login {
    private static final Log LOG = LogFactory.getLog(LoginImpl.class);

    /**
     * Replaced on every connection-server connect and set as the process-wide default, so later
     * code that reads CookieHandler.getDefault, such as the reconnect listener, gets this manager.
     */
    private CookieManager mCookieManager;
    private RuntimeType mType;
    private Role mClientRole;
    private ApiErrorListener mApiErrorListener;
    private List<XmlMessageEventListener> mInitialMessageListeners;
    private SessionListener mSessionListener;

    /**
     * These two may be injected through the setOptional methods before connecting; otherwise they
     * are defaulted on the first connect and then passed into every session created afterwards.
     */
    private FtpClient mFtpClient;
    private Base64Encoder mBase64;

    LoginImpl(RuntimeType type, Role role, ApiErrorListener apiErrorListener, List<XmlMessageEventListener> initialMessageListeners,
              SessionListener sessionListener) {
        mType = type;
        mClientRole = role;
        mApiErrorListener = apiErrorListener;
        mInitialMessageListeners = initialMessageListeners;
        mSessionListener = sessionListener;
    }

    @Override
    public EPSession connect(String username, String password, String loginServerURL) throws LoginException {
        // The default for a connection-server login turns on every listed capability, including
        // audio, video in both directions and the RTSP option.
        RequestCapabilities requestCapabilities = new RequestCapabilities()
                .interactiveOn()
                .audioOn()
                .fileShowOn()
                .fileRxOn()
                .fileTxOn()
                .videoRxOn()
                .videoTxOn()
                .optionRtspOn();
        return connect(username, password, loginServerURL, requestCapabilities);
    }

    @Override
    public EPSession connect(String username, String password, String loginServerUrl, RequestCapabilities requestCapabilities) throws LoginException {
        if (LOG.isInfoEnabled()) {
            LOG.info("Connecting to EPSW...");
        }

        // This has to run before the authentication is built, because that builder is given
        // mBase64, which is still null until this call fills it in.
        setOptionalImplsIfNeeded();
        mCookieManager = CookieFactory.getCookieManagerProducer(mType).getCookieManager();
        // Cookies from any server are accepted, and the manager is made the JVM default, which
        // affects every HttpURLConnection in the process.
        mCookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
        CookieHandler.setDefault(mCookieManager);
        ConnectionServerAuthentication serverAuthentication = createConnectionServerAuthentication(username, password, loginServerUrl);

        // The session gets its ConnectionInfo from the authentication object for the requested
        // capabilities, not from a local builder.
        ConnectionInfo info = serverAuthentication.getInfo(requestCapabilities);
        return createSession(info);
    }

    ConnectionServerAuthentication createConnectionServerAuthentication(String username, String password, String loginServerURL) throws LoginException {
        return new ConnectionServerAuthenticationBuilder()
                .setUserCredentials(username, password)
                .setType(mType)
                .setUrl(loginServerURL)
                .setRequestedRole(mClientRole)
                .setBase64Encoder(mBase64)
                .createConnectionServerAuthentication();
    }

    EPSWSession createEpswSession(ConnectionInfo info) throws ServiceException {
        return new EPSWSession(info, mClientRole, mApiErrorListener, mSessionListener, mFtpClient, mBase64);
    }

    @Override
    @Deprecated
    public EPSession connect() throws LoginException {
        setOptionalImplsIfNeeded();
        // Narrower default than the connection-server login: interactive and file capabilities
        // only, with no audio or video.
        RequestCapabilities requestCapabilities = new RequestCapabilities()
                .interactiveOn()
                .fileShowOn()
                .fileRxOn()
                .fileTxOn();
        // A local connection with no JSON config; roles are fixed below instead of coming from a
        // server.
        ConnectionInfo info = new ConnectionInfoBuilder()
                .setJsonConfig(null)
                .setLocalConnection(true)
                .setType(mType)
                .setRequestCapabilities(requestCapabilities)
                .createConnectionInfo();
        // With only command mode set, Roles.getRoles yields just COMMAND.
        Roles roles = new Roles();
        roles.addCommandMode();
        info.setRoles(roles);
        return createSession(info);
    }

    @Override
    public EPSession epswRemoteConnect(String username, String password, String xmlApiAddress, int xmlApiPort) throws LoginException {
        // Same reduced default set as the deprecated local connect.
        RequestCapabilities requestCapabilities = new RequestCapabilities()
                .interactiveOn()
                .fileShowOn()
                .fileRxOn()
                .fileTxOn();
        return epswRemoteConnect(username, password, xmlApiAddress, xmlApiPort, requestCapabilities);
    }

    @Override
    public EPSession epswRemoteConnect(String username, String password, String xmlApiAddress, int xmlApiPort, RequestCapabilities requestCapabilities) throws LoginException {
        setOptionalImplsIfNeeded();
        ConnectionInfo info = new EpswConnectionInfoBuilder()
                .setType(mType)
                .setXmlApiAddress(xmlApiAddress)
                .setXmlApiPort(xmlApiPort)
                .setUsername(username)
                .setPassword(password)
                .setRequestCapabilities(requestCapabilities)
                .build();
        Roles roles = new Roles();
        roles.addCommandMode();
        info.setRoles(roles);
        return createSession(info);
    }

    @Override
    public void sendPasswordReset(String username, String loginServerURL) throws PasswordResetException {
        if (LOG.isInfoEnabled()) {
            LOG.info("Sending password reset to CS");
        }
        try {
            // The reset needs only the user, so the password is empty. Any LoginException raised
            // here is reported as INVALID_URL, with the original kept as the cause.
            ConnectionServerAuthentication serverAuthentication = createPasswordResetClient(username, "", loginServerURL);
            serverAuthentication.sendPasswordReset();
        } catch (LoginException e) {
            throw new PasswordResetException(PasswordResetException.INVALID_URL, e.getMessage(), e);
        }
    }

    /**
     * Unlike createConnectionServerAuthentication, this sets no requested role and no Base64
     * encoder.
     */
    ConnectionServerAuthentication createPasswordResetClient(String username, String password, String loginServerURL) throws LoginException {
        return new ConnectionServerAuthenticationBuilder()
                .setType(mType)
                .setUserCredentials(username, password)
                .setUrl(loginServerURL)
                .createConnectionServerAuthentication();
    }

    /**
     * Listeners and the handshake are set before init so that they are in place when init runs. A
     * LoginException passes through unchanged, while any other ServiceException becomes
     * LoginException code 11.
     */
    protected EPSWSession createSession(ConnectionInfo info) throws LoginException {
        try {
            EPSWSession session = createEpswSession(info);
            session.setInitialClientMessageListeners(mInitialMessageListeners);
            session.setHandshake(new EpswHandshake());
            session.init();
            return session;
        } catch (LoginException e) {
            throw e;
        } catch (ServiceException e) {
            throw new LoginException(11, "Error establishing EPSW communications", e);
        }
    }

    /**
     * Only null slots are filled, so injected implementations are kept.
     */
    private void setOptionalImplsIfNeeded() {
        if (mBase64 == null) {
            mBase64 = new Base64EncoderImpl();
        }
        if (mFtpClient == null) {
            mFtpClient = new FtpClientImpl();
        }
    }

    /**
     * This takes effect only for sessions created after the call; a null is replaced by the
     * default at the next connect.
     */
    @Override
    public void setOptionalFtpClient(FtpClient ftpClient) {
        mFtpClient = ftpClient;
    }

    @Override
    public void setOptionalBase64Encoder(Base64Encoder base64) {
        mBase64 = base64;
    }
}
