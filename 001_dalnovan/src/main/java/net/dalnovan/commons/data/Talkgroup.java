/*
 * Mutable talkgroup record with chained setters; its identity is the name alone.
 */
package net.dalnovan.commons.data;

public class Talkgroup {

    private String mName;
    /**
     * Raw text; isActive reads it with parseBoolean, so only "true" in any case counts as active
     * and null counts as inactive.
     */
    private String mActive;
    /**
     * Defaults to UNKNOWN rather than null.
     */
    private Incident.Type mType = Incident.Type.UNKNOWN;
    private String mCreator;

    public String getName() {
        return mName;
    }

    public Talkgroup setName(String name) {
        this.mName = name;
        return this;
    }

    public boolean isActive() {
        return Boolean.parseBoolean(mActive);
    }

    public String getActive() {
        return mActive;
    }

    public Talkgroup setActive(String active) {
        this.mActive = active;
        return this;
    }

    public Incident.Type getType() {
        return mType;
    }

    public Talkgroup setType(Incident.Type type) {
        this.mType = type;
        return this;
    }

    public String getCreator() {
        return mCreator;
    }

    public Talkgroup setCreator(String creator) {
        this.mCreator = creator;
        return this;
    }

    /**
     * Only the name is compared, so talkgroups with the same name but a different active flag,
     * type or creator are equal, and two with null names are equal too. hashCode uses the same
     * name, so the two stay consistent.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Talkgroup talkgroup = (Talkgroup) o;

        return mName != null ? mName.equals(talkgroup.mName) : talkgroup.mName == null;
    }

    @Override
    public int hashCode() {
        return mName != null ? mName.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "Talkgroup{" +
                "mName='" + mName + '\'' +
                ", mActive='" + mActive + '\'' +
                ", mType='" + mType + '\'' +
                ", mCreator='" + mCreator + '\'' +
                '}';
    }
}
