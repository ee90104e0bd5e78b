/*
 * Reports whether SIP stack initialization succeeded. An error message and exception are available
 * only from the failure constructor.
 */
package net.dalnovan.client.pjsipwrapper.event;

public class SipInitializedEvent implements EventSip {

    private boolean mSuccess;
    private String mMessage;
    private Exception mException;

    public SipInitializedEvent(boolean success) {
        mSuccess = success;
    }

    /**
     * Always records failure. The boolean constructor leaves message and exception null.
     */
    public SipInitializedEvent(String errorMsg, Exception ex) {
        mSuccess = false;
        mMessage = errorMsg;
        mException = ex;
    }

    public boolean isInitialized() {
        return mSuccess;
    }

    public String getMessage() {
        return mMessage;
    }

    public Exception getException() {
        return mException;
    }
}
