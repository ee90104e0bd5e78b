/*
 * Pairs a call URI with the exception raised while setting up video for that call, so a failure
 * can be reported for that call.
 */
package net.dalnovan.client.pjsipwrapper.event;

public class CallVideoSetupErrorEvent implements EventSip {

    private final String mUri;
    private final Exception mException;

    public CallVideoSetupErrorEvent(String uri, Exception e) {
        mUri = uri;
        mException = e;
    }

    public String getUri() {
        return mUri;
    }

    public Exception getException() {
        return mException;
    }
}
