/*
 * Checked exception for service failures, built from a message, a cause or both, with numeric
 * error codes 1 to 19 declared as constants. None of the constructors takes or stores a code, and
 * no instance field holds one.
 */
package net.dalnovan.commons.service;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ServiceException extends Exception {

    public final static int INVALID_SESSION = 1;
    public final static int INVALID_INCIDENT_NAME = 2;
    public final static int INVALID_ENDPOINT_NAME = 3;
    public final static int UNABLE_TO_SEND_MESSAGE = 4;
    public final static int INCIDENT_NAME_EXISTS = 5;
    public final static int DATABASE_ISSUE = 6;
    public final static int INCIDENT_NOT_FOUND = 7;
    public final static int TIM_COMMUNICATION_ERROR = 8;
    public final static int INVALID_TALKGROUP = 9;
    public final static int INVALID_TALKGROUP_NAME = 10;
    public final static int UNAUTHORIZED = 11;
    public final static int ENCODING_ERR = 12;
    public final static int NOT_INCIDENT_MEMBER = 13;
    public final static int INVALID_CONDUIT = 14;
    public final static int INVALID_INCIDENT_TYPE = 15;
    public final static int INVALID_INCIDENT = 16;
    public final static int INVALID_INCIDENT_MEMBER = 17;
    public final static int INVALID_INVITATION = 18;
    public final static int INVALID_ARGUMENT = 19;

    public ServiceException(final String msg) {
        super(msg);
    }

    /**
     * Exception with a wrapper.
     *
     * @param msg   The error message.
     * @param cause The cause.
     */
    public ServiceException(final String msg, final Throwable cause) {
        super(msg, cause);
    }

    /**
     * As with Throwable, the message becomes cause.toString() when the cause is not null.
     */
    public ServiceException(final Throwable cause) {
        super(cause);
    }

    /**
     * Renders the full stack trace, including any chain of causes, as a string by printing through
     * a PrintWriter onto a StringWriter instead of standard error.
     */
    public String exceptionToString() {
        final StringWriter sw = new StringWriter();
        this.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

}
