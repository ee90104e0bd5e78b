/*
 * A message record with content, MIME type and encoding, plus creator and media uuids; Gson maps
 * its fields to JSON. The constructor leaves the uuid null, and the timestamp, system and creator
 * label stay unset until their setters run. Identity comes from the creator uuid, the media uuid
 * and the uuid together, so the content takes no part in equality.
 */
package net.dalnovan.eii.client.data;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class Datagram extends UuidObject {
	@SerializedName("content")
	private String mContent;
	@SerializedName("createTimestamp")
	private long mCreateTimestamp;
	@SerializedName("creatorUuid")
	private String mCreatorUuid;
	@SerializedName("encoding")
	private String mEncoding;
	@SerializedName("mediaUuid")
	private String mMediaUuid;
	@SerializedName("mimeType")
	private String mMimeType;
	@SerializedName("system")
	private String mSystem;
	@SerializedName("creatorLabel")
	private String mCreatorLabel;

	/**
	 * The uuid starts null and is filled in later through setUuid.
	 */
	public Datagram(String mediaUuid, String creatorUuid, String content, String mimeType, String encoding) {
		super(null);
		mMediaUuid = mediaUuid;
		mCreatorUuid = creatorUuid;
		mContent = content;
		mMimeType = mimeType;
		mEncoding = encoding;
	}

	public String getContent() {
		return mContent;
	}

	public void setContent(String mContent) {
		this.mContent = mContent;
	}

	public long getCreateTimestamp() {
		return mCreateTimestamp;
	}

	public void setCreateTimestamp(long mCreateTimestamp) {
		this.mCreateTimestamp = mCreateTimestamp;
	}

	public String getCreatorUuid() {
		return mCreatorUuid;
	}

	public void setCreatorUuid(String mCreatorUuid) {
		this.mCreatorUuid = mCreatorUuid;
	}

	public String getEncoding() {
		return mEncoding;
	}

	public void setEncoding(String mEncoding) {
		this.mEncoding = mEncoding;
	}

	public String getMediaUuid() {
		return mMediaUuid;
	}

	public void setMediaUuid(String mMediaUuid) {
		this.mMediaUuid = mMediaUuid;
	}

	public String getMimeType() {
		return mMimeType;
	}

	public void setMimeType(String mMimeType) {
		this.mMimeType = mMimeType;
	}

	public String getSystem() {
		return mSystem;
	}

	public void setSystem(String mSystem) {
		this.mSystem = mSystem;
	}

	/**
	 * Writes the inherited uuid field directly. Because equals and hashCode read it, changing it
	 * while the object is in a HashSet or is a HashMap key leaves the entry unreachable.
	 */
	public void setUuid(String mUuid) {
		this.mUuid = mUuid;
	}

	public String getCreatorLabel() {
		return mCreatorLabel;
	}

	public void setCreatorLabel(String mCreatorLabel) {
		this.mCreatorLabel = mCreatorLabel;
	}

	@Override
	public String toString() {
		return new Gson().toJson(this);
	}

	@Override
	public boolean equals(Object other) {
		if (this == other)
			return true;

		if ((other == null) || (other.getClass() != this.getClass()))
			return false;

		final Datagram that = (Datagram) other;
		// Content, MIME type and timestamp are left out, so two datagrams with the same three ids
		// but different text are equal.
		return Objects.equals(mCreatorUuid, that.mCreatorUuid) &&
		       Objects.equals(mMediaUuid, that.mMediaUuid) &&
		       Objects.equals(getUuid(), that.getUuid());
	}

	@Override
	public int hashCode() {
		return Objects.hash(mCreatorUuid, mMediaUuid, getUuid());
	}
}
