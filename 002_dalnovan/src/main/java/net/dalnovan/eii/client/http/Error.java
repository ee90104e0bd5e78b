package net.dalnovan.eii.client.http;

import net.dalnovan.eii.client.Utils;

import org.apache.commons.lang3.StringUtils;

/**
 * Message text, numeric code and optional exception. A code of -1 means no code, and toString then
 * leaves it out.
 */
public class Error {
    public static final String CODE_PREFIX = " Code = ";
    /**
     * Shared instance with code -1 and no exception.
     */
    public static final Error UNPUBLISHED = new Error("Unpublished session.");
    private final String mError;
    private final int mCode;
    private final Exception mException;

    /**
     * Error with just a String
     */
    public Error(String error) {
        this(error, -1);
    }

    /**
     * Error with a String and an Exception
     */
    public Error(String error, Exception e) {
        this(error, -1, e);
    }

    /**
     * Error with just an Exception
     */
    public Error(Exception e) {
        // Leaves the message null, so toString shows only the exception.
        this(null, e);
    }

    /**
     * Error with String and Code
     */
    public Error(String error, int code) {
        this(error, code, null);
    }

    private Error(String error, int code, Exception e) {
        mError = error;
        mCode = code;
        mException = e;
    }

    /**
     * Returns an empty string when mError has no JSON "message" property, whereas getText falls
     * back to the whole string.
     */
    public String getMessage() {
        String message = Utils.findJsonProperty("message", mError);
        return message == null ? StringUtils.EMPTY : message;
    }

    public String getError() {
        return mError;
    }

    /*
     * If String comes from JSON, just return the message, otherwise return the entire String.
     */
    public String getText() {
        String message = Utils.findJsonProperty("message", mError);
        return message == null ? mError : message;
    }

    public int getCode() {
        return mCode;
    }

    public Exception getException() {
        return mException;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("Error {");

        if (!StringUtils.isBlank(mError)) {
            sb.append(" \"").append(mError).append('"');
        }

        // 7 is the length of "Error {"; anything longer means a field was already appended.
        if (mCode != -1) {
            if (sb.length() > 7) {
                sb.append(',');
            }
            sb.append(CODE_PREFIX).append(mCode);
        }

        if (mException != null) {
            if (sb.length() > 7) {
                sb.append(',');
            }
            sb.append(' ').append(mException.getClass().getName())
                    .append(" = \"").append(mException.getMessage()).append('"');
        }
        // Output always ends with a newline, e.g. Error { "Not found", Code = 404 } followed by
        // '\n'.
        sb.append(" }\n");
        return sb.toString();
    }
}
