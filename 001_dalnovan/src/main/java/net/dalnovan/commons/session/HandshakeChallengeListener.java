/*
 * Answers the server's login challenge. The first Challenge gets a ChallengeResponse holding the
 * base64 digest of "user:nonce:password", hashed with the algorithm the server named. Any
 * Challenge after that is read as rejected credentials and puts UNAUTHORIZED on the handshake
 * queue. A failure while answering reports code 4 and puts ERROR on the queue.
 */
package net.dalnovan.commons.session;

import net.dalnovan.commons.service.ServiceException;
import net.dalnovan.commons.util.HashChecksum;
import net.dalnovan.commons.xml.BasicMessageFilter;
import net.dalnovan.commons.xml.MessageFilter;
import net.dalnovan.commons.xml.MessageType;
import net.dalnovan.commons.xml.XmlEventMessage;
import net.dalnovan.commons.xml.XmlMessageEventListener;
import net.dalnovan.commons.xml.message.Challenge;
import net.dalnovan.commons.xml.message.ChallengeResponse;

public class HandshakeChallengeListener implements XmlMessageEventListener {
	private static final String PRE_EMBLE = "imsclient:";
	private EPSWSession mSession;
	private EpswHandshake mHandshake;
	/**
	 * This starts true and is cleared by the first challenge. A repeat challenge after the
	 * response means the response was not accepted.
	 */
	private boolean mWaitingForChallenge = true;
	
	HandshakeChallengeListener(EPSWSession session, EpswHandshake handshake) {
		mSession = session;
		mHandshake = handshake;
	}
	
	@Override
	public MessageFilter filter() {
		return new BasicMessageFilter().addMessageType(MessageType.Challenge);
	}

	@Override
	public void onMessage(XmlEventMessage message) {
		if (message != null && 
			message.getMessage() != null && 
			mSession != null) {
			try {
				if (mWaitingForChallenge) {
					mWaitingForChallenge = false;
					ChallengeResponse response = new ChallengeResponse();
					Challenge challenge = (Challenge)message.getMessage();
					
					// The digest input is built in this order. For example, user "u1", nonce "n9"
					// and password "pw" give "u1:n9:pw".
					StringBuilder b = new StringBuilder();
					b.append(mSession.getInfo().getUserName()).append(":")
					 .append( challenge.getNonce()).append(":").append(mSession.getInfo().getPassword());
					 
					response.setResponse(createCryptoResponse(b.toString(), challenge.getHashAlgorithm()));
					mSession.getApiConnection().sendMessage(mSession.getMarshaller().marshall(response));
				} else {
					mHandshake.getQueue().add(HandshakeState.UNAUTHORIZED);
				}
				
			} catch (Exception e) {
				// The first challenge has already cleared the flag, so a later challenge after
				// this error is treated as UNAUTHORIZED.
				mSession.getErrorController().onError(4, "Error in sending ChallengeResponse to the server!", new ServiceException(e));
				mHandshake.getQueue().add(HandshakeState.ERROR);
			}
		}
		
	}

	@Override
	public void shutdown(String reason) {
		
	}
	
	/**
	 * Maps the server's algorithm names, matched without regard to case, to java.security names.
	 * For example, "sha1" becomes "SHA-1". Unknown or null names fall back to SHA-256. The digest
	 * bytes come from HashChecksum.toBytes and are then base64-encoded with the session's encoder.
	 */
	protected String createCryptoResponse(String value, String hashAlgorithm) throws Exception{
		String selectedHash = hashAlgorithm;
		if ("MD5".equalsIgnoreCase(hashAlgorithm)) {
			selectedHash = "MD5";
		} else if ("SHA1".equalsIgnoreCase(hashAlgorithm)) {
			selectedHash = "SHA-1";		
		} else if ("SHA224".equalsIgnoreCase(hashAlgorithm)) {
			selectedHash = "SHA-224";
		} else if ("SHA256".equalsIgnoreCase(hashAlgorithm)) {
			selectedHash = "SHA-256";		
		} else if ("SHA384".equalsIgnoreCase(hashAlgorithm)) {
			selectedHash = "SHA-384";
		} else if ("SHA512".equalsIgnoreCase(hashAlgorithm)) {
			selectedHash = "SHA-512";
		} else { //default to SHA-256
			selectedHash = "SHA-256";
		}
		return  mSession.getBase64Encoder().encode(HashChecksum.toBytes(value, selectedHash));
	}
}
