/*
 * Holds one STOMP frame as a command type, an ordered list of header pairs and a text body, with
 * header lookup and a readable text dump. Headers are kept as a list of pairs rather than a map,
 * so repeated keys and their order survive.
 */
package net.dalnovan.eii.client.ws;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

public class StompFrame {

	public enum Type {
		UNDEFINED,
		CONNECT,
		CONNECTED,
		SEND,
		SUBSCRIBE,
		UNSUBSCRIBE,
		ACK,
		NACK,
		BEGIN,
		COMMIT,
		ABORT,
		DISCONNECT,
		MESSAGE,
		RECEIPT,
		ERROR
	}
	
	private Type mType;
	private List<Pair<String, String>> mHeaders;
	private String mBody;
	
	public StompFrame(Type type, List<Pair<String, String>> headers, String body) {
		this.mType = type;
		this.mHeaders = headers;
		this.mBody = body;
	}

	public StompFrame(String typeString, List<Pair<String, String>> headers, String body) {
		// Enum.valueOf needs an exact constant name, such as "MESSAGE", and throws for unknown or
		// null strings.
		this.mType = Type.valueOf(typeString);
		this.mHeaders = headers;
		this.mBody = body;
	}	
	
	public Type getType() {
		return mType;
	}
	
	public List<Pair<String, String>> getHeaders() {
		// Returns a fresh list each call, so callers can modify it without changing the frame; a
		// null header list reads as empty.
		return null == mHeaders ? new ArrayList<Pair<String, String>>() :
			new ArrayList<Pair<String, String>>(mHeaders);
	}

	public Pair<String, String> getHeader(String key) {
		for (Pair<String, String> pair : getHeaders()) {
			// Keys are compared case-sensitively, and the first pair with a matching key wins when
			// a key repeats.
			if (pair.getKey().equals(key)) {
				return pair;
			}
		}
		return null;
	}
	
	public String getBody() {
		return mBody;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder()
				.append(mType).append("\n");
		
		for (Pair<String, String> entry : mHeaders) {
			sb.append(entry.getKey())
					.append(':')
					.append(entry.getValue())
					.append('\n');
		}
		
		// A blank body is skipped entirely, terminator included, so a header-only frame ends after
		// its last header line.
		if (!StringUtils.isBlank(mBody)) {
			// "^@" is the caret notation of the NUL frame terminator
			sb
				.append('\n')
				.append(mBody)
				.append("^@");
		}
		
		return sb.toString();
	}
}
