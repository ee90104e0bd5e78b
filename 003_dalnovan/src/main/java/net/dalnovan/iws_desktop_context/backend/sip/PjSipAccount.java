/*
 * Subclasses the pjsua2 Account so the native side can call back into Java for incoming calls,
 * instant messages and registration changes; each override only defers to the base class.
 */
package net.dalnovan.iws_desktop_context.backend.sip;

import org.pjsip.pjsua2.Account;
import org.pjsip.pjsua2.OnIncomingCallParam;
import org.pjsip.pjsua2.OnInstantMessageParam;
import org.pjsip.pjsua2.OnRegStateParam;

public class PjSipAccount extends Account {

    @Override
    public void onIncomingCall(final OnIncomingCallParam prm) {
        super.onIncomingCall(prm);
    }

    @Override
    public void onInstantMessage(final OnInstantMessageParam prm) {
        super.onInstantMessage(prm);
    }

    @Override
    public void onRegState(final OnRegStateParam prm) {
        super.onRegState(prm);
    }
}
