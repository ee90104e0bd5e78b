package net.dalnovan.commons.session;

/**
 * A failed login response with a
 * business error code and message.
 */
public class LoginErrorResponse {

    /**
     * Both stay null until set. The setters return this for chaining.
     */
    private String mCode;
    private String mMessage;

    public String getCode() { return mCode; }

    public LoginErrorResponse setCode(String code) {
        mCode = code;
        return this;
    }

    public String getMessage() { return mMessage; }

    public LoginErrorResponse setMessage(String message) {
        mMessage = message;
        return this;
    }
}
