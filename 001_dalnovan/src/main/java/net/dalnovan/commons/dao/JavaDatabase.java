/*
 * Hands out one shared Database built from a fixed implementation class name. Each getInstance
 * call gives it a new HsqldbConnection for the given user.
 */
package net.dalnovan.commons.dao;

import net.dalnovan.commons.BaseFactory;
import net.dalnovan.commons.dao.impl.HsqldbConnection;

public class JavaDatabase extends BaseFactory {
    private static final String JAVA_IMPL = "net.dalnovan.commons.dao.impl.JavaDatabaseImpl";

    private static class SingletonHolder {
        private static final Database INSTANCE = (Database) createClass(JAVA_IMPL);
    }
    public static Database getInstance(String user) throws DaoException {
        try {
            SingletonHolder.INSTANCE.setDatabaseConnection(new HsqldbConnection(user));
            return SingletonHolder.INSTANCE;
        } catch(Exception er) {
            throw new DaoException(er);
        }
    }
}
