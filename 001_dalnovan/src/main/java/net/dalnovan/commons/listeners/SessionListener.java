/*
 * Callbacks for session-level events. They cover SIP address and conduit control association
 * results, user messages, invitations together with their missed and cancelled forms,
 * disconnection with a reason and a service name, reconnect progress, status transitions, and
 * responses to token get and validate requests.
 */
package net.dalnovan.commons.listeners;

import net.dalnovan.commons.DisconnectReason;
import net.dalnovan.commons.SessionStatus;
import net.dalnovan.commons.xml.message.ConduitControlAssociationStatus;
import net.dalnovan.commons.xml.message.GetTokenResponse;
import net.dalnovan.commons.xml.message.UserMessage;
import net.dalnovan.commons.xml.message.ValidateTokenResponse;
import net.dalnovan.commons.xml.message.client.Invitation;
import net.dalnovan.commons.xml.message.client.SipAddrReceived;

public interface SessionListener {
    void onSipAddrReceived(SipAddrReceived sipAddrReceived);
    void onConduitControlAssociation(ConduitControlAssociationStatus status);
    void onUserMessage(UserMessage message);
    void onInvite(Invitation invitation);
    void onMissedInvite(String message);
    void onCanceledInvite(String message);
    void onDisconnect(DisconnectReason reason, String service);
    void onReconnecting();
    void onReconnected();
    /**
     * Is passed both the status being left and the status being entered.
     */
    void onSessionStatusChange(SessionStatus currentStatus, SessionStatus newStatus);
	void onGetTokenResponse(GetTokenResponse response);
	void onValidateTokenRespnse(ValidateTokenResponse validateTokenResponse);
}
