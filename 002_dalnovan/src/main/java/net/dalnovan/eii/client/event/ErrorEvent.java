/*
 * Base for result events that carry an optional Error. hasError reports whether a non-null one was
 * supplied.
 */
package net.dalnovan.eii.client.event;

import net.dalnovan.eii.client.http.Error;

public class ErrorEvent {
    private final Error mError;

    protected ErrorEvent(Error error) {
        mError = error;
    }

    public Error getError() {
        return mError;
    }

    public boolean hasError() {
        return mError != null;
    }

}
