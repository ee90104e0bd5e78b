/*
 * A media configuration that switches to software echo cancellation at construction when the OS
 * name contains mac. Otherwise it keeps the library defaults.
 */
package net.dalnovan.client.pjsipwrapper.pjsip;

import org.pjsip.pjsua2.MediaConfig;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * PJ Media Configuration
 */
class PjsipMediaConfig extends MediaConfig {

    private static final Logger LOG = LoggerFactory.getLogger(PjsipMediaConfig.class);

    private static final long PJMEDIA_ECHO_USE_SW_ECHO = 0x40;


    public PjsipMediaConfig() {
        super();
        init();
    }

    @Override
    synchronized public void delete() {

        LOG.debug("delete");

        super.delete();
    }

    void init() {
        // The os.name value is lower-cased first, so a name like Mac OS X becomes mac os x and
        // matches.
        String os = System.getProperty("os.name").toLowerCase();
        if(os != null && os.contains("mac")) {
            LOG.debug("Using software echo cancellation on Mac to disable ducking in a round-about way.");
            setEcOptions(PJMEDIA_ECHO_USE_SW_ECHO);
        }
    }
}
