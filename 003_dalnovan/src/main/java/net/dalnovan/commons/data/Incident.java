/*
 * Mutable record of an incident net or talkgroup: its id, name, owning agency, security flag,
 * location, creator, member, auto-map flag and a list of conduits. The type can be set directly or
 * parsed from text. isTalkgroup holds when the type is either talkgroup kind, or when the separate
 * talkgroup flag text parses as true. Identity rests only on the incident net id. The conduit list
 * starts empty and getConduits returns that same list, so changes made through it alter this
 * incident.
 */
package net.dalnovan.commons.data;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import java.util.ArrayList;
import java.util.List;

import net.dalnovan.commons.xml.message.Conduit;

public class Incident {
    private String mIncidentNetId;
    private String mAgency;
    private String mEndpointName;
    /**
     * Serialized under the XML element Name rather than a name derived from the field.
     */
    @JacksonXmlProperty(localName = "Name")
    private String mIncidentNetName;
    /**
     * Serialized under the XML element Secured; the value is kept as text and parsed by isSecure.
     */
    @JacksonXmlProperty(localName = "Secured")
    private String mSecure;
    private String mLocation;
    /**
     * Created empty so addConduit can append straight away; passing null to addConduits throws,
     * because ArrayList.addAll rejects a null collection.
     */
    private List<Conduit> mConduits = new ArrayList<>();
    private String mMember;
    private String mTalkgroup;
    private Type mType = Type.UNKNOWN;
    private String mCreator;
    /**
     * A boxed Boolean, so null stands for "not set" and is left distinct from false in getAutoMap,
     * while isAutoMap reads null as false.
     */
    @JacksonXmlProperty(localName = "AutoMap")
    private Boolean mAutoMap;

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

    public Incident setType(Type type)
    {
        mType = type;
        return this;
    }

    public Incident setType(String type)
    {
        // Accepts short forms in any case, or exact enum constant names in their exact case. For
        // example "ADHOC" gives TALKGROUP_ADHOC, but "talkgroup_adhoc" matches neither test and
        // gives UNKNOWN; null also gives UNKNOWN.
        if ("adhoc".equalsIgnoreCase(type) || Type.TALKGROUP_ADHOC.toString().equals(type))
            mType = Type.TALKGROUP_ADHOC;
        else if ("managed".equalsIgnoreCase(type) || Type.TALKGROUP_MANAGED.toString().equals(type))
            mType = Type.TALKGROUP_MANAGED;
        else if ("incident".equalsIgnoreCase(type) || Type.INCIDENT.toString().equals(type))
            mType = Type.INCIDENT;
        else
            mType = Type.UNKNOWN;

        return this;
    }

    public String getIsTalkgroup() {
        return mTalkgroup;
    }

    public Incident setIsTalkgroup(String isTalkgroup) {
        mTalkgroup = isTalkgroup;
        return this;
    }

    /**
     * Stores "true" or "false" so the string getter returns the same form as the string setter.
     */
    public Incident setIsTalkgroup(boolean isTalkgroup) {
        mTalkgroup = Boolean.toString(isTalkgroup);
        return this;
    }

    public boolean isTalkgroup() {
        // True for either talkgroup type even when the flag is unset. An INCIDENT-typed record
        // with the flag set to "true" also counts as a talkgroup.
        return mType == Type.TALKGROUP_ADHOC || mType == Type.TALKGROUP_MANAGED || Boolean.parseBoolean(mTalkgroup);
    }

    public String getIncidentNetId() {
        return mIncidentNetId;
    }

    public Incident setIncidentNetId(String incidentNetId) {
        mIncidentNetId = incidentNetId;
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

    public Incident setIncidentNetName(String incidentNetName) {
        mIncidentNetName = incidentNetName;
        return this;
    }

    public String getSecure() {
        return mSecure;
    }

    public boolean isSecure() {
        return Boolean.parseBoolean(mSecure);
    }

    public Incident setSecure(String secure) {
        mSecure = secure;
        return this;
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
        mConduits.addAll(conduits);
        return this;
    }

    public String getMember() {
        return mMember;
    }

    public Incident setMember(String member) {
        mMember = member;
        return this;
    }

    public boolean isAutoMap() {
        // Null or false both give false.
        return Boolean.TRUE.equals(mAutoMap);
    }

    public Boolean getAutoMap() {
        return mAutoMap;
    }

    public Incident setAutoMap(boolean autoMap) {
        // Autoboxes, so after this call getAutoMap never returns null.
        mAutoMap = autoMap;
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
                ", autoMap='" + mAutoMap + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Incident that = (Incident) o;

        // Only the incident net id is compared; members, conduits and type do not affect equality.
        return getIncidentNetId() != null ? getIncidentNetId().equals(that.getIncidentNetId()) : that.getIncidentNetId() == null;
    }

    @Override
    public int hashCode() {
        // Hashes the id alone to stay consistent with equals; a null id hashes to 0.
        int result = getIncidentNetId() != null ? getIncidentNetId().hashCode() : 0;
        return result;
    }

    public enum Type {
        UNKNOWN, INCIDENT, TALKGROUP_ADHOC, TALKGROUP_MANAGED;

        /**
         * Unlike setType(String), this matches only the full constant names and ignores case, so
         * "talkgroup_adhoc" gives TALKGROUP_ADHOC while the short form "adhoc" gives UNKNOWN, as
         * does null.
         */
        public static Type getType(String value) {
            Type type = Type.UNKNOWN;

            if (INCIDENT.toString().equalsIgnoreCase(value))
                type = Type.INCIDENT;
            else if (Type.TALKGROUP_ADHOC.toString().equalsIgnoreCase(value))
                type = Type.TALKGROUP_ADHOC;
            else if (Type.TALKGROUP_MANAGED.toString().equalsIgnoreCase(value))
                type = Type.TALKGROUP_MANAGED;

            return type;
        }
    }
}
