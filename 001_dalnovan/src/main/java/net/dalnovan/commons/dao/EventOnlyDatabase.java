/*
 * Hands out one shared Database created by BaseFactory.createClass from a fixed implementation
 * class name, the first time getInstance is called.
 */
package net.dalnovan.commons.dao;

import net.dalnovan.commons.BaseFactory;

public class EventOnlyDatabase extends BaseFactory {
    private static final String EVENT_IMPL = "net.dalnovan.commons.dao.impl.EventOnlyDatabaseImpl";

    private static class SingletonHolder {
        private static final Database INSTANCE = (Database) createClass(EVENT_IMPL);
    }
    public static Database getInstance(String user) {
        return SingletonHolder.INSTANCE;
    }
}
