/*
 * Callback with one method, which the invitation request events use to hand a chosen value of type
 * T back.
 */
package net.dalnovan.eii.client.event.invite;

public interface InvitationAction<T> {
    void doAction(T data);
}
