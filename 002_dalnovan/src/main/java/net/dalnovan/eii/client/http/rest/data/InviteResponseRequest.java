/*
 * Carries a reply to an invitation: invitation uuid, message text and device uuid, under the
 * annotated JSON keys. All three are fixed at construction and read through package-private
 * getters. toString masks the device uuid. equals and hashCode use all three fields with an exact
 * class check.
 */
package net.dalnovan.eii.client.http.rest.data;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class InviteResponseRequest {
    @SerializedName("invitationUuid") private final String mInvitationUuid;
    @SerializedName("messageText") private final String mMessageText;
    @SerializedName("deviceUuid") private final String mDeviceUuid;

    public InviteResponseRequest(String invitationUuid,
                                 String messageText,
                                 String deviceUuid) {
        mInvitationUuid = invitationUuid;
        mMessageText = messageText;
        mDeviceUuid = deviceUuid;
    }

    /**
     * Package-private, so only code in this package reads the fields directly.
     */
    String getInvitationUuid() {
        return mInvitationUuid;
    }

    String getMessageText() {
        return mMessageText;
    }

    String getDeviceUuid() {
        return mDeviceUuid;
    }

    @Override
    public String toString() {
        // The message text is printed in full; only the device uuid is masked.
        return "InviteResponseRequest{" +
            "mInvitationUuid='" + mInvitationUuid + '\'' +
            ", mMessageText='" + mMessageText + '\'' +
            ", mDeviceUuid='omitted" + '\'' +
            '}';
    }

    @Override
    public int hashCode() {
        return Objects.hash(mInvitationUuid, mMessageText, mDeviceUuid);
    }

    @Override
    public boolean equals(Object other) {
        // Exact class check, so a subclass instance never equals a plain one.
        if ((other == null) || (other.getClass() != getClass())) {
            return false;
        }

        InviteResponseRequest that = (InviteResponseRequest)other;

        return Objects.equals(this.mInvitationUuid, that.mInvitationUuid) &&
               Objects.equals(this.mMessageText, that.mMessageText) &&
               Objects.equals(this.mDeviceUuid, that.mDeviceUuid);
    }
}
