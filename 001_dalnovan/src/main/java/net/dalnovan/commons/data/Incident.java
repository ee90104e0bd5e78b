/*
 * Models an incident net or talkgroup with its id, agency, endpoint name, name, secure flag,
 * location, a list of conduits, member, talkgroup flag, type and creator. Setters return this so
 * calls can be chained. Only the name and Secured fields carry Simple XML mappings, both marked
 * required. Identity in equals and hashCode is the incident net id alone. The type can be set from
 * the enum or from text, and isTalkgroup combines the type with the separate string flag.
 */
package net.dalnovan.commons.data;

import java.util.ArrayList;
import java.util.List;

import net.dalnovan.commons.xml.message.Conduit;

import org.simpleframework.xml.Element;

/**
 * Data type
 */
public class Incident {

	private String mIncidentNetId;
	private String mAgency;
	private String mEndpointName;

	@Element(name = "Name", required = true)
	private String mIncidentNetName;

	// Boolean value kept as a string
	@Element(name = "Secured", required = true)
	private String mSecure;
	private String mLocation;
	/**
	 * Created empty with the object, so addConduit works without setup. getConduits returns this
	 * same list, so changes a caller makes to it change the incident.
	 */
	private List<Conduit> mConduits = new ArrayList<Conduit>();
	private String mMember;

	// Boolean value kept as a string
	private String mTalkgroup;

	private Type mType = Type.UNKNOWN;
	
	private String mCreator;

	public String getCreator() {
		return mCreator;
	}

	public Incident setCreator(String creator) {
		mCreator = creator;
		return this;
	}

	public Type getType() {
		return mType;
	}

	public Incident setType(Type type) {
		mType = type;
		return this;
	}

	public Incident setType(String type) {
		// Accepts the short form in any letter case ("adhoc", "AdHoc") or the exact enum name
		// "TALKGROUP_ADHOC". A value such as "talkgroup_adhoc" matches neither and falls through
		// to UNKNOWN.
		if ("adhoc".equalsIgnoreCase(type) || Type.TALKGROUP_ADHOC.toString().equals(type)
			) {
			mType = Type.TALKGROUP_ADHOC;
		}
		else if ("managed".equalsIgnoreCase(type) || Type.TALKGROUP_MANAGED.toString().equals(type)
			) {
			mType = Type.TALKGROUP_MANAGED;
		}
		else if ("incident".equalsIgnoreCase(type) || Type.INCIDENT.toString().equals(type)
			) {
			mType = Type.INCIDENT;
		}
		else {
			// Null or unrecognised text resets the type to UNKNOWN, overwriting any earlier value.
			mType = Type.UNKNOWN;
		}
		return this;
	}

	public Incident setIsTalkgroup(String isTalkgroup) {
		mTalkgroup = isTalkgroup;
		return this;
	}
	
	public String getIsTalkgroup() {
		return mTalkgroup;
	}

	public Incident setIsTalkgroup(boolean isTalkroup) {
		// Stores "true" or "false", so getIsTalkgroup then returns that text.
		mTalkgroup = Boolean.toString(isTalkroup);
		return this;
	}

	public boolean isTalkgroup() {
		// A talkgroup type wins on its own: TALKGROUP_MANAGED with the flag "false" still returns
		// true. The flag counts for other types, so INCIDENT with the flag "true" also returns
		// true.
		return mType == Type.TALKGROUP_ADHOC || mType == Type.TALKGROUP_MANAGED
						|| Boolean.parseBoolean(mTalkgroup);
	}

	public String getIncidentNetId() {
		return mIncidentNetId;
	}

	public Incident setIncidentNetId(String id) {
		this.mIncidentNetId = id;
		return this;
	}

	public String getAgency() {
		return mAgency;
	}

	public Incident setAgency(String agency) {
		mAgency = agency;
		return this;
	}

	public String getEndpointName() {
		return mEndpointName;
	}

	public Incident setEndpointName(String endpointName) {
		mEndpointName = endpointName;
		return this;
	}

	public String getIncidentNetName() {
		return mIncidentNetName;
	}

	public Incident setIncidentNetName(String name) {
		mIncidentNetName = name;
		return this;
	}

	public Incident setSecure(String secure) {
		mSecure = secure;
		return this;
	}

	public String getSecure() {
		return mSecure;
	}

	public boolean isSecure() {
		// Null, or any text other than "true" in any letter case, gives false.
		return Boolean.parseBoolean(mSecure);
	}

	public Incident setSecure(boolean secure) {
		mSecure = Boolean.toString(secure);
		return this;
	}

	public String getLocation() {
		return mLocation;
	}

	public Incident setLocation(String location) {
		mLocation = location;
		return this;
	}

	public List<Conduit> getConduits() {
		return mConduits;
	}

	public Incident addConduit(Conduit conduit) {
		mConduits.add(conduit);
		return this;
	}

	public Incident addConduits(List<Conduit> conduits) {
		// ArrayList.addAll throws NullPointerException if conduits is null.
		mConduits.addAll(conduits);
		return this;
	}

	public String getMember() {
		return mMember;
	}

	public Incident setMember(String member) {
		this.mMember = member;
		return this;
	}

	@Override
	public String toString() {
		return "Incident{" +
			"IncidentNetId='" + mIncidentNetId + '\'' +
			", agency='" + mAgency + '\'' +
			", endpointName='" + mEndpointName + '\'' +
			", incidentNetName='" + mIncidentNetName + '\'' +
			", secure='" + mSecure + '\'' +
			", location='" + mLocation + '\'' +
			", conduit='" + mConduits + '\'' +
			", member='" + mMember + '\'' +
			", isTalkgroup'" + mTalkgroup + '\'' +
			", type='" + mType + '\'' +
			", creator='" + mCreator + '\'' +
			'}';
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;
		Incident that = (Incident) o;
		// Two incidents that both have a null id are equal.
		return getIncidentNetId() != null ? getIncidentNetId().equals(that.getIncidentNetId())
			: that.getIncidentNetId() == null;
	}

	@Override
	public int hashCode() {
		int result;
		result = getIncidentNetId() != null ? getIncidentNetId().hashCode() : 0;
		return result;
	}

	public enum Type {
		UNKNOWN, 
		INCIDENT, 
		TALKGROUP_ADHOC, 
		TALKGROUP_MANAGED;
		/**
		 * Unlike setType(String), this accepts only the enum names, in any letter case:
		 * "talkgroup_adhoc" gives TALKGROUP_ADHOC, but "adhoc" gives UNKNOWN.
		 */
		public static Type getType(String value) {
			Type type = UNKNOWN;
			if (Type.INCIDENT.toString().equalsIgnoreCase(value)) {
				type = Type.INCIDENT;
			} else if (Type.TALKGROUP_ADHOC.toString().equalsIgnoreCase(value)) {
				type = Type.TALKGROUP_ADHOC;
			}
			else if (Type.TALKGROUP_MANAGED.toString().equalsIgnoreCase(value)) {
				type = Type.TALKGROUP_MANAGED;
			}
			return type;
		}
	}
}
