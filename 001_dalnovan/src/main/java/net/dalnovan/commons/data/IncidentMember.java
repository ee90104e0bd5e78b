/*
 * Holds one member of an incident as a mutable record whose setters return the same object so
 * calls can be chained. Most attributes are kept as raw strings. The secured, controllable and
 * do-not-disturb flags are parsed to booleans only when read, and the location is checked through
 * LocationValidator. Status text becomes the nested enum through getValue, which falls back to
 * UNKNOWN. Equality and hashing cover all eighteen fields, so any difference, even in text case,
 * makes two members unequal.
 */
package net.dalnovan.commons.data;

import java.util.List;

public class IncidentMember {

    /**
     * Membership state of the member; UNKNOWN is both the field default and the fallback for
     * unrecognised text.
     */
    public enum Status {
        INVITED, ACCEPTED, REJECTED, UNKNOWN;

        /**
         * Matches the text ignoring case, so "Accepted" and "ACCEPTED" both give ACCEPTED. Null or
         * any other text, such as "pending", ends in the else branch and yields UNKNOWN, so the
         * result is never null.
         */
        public static Status getValue(String status) {
            Status statusVal;
            if ("invited".equalsIgnoreCase(status)) {
                statusVal = INVITED;
            }else if ("accepted".equalsIgnoreCase(status)) {
                statusVal = ACCEPTED;
            }else if ("rejected".equalsIgnoreCase(status)) {
                statusVal = REJECTED;
            } else {
                statusVal = UNKNOWN;
            }
            return statusVal;
        }
    }

    private String mIncidentNetId;
    private String mEndpointId;
    /**
     * Starts as UNKNOWN rather than null, so getType and equals see a value before setType is
     * called; setType(null) can still clear it.
     */
    private Endpoint.Type mType = Endpoint.Type.UNKNOWN;
    private String mAgency;
    private String mName;
    private String mIconIndex;
    /**
     * Holds the raw text given to setSecured(String), or "true"/"false" from setSecured(boolean);
     * isSecured parses it on each call.
     */
    private String mSecured;
    private String mControllable;
    private String mCapability;
    private String mCallsign;
    /**
     * Holds the caller's list reference as given, and getDevCntrl hands back that same list.
     * Changes made through either side show in this member and in its equals and hashCode.
     */
    private List<DevControl> mDevCntrl;
    /**
     * Defaults to UNKNOWN, the same value Status.getValue returns for unrecognised text.
     */
    private Status mStatus = Status.UNKNOWN;
    private String mUsesConduit;
    private ChannelSelection mChannel;
    private String mLocation;
    private String mInvitingEndpoint;
    private String mDestination;
    /**
     * Raw text; isDoNotDisturb reads it as a boolean each time.
     */
    private String mDoNotDisturb;

    public String getDestination() {
        return mDestination;
    }

    public IncidentMember setDestination(String destination) {
        this.mDestination = destination;
        return this;
    }

    public String getInvitingEndpoint() {
        return mInvitingEndpoint;
    }

    public IncidentMember setInvitingEndpoint(String invitingEndpoint) {
        this.mInvitingEndpoint = invitingEndpoint;
        return this;
    }

    public String getDoNotDisturb() {
        return mDoNotDisturb;
    }

    /**
     * Boolean.valueOf is unboxed here; only "true" in any case gives true, and null or any other
     * text gives false.
     */
    public boolean isDoNotDisturb() {
        return Boolean.valueOf(this.mDoNotDisturb);
    }

    public IncidentMember setDoNotDisturb(String doNotDisturb) {
        this.mDoNotDisturb = doNotDisturb;
        return this;
    }

    public String getIncidentNetId() {
        return mIncidentNetId;
    }

    public IncidentMember setIncidentNetId(String incidentNetId) {
        this.mIncidentNetId = incidentNetId;
        return this;
    }

    public String getEndpointId() {
        return mEndpointId;
    }

    public IncidentMember setEndpointId(String endpointId) {
        this.mEndpointId = endpointId;
        return this;
    }

    public Endpoint.Type getType() {
        return mType;
    }

    public IncidentMember setType(Endpoint.Type type) {
        this.mType = type;
        return this;
    }

    public String getAgency() {
        return mAgency;
    }

    public IncidentMember setAgency(String agency) {
        this.mAgency = agency;
        return this;
    }

    public String getName() {
        return mName;
    }

    public IncidentMember setName(String name) {
        this.mName = name;
        return this;
    }

    public String getIconIndex() {
        return mIconIndex;
    }

    public IncidentMember setIconIndex(String iconIndex) {
        this.mIconIndex = iconIndex;
        return this;
    }

    /**
     * parseBoolean returns true only for "true" ignoring case, so "yes", "1" or null all read as
     * false.
     */
    public boolean isSecured() {
        return Boolean.parseBoolean(this.mSecured);
    }

    public String getSecured() {
        return mSecured;
    }

    public IncidentMember setSecured(String secured) {
        this.mSecured = secured;
        return this;
    }

    /**
     * Stores "true" or "false", so getSecured afterwards returns that text.
     */
    public IncidentMember setSecured(boolean secured) {
        this.mSecured = Boolean.toString(secured);
        return this;
    }

    public String getControllable() {
        return mControllable;
    }

    public boolean isControllable() {
        return Boolean.parseBoolean(this.mControllable);
    }

    public IncidentMember setControllable(String controllable) {
        this.mControllable = controllable;
        return this;
    }

    /**
     * Stores the boolean as "true" or "false" text, the same form that isControllable reads back
     * with parseBoolean.
     */
    public IncidentMember setControllable(boolean controllable) {
        this.mControllable = Boolean.toString(controllable);
        return this;
    }

    public String getCapability() {
        return mCapability;
    }

    public IncidentMember setCapability(String capability) {
        this.mCapability = capability;
        return this;
    }

    public String getCallsign() {
        return mCallsign;
    }

    public IncidentMember setCallsign(String callsign) {
        this.mCallsign = callsign;
        return this;
    }

    public List<DevControl> getDevCntrl() {
        return mDevCntrl;
    }

    public IncidentMember setDevCntrl(List<DevControl> devCntrl) {
        this.mDevCntrl = devCntrl;
        return this;
    }

    public Status getStatus() {
        return mStatus;
    }

    public IncidentMember setStatus(Status status) {
        this.mStatus = status;
        return this;
    }

    public String getUsesConduit() {
        return mUsesConduit;
    }

    public IncidentMember setUsesConduit(String usesConduit) {
        this.mUsesConduit = usesConduit;
        return this;
    }

    public ChannelSelection getChannel() {
        return mChannel;
    }

    public IncidentMember setChannel(ChannelSelection channel) {
        this.mChannel = channel;
        return this;
    }

    public String getLocation() {
        return mLocation;
    }

    public IncidentMember setLocation(String location) {
        this.mLocation = location;
        return this;
    }

    /**
     * Delegates to LocationValidator, which needs at least two non-empty comma-separated parts and
     * rejects "0,0"; a null location is invalid.
     */
    public boolean isLocationValid() {
        return LocationValidator.isLocationValid(this.mLocation);
    }

    /**
     * Prints every field, with the enums by name and the list through its own toString.
     */
    @Override
    public String toString() {
        return "IncidentMember{" +
                "incidentNetId='" + mIncidentNetId + '\'' +
                ", endpointId='" + mEndpointId + '\'' +
                ", type='" + mType + '\'' +
                ", agency='" + mAgency + '\'' +
                ", name='" + mName + '\'' +
                ", iconIndex='" + mIconIndex + '\'' +
                ", secured='" + mSecured + '\'' +
                ", controllable='" + mControllable + '\'' +
                ", capability='" + mCapability + '\'' +
                ", callsign='" + mCallsign + '\'' +
                ", devCntrl='" + mDevCntrl + '\'' +
                ", status='" + mStatus + '\'' +
                ", usesConduit='" + mUsesConduit + '\'' +
                ", channel='" + mChannel + '\'' +
                ", location='" + mLocation + '\'' +
                ", invitingEndpoint='" + mInvitingEndpoint + '\'' +
                ", destination='" + mDestination + '\'' +
                ", doNotDisturb'" + mDoNotDisturb + '\'' +
                '}';
    }

    /**
     * Compares all eighteen fields null-safely through the getters. The getClass check rather than
     * instanceof means a subclass instance never equals an IncidentMember. Flags are compared as
     * stored text, so "TRUE" and "true" differ here even though isSecured gives true for both.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        IncidentMember that = (IncidentMember) o;

        if (getIncidentNetId() != null ? !getIncidentNetId().equals(that.getIncidentNetId()) : that.getIncidentNetId() != null)
            return false;
        if (getEndpointId() != null ? !getEndpointId().equals(that.getEndpointId()) : that.getEndpointId() != null)
            return false;
        if (getType() != null ? !getType().equals(that.getType()) : that.getType() != null)
            return false;
        if (getAgency() != null ? !getAgency().equals(that.getAgency()) : that.getAgency() != null)
            return false;
        if (getName() != null ? !getName().equals(that.getName()) : that.getName() != null)
            return false;
        if (getIconIndex() != null ? !getIconIndex().equals(that.getIconIndex()) : that.getIconIndex() != null)
            return false;
        if (getSecured() != null ? !getSecured().equals(that.getSecured()) : that.getSecured() != null)
            return false;
        if (getControllable() != null ? !getControllable().equals(that.getControllable()) : that.getControllable() != null)
            return false;
        if (getCapability() != null ? !getCapability().equals(that.getCapability()) : that.getCapability() != null)
            return false;
        if (getCallsign() != null ? !getCallsign().equals(that.getCallsign()) : that.getCallsign() != null)
            return false;
        if (getDevCntrl() != null ? !getDevCntrl().equals(that.getDevCntrl()) : that.getDevCntrl() != null)
            return false;
        if (getStatus() != null ? !getStatus().equals(that.getStatus()) : that.getStatus() != null)
            return false;
        if (getUsesConduit() != null ? !getUsesConduit().equals(that.getUsesConduit()) : that.getUsesConduit() != null)
            return false;
        if (getChannel() != null ? !getChannel().equals(that.getChannel()) : that.getChannel() != null)
            return false;
        if (getInvitingEndpoint() != null ? !getInvitingEndpoint().equals(that.getInvitingEndpoint())
                : that.getInvitingEndpoint() != null)
            return false;
        if (getDestination() != null ? !getDestination().equals(that.getDestination()) : that.getDestination() != null)
            return false;
        if (getDoNotDisturb() != null ? !getDoNotDisturb().equals(that.getDoNotDisturb())
                : that.getDoNotDisturb() != null)
            return false;

        // Location is compared last, and its result is the return value.
        return getLocation() != null ? getLocation().equals(that.getLocation()) : that.getLocation() == null;
    }

    /**
     * Folds the same eighteen fields as equals, in a different order, multiplying by 31 at each
     * step; a null field adds 0. Example with two fields: "a" (hash 97) then null gives 31*97+0 =
     * 3007. The enum fields use identity hash codes, so results differ between runs. Every field
     * is mutable, so changing one after storing the member in a hash set makes later lookups miss
     * it.
     */
    @Override
    public int hashCode() {
        int result = getIncidentNetId() != null ? getIncidentNetId().hashCode() : 0;
        result = 31 * result + (getEndpointId() != null ? getEndpointId().hashCode() : 0);
        result = 31 * result + (getType() != null ? getType().hashCode() : 0);
        result = 31 * result + (getAgency() != null ? getAgency().hashCode() : 0);
        result = 31 * result + (getName() != null ? getName().hashCode() : 0);
        result = 31 * result + (getIconIndex() != null ? getIconIndex().hashCode() : 0);
        result = 31 * result + (getSecured() != null ? getSecured().hashCode() : 0);
        result = 31 * result + (getControllable() != null ? getControllable().hashCode() : 0);
        result = 31 * result + (getCapability() != null ? getCapability().hashCode() : 0);
        result = 31 * result + (getCallsign() != null ? getCallsign().hashCode() : 0);
        result = 31 * result + (getDevCntrl() != null ? getDevCntrl().hashCode() : 0);
        result = 31 * result + (getStatus() != null ? getStatus().hashCode() : 0);
        result = 31 * result + (getUsesConduit() != null ? getUsesConduit().hashCode() : 0);
        result = 31 * result + (getChannel() != null ? getChannel().hashCode() : 0);
        result = 31 * result + (getLocation() != null ? getLocation().hashCode() : 0);
        result = 31 * result + (getDoNotDisturb() != null ? getDoNotDisturb().hashCode() : 0);
        result = 31 * result + (getInvitingEndpoint() != null ? getInvitingEndpoint().hashCode() : 0);
        result = 31 * result + (getDestination() != null ? getDestination().hashCode() : 0);
        return result;
    }
}
