/*
 * Exception for password reset failures that carries an int category, read back through getType.
 */
package net.dalnovan.commons.session;

import net.dalnovan.commons.service.ServiceException;

public class PasswordResetException extends ServiceException {
    /**
     * The type is not checked against these constants; LoginImpl reports every login failure
     * during a reset as INVALID_URL.
     */
    public static final int GENERAL_ERROR = 0;
    public static final int INVALID_URL = 1;
    public static final int INVALID_USER = 2;
    public static final int SERVER_NOT_CONFIGURED = 3;
    public static final int PARSE_ERROR = 4;
    public static final int EMAIL_INVALID = 5;
    private int mType;

    public PasswordResetException(int type, String message) {
        super(message);
        mType = type;
    }

    public PasswordResetException(int type, String message, Exception e) {
        super(message, e);
        mType = type;
    }

    public int getType() {
        return mType;
    }
}
