/*
 * Extends the pjsua2 AccountConfig so it owns an AccountMediaConfig and releases it together with
 * itself. The media config comes from the constructor or the setter, and delete frees whichever
 * one is held at that moment before the base config.
 */
package net.dalnovan.client.pjsipwrapper.pjsip;

import org.pjsip.pjsua2.AccountConfig;
import org.pjsip.pjsua2.AccountMediaConfig;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class PjsipAccountConfig extends AccountConfig {

    private static final Logger LOG = LoggerFactory.getLogger(PjsipAccountConfig.class);

    private AccountMediaConfig mAccountMediaConfig;

    PjsipAccountConfig(AccountMediaConfig accountMediaConfig) {

        mAccountMediaConfig = accountMediaConfig;
    }

    public AccountMediaConfig getAccountMediaConfig() {
        return mAccountMediaConfig;
    }

    /**
     * The previous media config is not deleted here; only the one held when delete runs is freed.
     */
    public void setAccountMediaConfig(AccountMediaConfig accountMediaConfig) {
        mAccountMediaConfig = accountMediaConfig;
    }

    @Override
    synchronized public void delete() {

        LOG.debug("delete");

        // Nulling the field after deletion makes any second delete skip the media config.
        if(mAccountMediaConfig != null) {
            mAccountMediaConfig.delete();
            mAccountMediaConfig = null;
        }
        super.delete();
    }
}
