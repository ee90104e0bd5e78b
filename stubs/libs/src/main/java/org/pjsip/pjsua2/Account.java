/*
 * Stand-in for org.pjsip.pjsua2.Account (PJSIP's SWIG Java binding, whose native library is not
 * served). A SIP account: 002 PjsipAccount and 003 PjSipAccount extend it, create it with an
 * AccountConfig and override onRegState, onIncomingCall and onInstantMessage; calls are placed
 * through it (new Call(account)). create() checks the local id URI, adds the account to the
 * endpoint and reports the registration (200 OK) through onRegState on the endpoint's worker
 * thread. No REGISTER is sent and no call or message comes in, so onIncomingCall and
 * onInstantMessage are never called.
 */
package org.pjsip.pjsua2;

public class Account {
    private volatile Endpoint mEndpoint;
    private volatile AccountConfig mConfig;
    private volatile boolean mDeleted;
    private int mId = -1;

    public synchronized void create(AccountConfig config) throws Exception {
        if (mDeleted || mId >= 0) {
            throw new Exception("Account.create: account already created or deleted");
        }
        Endpoint endpoint = Endpoint.instance();
        if (!endpoint.isInitialized()) {
            throw new Exception("Account.create: library not initialized");
        }
        String idUri = config.getIdUri();
        int colon = idUri == null ? -1 : idUri.indexOf(':');
        if (colon <= 0 || colon == idUri.length() - 1) {
            throw new Exception("Account.create: invalid id URI " + idUri);
        }
        mEndpoint = endpoint;
        mConfig = config;
        mId = endpoint.nextAccountId();
        endpoint.log(3, "Account " + mId + " added: " + idUri);
        endpoint.post(() -> {
            if (!mDeleted) {
                endpoint.log(3, "Account " + mId + " registration: 200 OK");
                onRegState(new OnRegStateParam(200, "OK"));
            }
        }, 0);
    }

    /**
     * In the SWIG binding, delete() frees the native account, and pjsua unregisters it; here it
     * only logs and sets mDeleted, which also stops a 200 OK report that is still queued.
     */
    public synchronized void delete() {
        if (!mDeleted && mEndpoint != null) {
            mEndpoint.log(3, "Account " + mId + " deleted");
        }
        mDeleted = true;
    }

    public void onRegState(OnRegStateParam prm) {
    }

    public void onIncomingCall(OnIncomingCallParam prm) {
    }

    public void onInstantMessage(OnInstantMessageParam prm) {
    }

    boolean isUsable() {
        return mEndpoint != null && !mDeleted;
    }

    Endpoint endpoint() {
        return mEndpoint;
    }

    AccountConfig config() {
        return mConfig;
    }
}
