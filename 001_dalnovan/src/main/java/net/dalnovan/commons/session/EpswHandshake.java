/*
 * Logs a session in and blocks until the outcome is known. It builds a Connect message from the
 * session's user name and requested capabilities, then registers three listeners that share this
 * object's queue. It sends the message and waits for the first HandshakeState a listener adds to
 * that queue, or until the timeout runs out. A timeout, ERROR or UNAUTHORIZED becomes an
 * exception, and COMPLETED returns normally. The listeners are always removed afterwards.
 */
package net.dalnovan.commons.session;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.dalnovan.commons.service.Handshake;
import net.dalnovan.commons.service.RequestCapabilities;
import net.dalnovan.commons.service.ServiceException;
import net.dalnovan.commons.xml.message.Connect;

class EpswHandshake implements Handshake {
	private HandshakeChallengeListener mChallengeListener;
	private HandshakeRegisteredExtAppListener mRegisterExtListener;
	private HandshakeDatabaseTransferCompleteListener mDatabaseListener;
	
	/**
	 * Listeners add states to this queue and handshake polls it. Only the first state is taken per
	 * call, so any later states stay queued.
	 */
	private BlockingQueue<HandshakeState> mQueue = new LinkedBlockingQueue<>();
	
	public BlockingQueue<HandshakeState> getQueue() {
		return mQueue;
	}

	@Override
	public void handshake(EPSWSession session)  throws ServiceException { 
		// A null session makes the whole call a no-op, with no message sent and no exception.
		if (session != null) {
			Connect connect = new Connect();
			connect.setCallsign(session.getInfo().getUserName());
			connect.setUsername(session.getInfo().getUserName());
			connect.setApiVersion("1.6");
			RequestCapabilities requestCapabilities = session.getInfo().getRequestCapabilities();
			connect.setRequestedCapabilities(requestCapabilities.getCapabilitiesAsString());
			connect.setOptions(requestCapabilities.getOptions());
			mChallengeListener = new HandshakeChallengeListener(session, this);
			mRegisterExtListener = new HandshakeRegisteredExtAppListener(session, this);
			mDatabaseListener = new HandshakeDatabaseTransferCompleteListener(session, this);
			// The listeners are registered before the Connect is sent, so a reply that arrives at
			// once is not missed.
			session.registerListener(mChallengeListener);
			session.registerListener(mRegisterExtListener);
			session.registerListener(mDatabaseListener);
		
			session.getApiConnection().sendMessage(session.getMarshaller().marshall(connect));
			
			try { 
			    // A timeout of zero or less falls back to 90 seconds. For example, a configured 0
			    // waits 90 s and 30 waits 30 s.
			    int time = session.getInfo().getLoginTimeoutSeconds();
			    if (time <= 0)
			    	time = 90; 
				// Here poll returns null on timeout. COMPLETED matches none of the branches below,
				// so the method returns normally.
				HandshakeState state = waitForResponse(time, TimeUnit.SECONDS);
				if (state == null) { // Timeout
					throw new ServiceException("The login took longer than the prescribed time "+time+" seconds.");
				} 
				else if (HandshakeState.ERROR.equals(state)) {
					throw new ServiceException("There was an error in the login process, please check your configuration!");
				}
				else if (HandshakeState.UNAUTHORIZED.equals(state)) {
				  throw new LoginException(4, "EPSW could not validate credentials");
				}
			} catch (InterruptedException er) {
				throw new ServiceException("The login had a problem and was interrupted, please check your settings!", er);
			} finally {
				session.removeListener(mChallengeListener);
				session.removeListener(mRegisterExtListener);
				session.removeListener(mDatabaseListener);
			}
		}
	}
	
	protected HandshakeState waitForResponse(int time, TimeUnit unit) throws InterruptedException{
		return mQueue.poll(time, unit);
	}
}
