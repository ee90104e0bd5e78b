/*
 * A mutable message naming a talkgroup, with type G_TALKGROUP_ONL. The name is set after
 * construction through a chained setter, and equality and hash code depend on the name alone.
 */
package net.dalnovan.commons.xml.message.client;

import net.dalnovan.commons.xml.MessageType;
import net.dalnovan.commons.xml.message.Message;

/**
 * Broadcast to the session listeners when a talkgroup of this user has come online; carries the
 * talkgroup name.
 */
public class TalkgroupOnline implements Message {
    private String mName;

    public String getName() {
        return mName;
    }

    /**
     * Returns this so creating and naming fit in one expression, e.g. new
     * TalkgroupOnline().setName(name).
     */
    public TalkgroupOnline setName(String name) {
        mName = name;
        return this;
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.G_TALKGROUP_ONL;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TalkgroupOnline that = (TalkgroupOnline) o;

        // Two instances with null names are equal; a null name and a set name are not.
        return mName != null ? mName.equals(that.mName) : that.mName == null;
    }

    @Override
    public int hashCode() {
        return mName != null ? mName.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "TalkgroupOnline{" +
                "Name='" + mName + '\'' +
                '}';
    }
}
