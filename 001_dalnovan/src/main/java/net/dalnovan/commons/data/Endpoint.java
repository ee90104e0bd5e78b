/*
 * Models an endpoint with an id, agency, name, hierarchy, status, type, group, location and
 * several flags, set through chained setters that each return this. The secured, controllable and
 * do-not-disturb flags are stored as strings: the get methods return the raw text and the is
 * methods parse it on each call. Only the endpoint id carries a Simple XML mapping, and only the
 * id takes part in equals and hashCode. As a result, two endpoints with the same id but different
 * other fields are equal. The nested Status and Type enums turn text into constants
 * case-insensitively and fall back to UNKNOWN.
 */
package net.dalnovan.commons.data;

import net.dalnovan.commons.xml.message.Hierarchy;

import org.simpleframework.xml.Element;

/**
 * Endpoint model class
 */
public class Endpoint {

	@Element(name = "EndpointId")
	private String mEndpointId;

	private String mAgency;
	private String mName;
	private Hierarchy mHierarchy;
	/**
	 * Starts as UNKNOWN rather than null, so getStatus has a value before setStatus is called;
	 * calling setStatus(null) still stores null.
	 */
	private Status mStatus = Status.UNKNOWN;
	private String mIconIndex;
	private String mSecured;
	private String mControllable;
	/**
	 * Starts as UNKNOWN for the same reason as the status field.
	 */
	private Type mType = Type.UNKNOWN;
	private String mCapability;

	private String mGroupId;
	private String mGroupName;

	private String mLocation;

	private String mDoNotDisturb;

	private String mCommunityNameList;

	public String getEndpointId() {
		return mEndpointId;
	}

	public Endpoint setEndpointId(String endpointId) {
		this.mEndpointId = endpointId;
		return this;
	}

	public String getDoNotDisturb() {
		return mDoNotDisturb;
	}

	/**
	 * Boolean.valueOf(String) gives true only for "true" in any letter case; null, empty or other
	 * text such as "yes" gives false.
	 */
	public boolean isDoNotDisturb() {
		return Boolean.valueOf(mDoNotDisturb);
	}

	public Endpoint setDoNotDisturb(String doNotDisturb) {
		mDoNotDisturb = doNotDisturb;
		return this;
	}

	public String getCapability() {
		return mCapability;
	}

	public Endpoint setCapability(String capability) {
		mCapability = capability;
		return this;
	}

	public String getAgency() {
		return mAgency;
	}

	public Endpoint setAgency(String agency) {
		mAgency = agency;
		return this;
	}

	public Type getType() {
		return mType;
	}

	public Endpoint setType(Type type) {
		mType = type;
		return this;
	}

	public String getName() {
		return mName;
	}

	public Endpoint setName(String name) {
		mName = name;
		return this;
	}

	public Hierarchy getHierarchy() {
		return mHierarchy;
	}

	public Endpoint setHierarchy(Hierarchy hierarchy) {
		mHierarchy = hierarchy;
		return this;
	}

	public Status getStatus() {
		return mStatus;
	}

	public Endpoint setStatus(Status status) {
		mStatus = status;
		return this;
	}

	public String getIconIndex() {
		return mIconIndex;
	}

	public Endpoint setIconIndex(String iconIndex) {
		mIconIndex = iconIndex;
		return this;
	}

	/**
	 * Parses on each call: "TRUE" gives true, while null or "1" gives false.
	 */
	public boolean isSecured() {
		return Boolean.parseBoolean(mSecured);
	}

	public String getSecured() {
		return mSecured;
	}

	public Endpoint setSecured(boolean secured) {
		// Stores the text "true" or "false", so getSecured afterwards returns that text and
		// isSecured parses it back.
		mSecured = Boolean.toString(secured);
		return this;
	}

	public Endpoint setSecured(String secured) {
		mSecured = secured;
		return this;
	}

	public boolean isControllable() {
		return Boolean.parseBoolean(mControllable);
	}

	public String getControllable() {
		return mControllable;
	}

	public Endpoint setControllable(boolean controllable) {
		// Same conversion as setSecured(boolean): the flag is kept as "true" or "false".
		mControllable = Boolean.toString(controllable);
		return this;
	}

	public Endpoint setControllable(String controllable) {
		mControllable = controllable;
		return this;
	}

	public String getGroupId() {
		return mGroupId;
	}

	public Endpoint setGroupId(String groupId) {
		mGroupId = groupId;
		return this;
	}

	public String getGroupName() {
		return mGroupName;
	}

	public Endpoint setGroupName(String groupName) {
		mGroupName = groupName;
		return this;
	}

	public String getLocation() {
		return mLocation;
	}

	public Endpoint setLocation(String location) {
		mLocation = location;
		return this;
	}

	public String getCommunityNameList() {
		return mCommunityNameList;
	}

	public Endpoint setCommunityNameList(String communityNameList) {
		mCommunityNameList = communityNameList;
		return this;
	}

	public boolean isLocationValid() {
		// Passes the raw location string, which may be null if setLocation was never called, to
		// LocationValidator.
		return LocationValidator.isLocationValid(mLocation);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;
		Endpoint that = (Endpoint) o;
		// Identity rests on the endpoint id alone, so two endpoints that both have a null id are
		// equal.
		return getEndpointId() != null ? getEndpointId().equals(that.getEndpointId()) : that.getEndpointId() == null;
	}

	@Override
	public int hashCode() {
		int result;
		// Hashes only the id to match equals; a null id hashes to 0.
		result = getEndpointId() != null ? getEndpointId().hashCode() : 0;
		return result;
	}

	@Override
	public String toString() {
		return "Endpoint{" +
			"EndpointId='" + mEndpointId + '\'' +
			", Agency='" + mAgency + '\'' +
			", Name='" + mName + '\'' +
			", Hierarchy=" + mHierarchy +
			", Status='" + mStatus + '\'' +
			", IconIndex='" + mIconIndex + '\'' +
			", Secured='" + mSecured + '\'' +
			", Controllable='" + mControllable + '\'' +
			", Type='" + mType + '\'' +
			", Capability='" + mCapability + '\'' +
			", GroupId='" + mGroupId + '\'' +
			", GroupName='" + mGroupName + '\'' +
			", Location='" + mLocation + '\'' +
			", CommunityNameList='" + mCommunityNameList + '\'' +
			", DoNotDisturb='" + mDoNotDisturb + '\'' +
			'}';
	}

	public enum Status {
		UP, DOWN, BUSY, UNKNOWN;

		public static Status getValue(String status) {
			Status statusVal;
			// Matching ignores case, so "Up" and "UP" both give UP; null, empty or unrecognised
			// text gives UNKNOWN and never null.
			if ("up".equalsIgnoreCase(status)) {
				statusVal = UP;
			} else if ("down".equalsIgnoreCase(status)) {
				statusVal = DOWN;
			} else if ("busy".equalsIgnoreCase(status)) {
				statusVal = BUSY;
			} else {
				statusVal = UNKNOWN;
			}
			return statusVal;
		}
	}

	public enum Type {
		IWS, CHAN, UNKNOWN;

		public static Type getValue(String type) {
			Type typeVal;
			// Same pattern as Status: "Chan" gives CHAN and "IWS" gives IWS, while anything else,
			// including null, gives UNKNOWN.
			if ("iws".equalsIgnoreCase(type)) {
				typeVal = IWS;
			} else if ("chan".equalsIgnoreCase(type)) {
				typeVal = CHAN;
			} else {
				typeVal = UNKNOWN;
			}
			return typeVal;
		}
	}
}
