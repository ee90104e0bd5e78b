/*
 * A device description extended with the client id, device uuid, push token, client secret,
 * force-logout flag and refresh token. The inherited DeviceInfo fields are copied from a given
 * instance. Equality needs the client id, the device uuid and the inherited device id to match.
 */
package net.dalnovan.eii.client.data;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class Device extends DeviceInfo {
	@SerializedName("deviceUuid")
	private String mDeviceUuid;
	@SerializedName("clientId")
	private String mClientId;
	@SerializedName("clientSecret")
	private String mClientSecret;
	@SerializedName("registrationToken")
	private String mPushToken;
	/**
	 * A Boolean, not a boolean, so it can also be null when it has not been set.
	 */
	@SerializedName("forceLogout")
	private Boolean mForceLogout;
	@SerializedName("authRefreshToken")
	private String mAuthRefreshToken;
	
	/**
	 * The client secret, refresh token and force-logout flag are not taken here; they stay null
	 * until their setters run.
	 */
	public Device(DeviceInfo info, String clientId, String deviceUuid, String pushToken) {
		super(info);
		this.mClientId = clientId;
		this.mDeviceUuid = deviceUuid;
		this.mPushToken = pushToken;
	}
	
	public String getDeviceUuid() {
		return mDeviceUuid;
	}
	
	public void setDeviceUuid(String deviceUuid) {
		this.mDeviceUuid = deviceUuid;
	}
	
	public String getClientId() {
		return mClientId;
	}
	
	public Boolean getForceLogout() {
		return mForceLogout;
	}
	
	public String getAuthRefreshToken() {
		return mAuthRefreshToken;
	}
	
	public void setForceLogout(Boolean forceLogout) {
		this.mForceLogout = forceLogout;
	}
	
	public void setAuthRefreshToken(String authRefreshToken) {
		this.mAuthRefreshToken = authRefreshToken;
	}
	
	public void setClientId(String clientId) {
		this.mClientId = clientId;
	}
	
	public String getClientSecret() {
		return mClientSecret;
	}
	
	public void setClientSecret(String clientSecret) {
		this.mClientSecret = clientSecret;
	}
	
	@Override
	public int hashCode() {
		// Mixes its own two ids with the inherited device-id hash. When all three are null:
		// Objects.hash(null, null) is 961, times 31 is 29791, plus the inherited 31 gives 29822.
		return Objects.hash(mClientId, mDeviceUuid) * 31 + super.hashCode();
	}
	
	@Override
	public boolean equals(Object other) {
		if (other == this)
			return true;
		else if (other instanceof Device) {
			final Device that = (Device) other;
			
			return Objects.equals(mClientId, that.mClientId) &&
			       Objects.equals(mDeviceUuid, that.mDeviceUuid) &&
			       super.equals(that);
		} else
			return false;
	}
	
	@Override
	public String toString() {
		// Prints a fixed placeholder instead of the device uuid. It leaves out the client secret,
		// the refresh token, the force-logout flag and every inherited DeviceInfo field.
		return "Device{" +
		       "mDeviceUuid='omitted" +
		       "', mClientId='" + mClientId + '\'' +
		       ", mPushToken='" + mPushToken + '\'' +
		       '}';
	}
}
