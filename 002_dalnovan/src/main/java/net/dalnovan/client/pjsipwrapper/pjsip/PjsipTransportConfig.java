/*
 * Builds a transport config bound to an optional local address and a given port, and always
 * attaches a TLS config. The CA list, certificate and private key paths come from the key config
 * when one is given. Otherwise the TLS config keeps its defaults. URL_SCHEMA and DEFAULT_SIP_PORT
 * are package-level constants for secure SIP URIs.
 */
package net.dalnovan.client.pjsipwrapper.pjsip;

import net.dalnovan.client.pjsipwrapper.config.TlsKeyConfig;

import org.pjsip.pjsua2.TlsConfig;
import org.pjsip.pjsua2.TransportConfig;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * PJSIP Transport configuration class
 */
class PjsipTransportConfig extends TransportConfig {

    static final String URL_SCHEMA = "sips:";
    static final int DEFAULT_SIP_PORT = 5061;

    private static final Logger LOG = LoggerFactory.getLogger(PjsipTransportConfig.class);

    // transport type
    public enum Type {
        UDP,
        TCP,
        TLS
    }

    PjsipTransportConfig(String localIpAddress, int port, TlsKeyConfig tlsKeyConfig) {
        super();

        // A null address leaves the bound address unset.
        if(localIpAddress != null) {
            setBoundAddress(localIpAddress);
        }

        setPort(port);

        initTLS(tlsKeyConfig);
    }

    private void initUDP() {
    }


    private void initTCP() {
    }

    private void initTLS(TlsKeyConfig tlsKeyConfig) {

        LOG.debug("initTLS");

        TlsConfig tlsConfig = new TlsConfig();

        if(tlsKeyConfig != null) {
            LOG.debug("set cert");
            tlsConfig.setCaListFile(tlsKeyConfig.getCaListFilePath());
            tlsConfig.setCertFile(tlsKeyConfig.getCertFilePath());
            tlsConfig.setPrivKeyFile(tlsKeyConfig.getPrivKeyFilePath());
        }
        // The TLS config is attached even when no key config was given.
        setTlsConfig(tlsConfig);
    }

    @Override
    synchronized public void delete() {

        LOG.debug("delete");

        super.delete();
    }
}
