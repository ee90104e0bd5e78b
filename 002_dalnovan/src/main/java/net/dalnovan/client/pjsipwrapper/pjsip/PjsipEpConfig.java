/*
 * Builds the pjsua2 endpoint configuration: user agent name, a limit of 64 calls, optional STUN
 * servers, a media config, and optional logging routed to a LogListener. STUN is set only when a
 * STUN/TURN config is present, enables ICE and has a valid server URI. Logging is configured only
 * for a positive log level. The media config, log writer and log config are kept as fields so
 * delete can release them before the base endpoint config.
 */
package net.dalnovan.client.pjsipwrapper.pjsip;

import net.dalnovan.client.pjsipwrapper.config.LoggerConfig;
import net.dalnovan.client.pjsipwrapper.config.StunTurnConfig;

import org.pjsip.pjsua2.EpConfig;
import org.pjsip.pjsua2.LogConfig;
import org.pjsip.pjsua2.StringVector;
import org.pjsip.pjsua2.UaConfig;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class PjsipEpConfig extends EpConfig {

    private static final Logger LOG = LoggerFactory.getLogger(PjsipEpConfig.class);
    private static final int MAXIMUM_CALLS = 64;

    private final StunTurnConfig mStunTurnConfig;
    private final LoggerConfig mLoggerConfig;
    private PjsipMediaConfig mPjsipMediaConfig;
    private PjsipLogWriter mLogWriter;
    private LogConfig mLogCfg;

    PjsipEpConfig(String userAgentName, StunTurnConfig stunTurnConfig, LoggerConfig loggerConfig) {
        super();
        mStunTurnConfig = stunTurnConfig;
        mLoggerConfig = loggerConfig;
        UaConfig ua_cfg = getUaConfig();
        ua_cfg.setUserAgent(userAgentName);
        ua_cfg.setMaxCalls(MAXIMUM_CALLS);

        // A null stunTurnConfig is allowed here and skips STUN. When STUN is set, IPv6 is tried
        // and STUN failures are set to be ignored.
        if(mStunTurnConfig != null && mStunTurnConfig.isIceEnabled() && mStunTurnConfig.isServerUriValid()) {
            StringVector stun_servers = new StringVector();
            stun_servers.add(mStunTurnConfig.getServerAddress());
            ua_cfg.setStunServer(stun_servers);

            ua_cfg.setStunTryIpv6(true);
            ua_cfg.setStunIgnoreFailure(true);
        }

        setMedConfig(new PjsipMediaConfig());
        mPjsipMediaConfig = new PjsipMediaConfig();
        // This instance is the one held in mPjsipMediaConfig and released by delete.
        setMedConfig(mPjsipMediaConfig);

        initLogConfig();
    }

    private void initLogConfig() {

        // A level of zero or below leaves the base log config untouched, with mLogCfg and
        // mLogWriter left null. mLoggerConfig is dereferenced here, so it must be non-null.
        if(mLoggerConfig.getLogLevel() > 0) {
            mLogCfg = new LogConfig();

            String logFilePath = mLoggerConfig.getLogFilePath();

            if(logFilePath != null) {
                mLogCfg.setFilename(logFilePath);
            }

            long level = mLoggerConfig.getLogLevel();
            // For example, a configured level of 9 becomes 6, while a level of 4 passes through
            // unchanged.
            if(level> 6) {
                // cap the pjsip log level at 6
                level = 6;
            }

            LOG.debug("Setting pjsip log level to: " + level);

            mLogCfg.setLevel(level);

            // The writer forwards each entry to the listener from the logger config. A null
            // listener means entries are dropped.
            mLogWriter = new PjsipLogWriter(mLoggerConfig.getLogListener());
            mLogCfg.setWriter(mLogWriter);

            setLogConfig(mLogCfg);
        }
    }

    private StringVector getDnsNamesVector() {

        StringVector dns_srv = new StringVector();

        dns_srv.add("8.8.8.8");
        dns_srv.add("8.8.4.4");
        dns_srv.add("2001:4860:4860::8888");
        dns_srv.add("2001:4860:4860::8844");

        return dns_srv;
    }

    @Override
    synchronized public void delete() {

        LOG.debug("delete");

        // Each member is nulled after deletion, so a second delete skips it.
        if(mPjsipMediaConfig != null) {
            mPjsipMediaConfig.delete();
            mPjsipMediaConfig = null;
        }

        if(mLogWriter != null) {
            mLogWriter.delete();
            mLogWriter = null;
        }

        if(mLogCfg != null) {
            mLogCfg.delete();
            mLogCfg = null;
        }

        super.delete();
    }
}
