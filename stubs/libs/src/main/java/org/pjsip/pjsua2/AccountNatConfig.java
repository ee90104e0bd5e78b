/*
 * Stand-in for org.pjsip.pjsua2.AccountNatConfig (PJSIP's SWIG Java binding, whose native
 * library is not served). ICE/TURN/STUN settings of an account, set by 002 PjsipAccount.
 */
package org.pjsip.pjsua2;

/**
 * Each setting is only stored. There are no getters and nothing reads the values, unlike PJSUA2,
 * where every field has a getter and the account applies these ICE, TURN and STUN settings.
 */
public class AccountNatConfig {
    private boolean mIceEnabled;
    private boolean mIceAggressiveNomination;
    private int mIceTrickle;
    private boolean mTurnEnabled;
    private String mTurnServer;
    private int mTurnPasswordType;
    private String mTurnUserName;
    private String mTurnPassword;
    private int mTurnConnType;
    private int mMediaStunUse;
    private boolean mIceAlwaysUpdate;
    private int mIceMaxHostCands = -1;
    private boolean mIceNoRtcp;
    private long mIceNominatedCheckDelayMsec;
    private long mIceWaitNominationTimeoutMsec;

    public void setIceEnabled(boolean iceEnabled) {
        mIceEnabled = iceEnabled;
    }

    public void setIceAggressiveNomination(boolean iceAggressiveNomination) {
        mIceAggressiveNomination = iceAggressiveNomination;
    }

    public void setIceTrickle(int iceTrickle) {
        mIceTrickle = iceTrickle;
    }

    public void setTurnEnabled(boolean turnEnabled) {
        mTurnEnabled = turnEnabled;
    }

    public void setTurnServer(String turnServer) {
        mTurnServer = turnServer;
    }

    public void setTurnPasswordType(int turnPasswordType) {
        mTurnPasswordType = turnPasswordType;
    }

    public void setTurnUserName(String turnUserName) {
        mTurnUserName = turnUserName;
    }

    public void setTurnPassword(String turnPassword) {
        mTurnPassword = turnPassword;
    }

    public void setTurnConnType(int turnConnType) {
        mTurnConnType = turnConnType;
    }

    public void setMediaStunUse(int mediaStunUse) {
        mMediaStunUse = mediaStunUse;
    }

    public void setIceAlwaysUpdate(boolean iceAlwaysUpdate) {
        mIceAlwaysUpdate = iceAlwaysUpdate;
    }

    public void setIceMaxHostCands(int iceMaxHostCands) {
        mIceMaxHostCands = iceMaxHostCands;
    }

    public void setIceNoRtcp(boolean iceNoRtcp) {
        mIceNoRtcp = iceNoRtcp;
    }

    public void setIceNominatedCheckDelayMsec(long iceNominatedCheckDelayMsec) {
        mIceNominatedCheckDelayMsec = iceNominatedCheckDelayMsec;
    }

    public void setIceWaitNominationTimeoutMsec(long iceWaitNominationTimeoutMsec) {
        mIceWaitNominationTimeoutMsec = iceWaitNominationTimeoutMsec;
    }
}
