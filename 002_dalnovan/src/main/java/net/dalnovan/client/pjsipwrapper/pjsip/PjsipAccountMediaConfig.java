/*
 * Configures account media to require SRTP with TLS signaling and RTCP multiplexed onto the RTP
 * port. None of this applies until init is called; the constructor sets nothing.
 */
package net.dalnovan.client.pjsipwrapper.pjsip;

import org.pjsip.pjsua2.AccountMediaConfig;
import org.pjsip.pjsua2.SrtpCrypto;
import org.pjsip.pjsua2.SrtpCryptoVector;
import org.pjsip.pjsua2.SrtpOpt;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class PjsipAccountMediaConfig extends AccountMediaConfig {

    private static final Logger LOG = LoggerFactory.getLogger(PjsipAccountMediaConfig.class);

    void init() {
        // PJMEDIA_SRTP_MANDATORY
        setSrtpUse(2);
        LOG.debug("setSrtpUse is PJMEDIA_SRTP_MANDATORY");

        //If set to 1, signaling transport must be TLS.
        setSrtpSecureSignaling(1);
        LOG.debug("setSrtpSecureSignaling is 1, SRTP requires TLS");

        setRtcpMuxEnabled(true);
        LOG.debug("setRtcpMuxEnabled is true");
    }

    private void setOneCrypto(String crypto_name) {

        SrtpOpt srtpOpt = new SrtpOpt();

        SrtpCryptoVector srtpCryptoVector = new SrtpCryptoVector();

        SrtpCrypto srtp_crypto = new SrtpCrypto();
        srtp_crypto.setName(crypto_name);
        srtpCryptoVector.add(srtp_crypto);

        srtpOpt.setCryptos(srtpCryptoVector);
        setSrtpOpt(srtpOpt);
    }

    @Override
    synchronized public void delete() {

        LOG.debug("delete");

        // delete only logs and passes to the base class, since this class holds no extra objects.
        super.delete();
    }
}
