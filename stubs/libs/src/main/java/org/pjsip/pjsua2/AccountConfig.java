/*
 * Stand-in for org.pjsip.pjsua2.AccountConfig (PJSIP's SWIG Java binding, whose native library
 * is not served). Account configuration passed to Account.create(): the local id URI and the
 * nested SIP, call, media, video and NAT settings. The nested getters return the live structs,
 * so callers change them in place.
 */
package org.pjsip.pjsua2;

public class AccountConfig {
    private String mIdUri;
    private final AccountSipConfig mSipConfig = new AccountSipConfig();
    private final AccountCallConfig mCallConfig = new AccountCallConfig();
    private final AccountMwiConfig mMwiConfig = new AccountMwiConfig();
    private final AccountPresConfig mPresConfig = new AccountPresConfig();
    private AccountMediaConfig mMediaConfig = new AccountMediaConfig();
    private final AccountVideoConfig mVideoConfig = new AccountVideoConfig();
    private final AccountNatConfig mNatConfig = new AccountNatConfig();

    /**
     * This getter is package-private, while the SWIG binding makes it public. There is also no
     * registration config (getRegConfig), so no registrar can be set, unlike the SWIG
     * AccountConfig.
     */
    String getIdUri() {
        return mIdUri;
    }

    public void setIdUri(String idUri) {
        mIdUri = idUri;
    }

    public AccountSipConfig getSipConfig() {
        return mSipConfig;
    }

    public AccountCallConfig getCallConfig() {
        return mCallConfig;
    }

    public AccountMwiConfig getMwiConfig() {
        return mMwiConfig;
    }

    public AccountPresConfig getPresConfig() {
        return mPresConfig;
    }

    public AccountMediaConfig getMediaConfig() {
        return mMediaConfig;
    }

    public void setMediaConfig(AccountMediaConfig mediaConfig) {
        mMediaConfig = mediaConfig;
    }

    public AccountVideoConfig getVideoConfig() {
        return mVideoConfig;
    }

    public AccountNatConfig getNatConfig() {
        return mNatConfig;
    }

    /**
     * Frees the native struct in the real binding; this one holds only Java fields, so there is
     * nothing to free.
     */
    public synchronized void delete() {
    }
}
