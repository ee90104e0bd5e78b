/*
 * Subclasses the pjsua2 Account to apply NAT and video settings at construction and to release its
 * own config objects at most once. The constructor enables ICE only when the STUN/TURN settings
 * turn it on and give a valid server URI. enableICE then adds TURN when that is enabled too.
 * delete frees the account config, any media config and the transport config before the base
 * account, and a flag makes repeated calls do nothing. Registration changes are only logged, and
 * incoming calls and instant messages get empty handlers.
 */
package net.dalnovan.client.pjsipwrapper.pjsip;

import net.dalnovan.client.pjsipwrapper.config.StunTurnConfig;

import org.pjsip.pjsua2.Account;
import org.pjsip.pjsua2.AccountMediaConfig;
import org.pjsip.pjsua2.AccountNatConfig;
import org.pjsip.pjsua2.AccountVideoConfig;
import org.pjsip.pjsua2.OnIncomingCallParam;
import org.pjsip.pjsua2.OnInstantMessageParam;
import org.pjsip.pjsua2.OnRegStateParam;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * PJSIP Account configuration wrapper class.
 */
class PjsipAccount extends Account {

    private static final Logger LOG = LoggerFactory.getLogger(PjsipAccount.class);

    /**
     * Passed as the TURN password type whenever a TURN user name is set.
     */
    final private int PJ_STUN_PASSWD_PLAIN             = 0;
    final private int PJ_STUN_PASSWD_HASHED            = 1;

    private PjsipAccountConfig mAccountConfig;
    private PjsipTransportConfig mTransportConfig;
    private AccountMediaConfig mAccountMediaConfig;
    private final StunTurnConfig mStunTurnConfig;
    /**
     * Volatile so that isDeleted on another thread sees the flag once the synchronized delete sets
     * it.
     */
    private volatile boolean mDeleted = false;


    /**
     * config and stunTurnConfig are dereferenced unconditionally, so a null for either throws
     * NullPointerException.
     */
    public PjsipAccount(PjsipAccountConfig config, PjsipTransportConfig transportConfig, StunTurnConfig stunTurnConfig) {
        super();

        mAccountConfig = config;
        mTransportConfig = transportConfig;
        mStunTurnConfig = stunTurnConfig;

        mAccountConfig.getCallConfig();
        mAccountConfig.getSipConfig();
        // Both flags must hold. enableICE writes the combined result to the NAT config, so false
        // explicitly disables ICE.
        enableICE(mStunTurnConfig.isIceEnabled() && mStunTurnConfig.isServerUriValid());

        mAccountConfig.getMwiConfig();
        mAccountConfig.getPresConfig();

        AccountVideoConfig accVideoConfig = mAccountConfig.getVideoConfig();
        // With both flags off, outgoing video is not sent and incoming video is not shown until
        // each is started explicitly for a call.
        accVideoConfig.setAutoTransmitOutgoing(false);
        accVideoConfig.setAutoShowIncoming(false);
        accVideoConfig.setStartKeyframeCount(1000L);
        accVideoConfig.setStartKeyframeInterval(3000L);
    }

    private void enableICE(boolean enable) {

        AccountNatConfig accNatConfig = mAccountConfig.getNatConfig();

        accNatConfig.setIceEnabled(enable);
        // Every setting below applies only when ICE is on. With ICE off, only the disabled flag is
        // written.
        if(enable) {

            accNatConfig.setIceAggressiveNomination(false);
            accNatConfig.setIceTrickle(0);

            if(mStunTurnConfig.isTurnEnabled() && mStunTurnConfig.isServerUriValid()) {

                accNatConfig.setTurnEnabled(true);

                try {
                    accNatConfig.setTurnServer(mStunTurnConfig.getServerAddress());
                    // Credentials are set only when the user name is non-null, and the password is
                    // then marked as plain.
                    if(mStunTurnConfig.getUserName() != null) {
                        accNatConfig.setTurnPasswordType(PJ_STUN_PASSWD_PLAIN);
                        accNatConfig.setTurnUserName(mStunTurnConfig.getUserName());
                        accNatConfig.setTurnPassword(mStunTurnConfig.getPassword());
                    }

                    accNatConfig.setTurnConnType(6);
                }
                catch(Exception e) {
                    // Any failure while setting TURN is logged and swallowed. ICE setup continues,
                    // and turnEnabled was already set to true before the try.
                    LOG.error("Could not set TURN configuration: ", e);
                }
            }

            accNatConfig.setMediaStunUse(2);
            accNatConfig.setIceAlwaysUpdate(true);
            accNatConfig.setIceMaxHostCands(-1);
            accNatConfig.setIceNoRtcp(true);
            accNatConfig.setIceNominatedCheckDelayMsec(800L);
            accNatConfig.setIceWaitNominationTimeoutMsec(10000);
        }
    }

    public boolean isDeleted() {
        return mDeleted;
    }

    @Override
    synchronized public void delete() {

        LOG.debug("delete");

        // Second and later calls return here, so the native objects are released only once.
        if(mDeleted)
            return;

        mDeleted = true;

        // Deleting the account config also deletes the media config it holds, as
        // PjsipAccountConfig.delete does.
        if(mAccountConfig != null) {
            mAccountConfig.delete();
            mAccountConfig = null;
        }

        if(mAccountMediaConfig != null) {
            mAccountMediaConfig.delete();
            mAccountMediaConfig = null;
        }

        if(mTransportConfig != null) {
            mTransportConfig.delete();
            mTransportConfig = null;
        }
        // The base account is released last, after the configs it holds.
        super.delete();
    }

    @Override
    public void onRegState(OnRegStateParam prm) {
        LOG.debug("onRegState" + prm);
    }

    @Override
    public void onIncomingCall(OnIncomingCallParam prm) {
    }

    @Override
    public void onInstantMessage(OnInstantMessageParam prm) {
    }
}
