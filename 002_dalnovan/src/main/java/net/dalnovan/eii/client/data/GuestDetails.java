/*
 * GuestDetails is a mutable Gson-mapped record for a guest account: an active flag, alias,
 * passcode with its expiry, phone number, email and a timestamp. Getters and setters read and
 * write the fields directly, and every field is a reference type so any of them can be null after
 * deserialization. Some Java names differ from their JSON keys, for example mPassword is stored
 * under passcode.
 */
package net.dalnovan.eii.client.data;

import com.google.gson.annotations.SerializedName;

public class GuestDetails {

    @SerializedName("active")
    private Boolean mActive;
    @SerializedName("alias")
    private String mAlias;
    /**
     * Mapped to the JSON key passcode, although the accessors call it a password.
     */
    @SerializedName("passcode")
    private String mPassword;
    /**
     * Boxed so an absent expiry stays null instead of becoming 0; getExpiration passes that null
     * through.
     */
    @SerializedName("passcodeExp")
    private Long mPasscodeExpiration;
    @SerializedName("mobileTelNum")
    private String mPhoneNumber;
    @SerializedName("emailAddress")
    private String mEmail;
    @SerializedName("timestamp")
    private Long mTimestamp;

    public Boolean isActive() {
        // Treats a null flag as inactive, so this never returns null even though the return type
        // is Boolean.
        return mActive != null && mActive;
    }

    public void setActive(Boolean active) {
        mActive = active;
    }

    public String getAlias() {
        return mAlias;
    }

    public String getPassword() {
        return mPassword;
    }

    public Long getExpiration() {
        return mPasscodeExpiration;
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setAlias(String label) {
        mAlias = label;
    }

    public void setPassword(String password) {
        mPassword = password;
    }

    public void setExpiration(Long expiration) {
        mPasscodeExpiration = expiration;
    }

    public void setPhoneNumber(String phoneNumber) {
        mPhoneNumber = phoneNumber;
    }

    public void setEmail(String email) {
        mEmail = email;
    }

    public Long getTimestamp() {
        return mTimestamp;
    }

    public void setTimestamp(Long timestamp) {
        mTimestamp = timestamp;
    }
}
