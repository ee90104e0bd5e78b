/*
 * Forwards each pjsua2 log entry to a LogListener, and drops entries when the listener is null.
 */
package net.dalnovan.client.pjsipwrapper.pjsip;

import net.dalnovan.client.pjsipwrapper.config.LogListener;

import org.pjsip.pjsua2.LogEntry;
import org.pjsip.pjsua2.LogWriter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class PjsipLogWriter extends LogWriter {

    private static final Logger LOG = LoggerFactory.getLogger(PjsipLogWriter.class);

    private final LogListener mLogListener;

    public PjsipLogWriter(LogListener logListener) {
        super();
        mLogListener = logListener;
    }

    /**
     * Overrides the LogWriter callback. The entry is passed on as is, with no filtering or
     * formatting.
     */
    public void write(LogEntry entry) {

        if(mLogListener == null)
            return;

        mLogListener.write(entry);
    }

    @Override
    synchronized public void delete() {

        LOG.debug("delete");

        super.delete();
    }
}
