/*
 * Links an entity, whose uuid is stored as the inherited uuid, to one device uuid.
 */
package net.dalnovan.eii.client.data;

import com.google.gson.annotations.SerializedName;

public class Endpoint extends UuidObject {
	@SerializedName("deviceUuid")
	private final String mDeviceUuid;
	
	public Endpoint(String entityUuid, String deviceUuid) {
		super(entityUuid);
		mDeviceUuid = deviceUuid;
	}
	
	public String getDeviceUuid() {
		return mDeviceUuid;
	}
	
	public String getEntityUuid() {
		return getUuid();
	}
}
