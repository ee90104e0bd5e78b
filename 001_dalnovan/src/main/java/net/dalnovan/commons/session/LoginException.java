package net.dalnovan.commons.session;

import net.dalnovan.commons.service.ServiceException;

/**
 * This means an exception happened with the login, theoretically.
 */
public class LoginException extends ServiceException {

    /**
     * Thrown when the url provided is bad.
     */
    public static final int INVALID_URL = 1;

    /**
     * Cookie manager has an invalid state, not initialized.
     */
    public static final int COOKIE_MANAGER_INVALID = 8;

    /**
     * General error.
     */
    public static final int GENERAL_ERROR = 0;

    /**
     * Used to indicate that the realm not been set.
     */
    public static final int REALM_MISSING = 3;

    /**
     * Used to indicate there wasn't a response to parse.
     */
    public static final int RESPONSE_MISSING = 7;

    /**
     * User wasn't authorized (Invalid User Name, Password and/or Realm).
     */
    public static final int UNAUTHORIZED = 4;

    /**
     * Thrown when the user name is taken and needs to be reset.
     */
    public static final int USER_NAME_IN_USE = 5;

    /**
     * Used to indicate we couldn't read the input stream
     */
    public static final int UNREADABLE_RESPONSE = 6;

    /**
     * Credentials "user name" "realm" or "password" invalid (null).
     */
    public static final int CREDENTIALS_INVALID = 9;

    /**
     * Modes are null.
     */
    public static final int MODES_INVALID = 10;

    /**
     * Something went wrong and the login process failed.
     */
    public static final int LOGIN_PROCESS_FAILURE = 11;

    /**
     * Reached limit to successfully connect to the server
     */
    public static final int SERVER_FATAL_ERROR = 12;

    /**
     * Unknown exception, maybe unknown host, or unknown host exception
     */
    public static final int UNKNOWN_HOST_ERROR = 13;

    /**
     * Type variable indicating what type this exception is.
     */
    private int mType;

    /**
     * The error if one.
     */
    private LoginErrorResponse mServerError = null;

    /**
     * The default constructor for login exception.
     *
     * @param message The message.
     */
    public LoginException(int type, String message, LoginErrorResponse serverError) {
        // The type is kept apart from the message. Callers branch on getType, not on the text.
        super(message);

        mType = type;
        mServerError = serverError;
    }

    /**
     * An addition adding a caused by exception.
     *
     * @param message The message.
     * @param cause The causing exception.
     */
    public LoginException(int type, String message, LoginErrorResponse serverError, Throwable cause) {
        // Keeps the cause as well as the server's error response.
        super(message, cause);

        mType = type;
        mServerError = serverError;
    }

    /**
     * The default constructor for login exception.
     *
     * @param message The message.
     */
    public LoginException(int type, String message) {
        super(message);

        // No server error here, so getServerError returns null.
        mType = type;
    }

    /**
     * An addition adding a caused by exception.
     *
     * @param message The message.
     * @param cause The causing exception.
     */
    public LoginException(int type, String message, Throwable cause) {
        super(message, cause);

        // No server error here either; getServerError returns null.
        mType = type;
    }

    /**
     * The type.
     *
     * @return The type of exception.
     */
    public int getType() {
        // One of the constants above, e.g. UNAUTHORIZED is 4. Values are not in declaration order,
        // and none is declared for 2.
        return mType;
    }

    /**
     * Gets the error if one.
     *
     * @return The error or null.
     */
    public LoginErrorResponse getServerError() {
        // Null unless one of the first two constructors was given a response.
        return mServerError;
    }

}
