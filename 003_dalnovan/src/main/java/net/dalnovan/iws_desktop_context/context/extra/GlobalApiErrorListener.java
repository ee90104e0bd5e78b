/*
 * Receives API errors and logs each one at error level, putting the numeric type and the message
 * on one line and attaching the service exception so its stack trace is logged too.
 */
package net.dalnovan.iws_desktop_context.context.extra;

import net.dalnovan.commons.service.ApiErrorListener;
import net.dalnovan.commons.service.ServiceException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class GlobalApiErrorListener implements ApiErrorListener {

    private static final Log LOGGER = LogFactory.getLog(GlobalApiErrorListener.class);

    public GlobalApiErrorListener() {

    }

    @Override
    public void onError(int type, String message, ServiceException serviceException) {
        LOGGER.error("Error Type:" + type + "  Message:" + message, serviceException);
    }

}
