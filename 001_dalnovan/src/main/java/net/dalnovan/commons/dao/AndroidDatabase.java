/*
 * Hands out one shared Database built by BaseFactory.createClass from a fixed implementation class
 * name; the holder class creates it on the first getInstance call.
 */
package net.dalnovan.commons.dao;

import net.dalnovan.commons.BaseFactory;

public class AndroidDatabase extends BaseFactory {
    private static final String ANDROID_IMPL = "net.dalnovan.android.edge.backend.dao.AndroidDatabaseImpl";

    private static class SingletonHolder {
        private static final Database INSTANCE = (Database) createClass(ANDROID_IMPL);
    }
    public static Database getInstance(String user) {
        return SingletonHolder.INSTANCE;
    }
}
