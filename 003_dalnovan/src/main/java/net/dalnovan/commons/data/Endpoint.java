/*
 * Mutable description of one endpoint, built by chaining setters that each return the same
 * instance. Identity rests only on the endpoint id: equals and hashCode ignore every other field,
 * so two objects with the same id but different names or status are equal. Flags such as secured,
 * controllable and do-not-disturb are kept as raw strings, so incoming text is preserved
 * unchanged. Matching is* methods parse that text, and anything other than a case-insensitive
 * "true" reads as false. Status and Type start as UNKNOWN, and their getValue helpers map text
 * case-insensitively onto the enum values, falling back to UNKNOWN.
 */
package net.dalnovan.commons.data;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import net.dalnovan.commons.xml.message.Hierarchy;

public class Endpoint {
    /**
     * Only the id carries an explicit XML element name in this class.
     */
    @JacksonXmlProperty(localName = "EndpointId")
    private String mEndpointId;
    private String mAgency;
    private String mName;
    private Hierarchy mHierarchy;
    /**
     * Starts as UNKNOWN so getStatus has a value before any status is set; it can still become
     * null if setStatus(null) is called.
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
    private String mCommunityNameList;
    private String mDoNotDisturb;

    public String getEndpointId() {
        return mEndpointId;
    }

    public Endpoint setEndpointId(String endpointId) {
        mEndpointId = endpointId;
        return this;
    }

    public String getDoNotDisturb() {
        return mDoNotDisturb;
    }

    /**
     * Boolean.valueOf yields true only for "true" in any letter case; null, "yes" or "1" all give
     * false.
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
     * Parses the stored text on each call, so setSecured("TRUE") reads as true while getSecured
     * still returns "TRUE".
     */
    public boolean isSecured() {
        return Boolean.parseBoolean(mSecured);
    }

    public String getSecured() {
        return mSecured;
    }

    /**
     * The boolean overload stores "true" or "false", so getSecured returns the text form whichever
     * overload was used.
     */
    public Endpoint setSecured(boolean secured) {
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

    /**
     * Stores "true" or "false", keeping the field a string so the string getter and parser behave
     * the same for both setters.
     */
    public Endpoint setControllable(boolean controllable) {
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

    /**
     * Hands the raw location string, which may be null, to LocationValidator rather than checking
     * it here.
     */
    public boolean isLocationValid() {
        return LocationValidator.isLocationValid(mLocation);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Endpoint that = (Endpoint) o;

        // Only the endpoint id is compared; two endpoints with null ids are equal to each other.
        return getEndpointId() != null ? getEndpointId().equals(that.getEndpointId()) : that.getEndpointId() == null;
    }

    @Override
    public int hashCode() {
        // Hashes the id alone so the hash stays consistent with equals; a null id hashes to 0.
        // Changing the id of an endpoint already stored in a hash set or map makes it unreachable
        // there.
        int result = getEndpointId() != null ? getEndpointId().hashCode() : 0;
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

        /**
         * Matches ignoring case, so "Busy" gives BUSY; null or unmatched text such as "idle" gives
         * UNKNOWN, because equalsIgnoreCase returns false for null.
         */
        public static Status getValue(String status) {
            Status statusVal;

            if ("up".equalsIgnoreCase(status))
                statusVal = UP;
            else if ("down".equalsIgnoreCase(status))
                statusVal = DOWN;
            else if ("busy".equalsIgnoreCase(status))
                statusVal = BUSY;
            else
                statusVal = UNKNOWN;

            return statusVal;
        }
    }

    public enum Type {
        IWS, CHAN, UNKNOWN;

        /**
         * "CHAN" or "chan" gives CHAN; null or any other text gives UNKNOWN.
         */
        public static Type getValue(String type) {
            Type typeVal;

            if ("iws".equalsIgnoreCase(type))
                typeVal = IWS;
            else if ("chan".equalsIgnoreCase(type))
                typeVal = CHAN;
            else
                typeVal = UNKNOWN;

            return typeVal;
        }
    }
}
