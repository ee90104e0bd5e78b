/*
 * Keeps named levels in a map from level number to name, built by chained addLevel calls. The
 * class has no XML annotations, and equality and hashing depend only on the map's entries.
 */
package net.dalnovan.commons.xml.message;

import java.util.HashMap;

import net.dalnovan.commons.xml.MessageType;

public class Hierarchy implements Message
{
    private HashMap<Integer, String> mLevels;

    public Hierarchy()
    {
        mLevels = new HashMap<>();
    }

    /**
     * Re-adding an existing level number replaces its name and leaves the count unchanged.
     */
    public Hierarchy addLevel(int level, String levelName)
    {
        mLevels.put(level, levelName);
        return this;
    }

    /**
     * Returns null for a level number that was never added.
     */
    public String getLevel(int level)
    {
        return mLevels.get(level);
    }

    public int getLevelCount()
    {
        return mLevels.size();
    }

    /**
     * Looks up key size minus one, so it gives the deepest name only when levels are numbered from
     * 0 without gaps: levels 0, 1 and 2 give key 2. With levels 1 and 2 it reads key 1, and an
     * empty map looks up -1 and returns null.
     */
    public String getLeaf()
    {
        return mLevels.get(mLevels.size() - 1);
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        Hierarchy hierarchy = (Hierarchy) o;

        return mLevels != null ? mLevels.equals(hierarchy.mLevels)
                : hierarchy.mLevels == null;
    }

    @Override
    public int hashCode()
    {
        int result = mLevels != null ? mLevels.hashCode() : 0;
        return result;
    }

    @Override
    public String toString()
    {
        return "Hierarchy{" + "levels=" + mLevels + '}';
    }

    @Override
    public MessageType getMessageType()
    {
        return MessageType.Hierarchy;
    }


}
