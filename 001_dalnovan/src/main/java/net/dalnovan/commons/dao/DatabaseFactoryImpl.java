/*
 * Caches one Database per process, chosen by runtime type, and rebuilds and initializes it when
 * none exists or its connection is closed. The no-argument getDatabase only returns that cache, so
 * the typed overload must have run first.
 */
package net.dalnovan.commons.dao;

import net.dalnovan.commons.RuntimeType;
import net.dalnovan.commons.session.ServiceRuntimeException;

public final class DatabaseFactoryImpl {
    private static Database mDatabase;

    private DatabaseFactoryImpl() {}

    public static Database getDatabase(RuntimeType type, String user) throws DaoException {
        if(mDatabase == null || mDatabase.isConnectionClosed()) {
            switch(type) {
                case ANDROID:
                    mDatabase = AndroidDatabase.getInstance(user);
                    break;
                case EVENT_ONLY:
                    mDatabase = EventOnlyDatabase.getInstance(user);
                    break;
                // Any runtime type other than ANDROID or EVENT_ONLY gets the Java implementation,
                // which is given a fresh connection for the user.
                default:
                    mDatabase = JavaDatabase.getInstance(user);
                    break;
            }
            mDatabase.init();
        }
        return mDatabase;
    }

    public static Database getDatabase() {
        if(mDatabase != null) {
            return mDatabase;
        }
        throw new ServiceRuntimeException("Missing Database Impl: Ensure that DatabaseFactoryImpl " +
                "getDatabase(RuntimeType type) check ApiErrorListener. You should never reach this");
    }
}
