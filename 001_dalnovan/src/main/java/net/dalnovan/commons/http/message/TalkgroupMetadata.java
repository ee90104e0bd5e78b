/*
 * Value object with chainable setters describing a talkgroup's name, active flag, incident type
 * and creator; equality rests on name and creator only.
 */
package net.dalnovan.commons.http.message;

import net.dalnovan.commons.data.Incident;

public class TalkgroupMetadata {
    private String mName;
    /**
     * Kept as the raw string given to setActive; isActive interprets it on each call.
     */
    private String mActive;
    private Incident.Type mType;
    private String mCreator;


    public boolean isActive() {
        // True only for "true" in any letter case, so "TRUE" gives true while "yes", "1" or null
        // give false.
        return Boolean.parseBoolean(mActive);
    }

    public String getActive() {
        return mActive;
    }
    public TalkgroupMetadata setActive(String active) {
        this.mActive = active;
        return this;
    }

    public Incident.Type getType() {
        return mType;
    }

    public TalkgroupMetadata setType(Incident.Type type) {
        this.mType = type;
        return this;
    }

    public String getCreator() {
        return mCreator;
    }

    public TalkgroupMetadata setCreator(String creator) {
        this.mCreator = creator;
        return this;
    }

    public String getName() {
        return mName;
    }

    public TalkgroupMetadata setName(String name) {
        this.mName = name;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TalkgroupMetadata metadata = (TalkgroupMetadata) o;

        // Active state and type are ignored, so two talkgroups with the same name and creator are
        // equal even if one is inactive.
        if (mName != null ? !mName.equals(metadata.mName) : metadata.mName != null) return false;
        return mCreator != null ? mCreator.equals(metadata.mCreator) : metadata.mCreator == null;
    }

    @Override
    public int hashCode() {
        int result = mName != null ? mName.hashCode() : 0;
        // Combines the hashes as 31 times the name hash plus the creator hash, with 0 for a null
        // field, matching the two fields equals uses.
        result = 31 * result + (mCreator != null ? mCreator.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("TalkgroupMetadata{");
        sb.append("mName='").append(mName).append('\'');
        sb.append(", mActive=").append(mActive);
        sb.append(", mType='").append(mType).append('\'');
        sb.append(", mCreator='").append(mCreator).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
