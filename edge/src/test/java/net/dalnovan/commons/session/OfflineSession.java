package net.dalnovan.commons.session;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import net.dalnovan.commons.Base64EncoderImpl;
import net.dalnovan.commons.Role;
import net.dalnovan.commons.SessionStatus;
import net.dalnovan.commons.service.ApiErrorListener;
import net.dalnovan.commons.service.ConnectionInfo;
import net.dalnovan.commons.service.EpswConnectionInfoBuilder;
import net.dalnovan.commons.service.MessageHandler;
import net.dalnovan.commons.service.ServiceException;

/**
 * Test fixture: the program's EPSWSession, built and initialised as LoginImpl.epswRemoteConnect does
 * (database, message handler, API connection), with the socket and handshake left out. Server
 * messages are handed to the session's own MessageHandler.
 */
public final class OfflineSession extends EPSWSession {

    /** Error types the session reported to its client ApiErrorListener. */
    public final List<Integer> errors;

    private OfflineSession(ConnectionInfo info, List<Integer> errors) throws ServiceException {
        super(info, Role.COMMAND, (type, msg, ex) -> { errors.add(type); System.err.println("session error " + type + ": " + msg); if (ex != null) ex.printStackTrace(); }, null, null, new Base64EncoderImpl());
        this.errors = errors;
    }

    public static OfflineSession open() throws ServiceException {
        ConnectionInfo info = new EpswConnectionInfoBuilder().setUsername("tester").build();
        Roles roles = new Roles();
        roles.addCommandMode();
        info.setRoles(roles);
        OfflineSession session = new OfflineSession(info, new CopyOnWriteArrayList<>());
        session.init();
        return session;
    }

    /** No socket: the session counts as connected once "connected". */
    @Override
    protected void establishSocketConnection() {
        setStatus(SessionStatus.CONNECTED);
    }

    /** What HandshakeRegisteredExtAppListener does on RegisteredExtApp. */
    public void registered(net.dalnovan.commons.xml.message.RegisteredExtApp app) {
        setEndpointSessionData(app);
        registerInitialListeners();
    }

    /** What ApiConnectionImpl.connect does with the socket's handler: the session's listeners get what is fed. */
    public void passMessagesToListeners() throws Exception {
        Field field = EPSWSession.class.getDeclaredField("mHandler");
        field.setAccessible(true);
        ((java.util.Observable) field.get(this)).addObserver(getApiConnection());
    }

    /** Frames the elements as the server does and hands them to the session's handler. */
    public void feed(String... elements) throws Exception {
        feedRaw(frame("<Message>" + String.join("", elements) + "</Message>"));
    }

    public void feedRaw(String framed) throws Exception {
        Field field = EPSWSession.class.getDeclaredField("mHandler");
        field.setAccessible(true);
        ((MessageHandler) field.get(this)).onMessage(framed);
    }

    public static String frame(String payload) {
        return "MLAPI/1.0\r\nContent-Length: " + payload.getBytes(StandardCharsets.UTF_8).length + "\r\n\r\n" + payload;
    }

    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in 15 s");
            }
            Thread.sleep(20);
        }
    }
}
