/*
 * A collaboration record that Gson maps to and from JSON through the serialized names on its
 * fields. Two collaborations count as equal when they share a uuid, whatever their other fields
 * hold. The security context decides whether the collaboration is secured, and the state is the
 * only field that can change after construction.
 */
package net.dalnovan.eii.client.data;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import net.dalnovan.eii.client.http.rest.data.GetOrganizationRes.MetaData;

public class Collaboration extends UuidObject {
	@SerializedName("collaborationTemplateUuid")
	private String mTemplateUuid;
	@SerializedName("createTimestamp")
	private long mCreateTimestamp;
	@SerializedName("creator")
	private String mCreator;
	@SerializedName("key")
	private CollaborationTemplate mTemplateKey;
	@SerializedName("label")
	private String mLabel;
	@SerializedName("metaData")
	private MetaData[] mMetaData;
	@SerializedName("securityContext")
	private SecurityContext mSecurityContext;
	@SerializedName("geoLocation")
	private Geolocation mGeoLocation;
	/**
	 * Has no serialized name, so Gson stores it under its Java field name.
	 */
	private State mState;

	/**
	 * Leaves every field at its default, with a null uuid.
	 */
	public Collaboration() {
		super(null);
	}

	public Collaboration(String templateUuid, long createTimestamp, String creator,
	                     CollaborationTemplate templateKey, String label,
	                     MetaData[] metaData, SecurityContext securityContext, String uuid,
	                     State state, Geolocation geolocation) {
		super(uuid);
		mTemplateUuid = templateUuid;
		mCreateTimestamp = createTimestamp;
		mCreator = creator;
		mTemplateKey = templateKey;
		mLabel = label;
		mGeoLocation = geolocation;
		
		// Copies the array so that later changes to the caller's array do not reach this object; a
		// null array stays null.
		if (metaData != null) {
			mMetaData = new MetaData[metaData.length];
			System.arraycopy(metaData, 0, mMetaData, 0, metaData.length);
		}
		
		mSecurityContext = securityContext;
		mState = state;
	}

	public boolean isSecured() {
		// The first AuthenticatedMemberPolicy found decides the result, and any later ones are
		// ignored. Without a security context, or without such a policy, the result is false.
		if (mSecurityContext != null) {
			for (final Policy policy : mSecurityContext.getPolicies()) {
				if (policy instanceof AuthenticatedMemberPolicy)
					return ((AuthenticatedMemberPolicy) policy).isAuthenticatedMember();
			}
		}
		
		return false;
	}

	public String getTemplateUuid() {
		return mTemplateUuid;
	}

	public CollaborationTemplate getTemplateKey() {
		return mTemplateKey;
	}

	public long getCreateTimestamp() {
		return mCreateTimestamp;
	}

	public String getCreator() {
		return mCreator;
	}

	public Geolocation getGeoLocation() {
		return mGeoLocation;
	}

	public String getLabel() {
		return mLabel;
	}

	public List<MetaData> getMetaData() {
		// Builds a new mutable list on each call, so changes to it never touch the stored array. A
		// null array gives an empty list.
		return mMetaData == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(mMetaData));
	}

	public SecurityContext getSecurityContext() {
		return mSecurityContext;
	}

	public State getState() {
		return mState;
	}
	
	public void setState(State state) {
		mState = state;
	}

	@Override
	public String toString() {
		return new Gson().toJson(this);
	}

	@Override
	public int hashCode() {
		// Hashes only the uuid, to match equals.
		return Objects.hash(getUuid());
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;

		if ((o == null) || (getClass() != o.getClass()))
			return false;

		final Collaboration that = (Collaboration) o;
		return Objects.equals(getUuid(), that.getUuid());
	}

	public enum State {
		MEMBER,
		INVITED,
		VISIBLE
	}
}
