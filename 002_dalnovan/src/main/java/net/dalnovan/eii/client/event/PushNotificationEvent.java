/*
 * Event wrapping a single PushNotification, which is set once by the constructor and read back
 * through the getter.
 */
package net.dalnovan.eii.client.event;

import net.dalnovan.eii.client.data.PushNotification;

public class PushNotificationEvent {

    private PushNotification mPushNotification;

    public PushNotification getPushNotification() {
        return mPushNotification;
    }

    public PushNotificationEvent(PushNotification pushNotification) {
        mPushNotification = pushNotification;
    }

}
