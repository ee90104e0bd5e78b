/*
 * Moves raw server messages through one worker thread: onMessage queues strings, the thread from
 * start() takes them, checks the Content-Length header and hands the payload to MessageParserImpl.
 * The parser reports back through update, where each Message is executed by a DAO from
 * MessageFactoryDaoImpl and then passed to this object's own observers as an XmlEventMessage. init
 * must run before start, since it creates the parser, database and DAO factory the worker uses.
 * Failures are reported to the ApiErrorListener with numeric codes.
 */
package net.dalnovan.commons.service;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.dalnovan.commons.RuntimeType;
import net.dalnovan.commons.SessionStatus;
import net.dalnovan.commons.dao.Database;
import net.dalnovan.commons.dao.DatabaseFactoryImpl;
import net.dalnovan.commons.dao.MessageDao;
import net.dalnovan.commons.dao.MessageFactoryDao;
import net.dalnovan.commons.dao.impl.MessageFactoryDaoImpl;
import net.dalnovan.commons.session.EPSWSession;
import net.dalnovan.commons.xml.XMLException;
import net.dalnovan.commons.xml.XmlEventMessage;
import net.dalnovan.commons.xml.message.Message;
import net.dalnovan.commons.xml.message.MessagesContainer;
import net.dalnovan.commons.xml.parser.MessageParserImpl;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Queues messages received from the IWS and passes them to the 
 * parser for conversion in to Message objects, see: {@link MessageParserImpl}. 
 * 
 *
 */
public class MessageHandlerImpl extends Observable implements MessageHandler, Observer, Runnable {

	private static final String PROTOCOL_NAME = "MLAPI/1.0";
	private static final String CONTENT_LENGTH = "Content-Length:";

	private RuntimeType mType;
	private MessageParserImpl mParser;
	/**
	 * Shared by callers of onMessage and the worker thread; created without a capacity bound.
	 */
	private BlockingQueue<String> mQueue = new LinkedBlockingQueue<>();
	private ApiErrorListener mListener;
	private Thread mWorkerThread;
	private boolean mRun = true;
	private Database mDatabase;
	private MessageFactoryDao mMessageFactoryDao;
	private EPSWSession mSession;

	protected MessageHandlerImpl(RuntimeType type, ApiErrorListener listener, EPSWSession session) {
		mListener = listener;
		mType = type;
		mSession = session;
	}
	
	@Override
	public void init() throws ServiceException {
		if (mType ==null || mListener ==null) {
			throw new ServiceException("You must supply a valid XmlType and ApiErrorListener");
		}
		try {
			mParser = new MessageParserImpl(mType, mSession);
		} catch (XmlPullParserException parserException) {
			throw new ServiceException(parserException);
		}
		// The parser reports parsed containers to update, so this must be registered before the
		// worker starts parsing.
		mParser.addObserver(this);
		mDatabase = DatabaseFactoryImpl.getDatabase();
		mMessageFactoryDao = new MessageFactoryDaoImpl(mDatabase, mSession);
	}
	
	@Override
	public boolean start() {
		boolean result = false;
		try {
			mWorkerThread = new Thread(this, "MessageHandlerThread");
			mWorkerThread.start();
		} catch (Exception er) {
			mListener.onError(1, "Unable to start consumer Thread to work on message in Que", new ServiceException(er));
		}
		
		return result;
	}

	@Override
	public void stop() {
		mRun = false;
		// give the worker a moment to finish before interrupting it
		try { Thread.sleep(200L); } catch (InterruptedException ignore) {}
		try {
			if (mWorkerThread != null && mWorkerThread.isAlive()) {
				// The worker usually sits blocked in take, so the interrupt is what lets run see
				// mRun false and leave its loop.
				mWorkerThread.interrupt();
			}
		} catch (Exception ignore) {}
	}

	@Override
	public void onMessage(final String message) {
 		try {
			// Interruption is reported as code 4 only after stop has cleared mRun; while running
			// it is dropped.
			mQueue.offer(message, 2,TimeUnit.MINUTES);
		} catch (InterruptedException e) {
			if (mRun) return;
			mListener.onError(4, "unable to add message to Que to be consumed!", new ServiceException(e));
		}
	}

	/**
	 * Each message is executed by the DAO for its type before observers hear of it; an exception
	 * skips the rest of the container and is reported as code 0.
	 */
	@Override
	public void update(Observable o, Object data) {
		 
		try {
			MessagesContainer container = (MessagesContainer) data;
			List<Message> messages = container.getMessages();
			if (messages!=null) {
				for(Message message:messages) {
					MessageDao messageDao = mMessageFactoryDao.createMessageDao(message.getMessageType());
					messageDao.execute(message);
					notifyObservers(new XmlEventMessage(message, container.getPayload()));
				}
			}
			
		} catch (Exception er) {
			mListener.onError(0, "An error occured while working with new message from Server", new ServiceException(er));
		}
 
	}
	
	@Override
	public void run() {
		String message;
		while(mRun) {
			try {
				message = mQueue.take();
				parseMessage(message);
			} catch (Exception e) {
				// errors while running or while the session is stopping are not reported
				if (mRun || mSession.getSessionStatus().equals(SessionStatus.STOPPED) || mSession.getSessionStatus().equals(SessionStatus.STOPPING)) 
					continue;
				// Reached only once mRun is false and the session is neither STOPPED nor STOPPING.
				mListener.onError(9, "Check stacktrace chances high of interrupt exception!", new ServiceException(e));
			}
		}
	}
	
	/**
	 * java.util.Observable ignores notifyObservers unless setChanged was called first, so each
	 * notification sets the flag.
	 */
	@Override
	public void notifyObservers(Object data) {
		setChanged();
		super.notifyObservers(data);
	}
	
 	/**
 	 * Synchronized so parsing on this object runs one call at a time; takeMessage stays empty when
 	 * the header check fails, so codes 13 and 12 show the payload only once it passed.
 	 */
 	protected synchronized void parseMessage(final String message) {
 		
		String takeMessage = "";
		try {
			takeMessage = validateProtocolHeader(message);
			mParser.parse(takeMessage);
		} catch (InvalidHeaderException e) {
			mListener.onError(15, "Message header is missing or incorrect\n" + message, e);
		} catch (XMLException e) {
 			mListener.onError(13, "Message payload must be valid XML\n" + takeMessage, new ServiceException(e));
		} catch (UnsupportedEncodingException e) {
 			mListener.onError(12, "Message must be encoded in UTF-8\n" + takeMessage, new ServiceException(e));
		}
	}

	protected String validateProtocolHeader(final String message) throws InvalidHeaderException, UnsupportedEncodingException {
		int mark = message.indexOf(CONTENT_LENGTH);
		if (mark < 0) throw new InvalidHeaderException("Could not find content length in incoming message header",  19);

		// collect the length digits up to the first math symbol, such as the '<' opening the payload
		StringBuilder builder = new StringBuilder();
		for (; mark < message.length(); mark++) {
			char c = message.charAt(mark);
			if (Character.isDigit(c)) {
				builder.append(c);
			} else if (Character.getType(c) == Character.MATH_SYMBOL) {
				break;
			}
		}

		// For Content-Length: 7, a line break and <a></a>, the scan skips letters, colon, spaces
		// and line breaks, collects 7 and stops on the '<', giving a 7-byte payload that matches.
		// With no digits, parseInt throws NumberFormatException, which parseMessage does not
		// catch, so run's handler gets it.
		int contentLength = Integer.parseInt(builder.toString());
		String payload = message.substring(mark);
		
		// The length counts UTF-8 bytes, not chars, so a payload of é counts 2.
		if (payload.getBytes("UTF-8").length != contentLength) {
			throw new InvalidHeaderException("Content length value of " 
						+ contentLength + " doesn't match payload size of " 
							+ payload.getBytes("UTF-8").length
								, 19);
		}
		return payload;
	}
 
}
