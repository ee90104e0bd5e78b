/*
 * Session error, a ServiceException subclass, that adds an int type code. Every constructor sets
 * the code, getType reads it back, and the value is stored without any check.
 */
package net.dalnovan.commons.session;

import net.dalnovan.commons.service.ServiceException;

public class SessionException extends ServiceException {
    private int mType;

    public SessionException(String message, int type) {
        super(message);
        mType = type;
    }

    public SessionException(String message, Throwable cause, int type) {
        super(message, cause);
        mType = type;
    }

    public SessionException(Throwable cause, int type) {
        super(cause);
        mType = type;
    }

    public int getType() {
        return mType;
    }
}
