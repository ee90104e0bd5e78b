/*
 * Extends BaseFile with a source endpoint and a transfer state that starts as UNKNOWN, and reports
 * MessageType.Other as its message type. The nested State enum parses text into states and falls
 * back to UNKNOWN.
 */
package net.dalnovan.commons.data;

import net.dalnovan.commons.xml.MessageType;
import net.dalnovan.commons.xml.message.BaseFile;

/**
 * Data type
 */
public class IncidentFile extends BaseFile {

	public enum State {
		UNKNOWN, AVAILABLE, DOWNLOAD_PENDING, DOWNLOAD_PREPARING, DOWNLOADING, DOWNLOAD_FAILED,
		DOWNLOAD_CANCELED, DOWNLOAD_COMPLETE, UPLOADING, UPLOAD_FAILED, UPLOAD_COMPLETE;

		public static IncidentFile.State getState(String value) {
			IncidentFile.State state;
			try {
				// valueOf is case-sensitive and rejects null, so "available" or null both land in
				// the catch and give UNKNOWN, while "AVAILABLE" gives AVAILABLE.
				state = IncidentFile.State.valueOf(value);
			}
			catch ( Exception er ) {
				state = UNKNOWN;
			}
			return state;
		}
	}

	private Endpoint mEndpoint;
	private State mState = State.UNKNOWN;

	public State getState() {
		return mState;
	}

	/**
	 * Sets the value that getState returns, and returns this for chaining.
	 */
	public IncidentFile setStatus(State state) {
		mState = state;
		return this;
	}

	public Endpoint getSourceEndpoint() {
		return mEndpoint;
	}

	public IncidentFile setSourceEndpoint(Endpoint endpoint) {
		this.mEndpoint = endpoint;
		return this;
	}

	public MessageType getMessageType() {
		return MessageType.Other;
	}
}
