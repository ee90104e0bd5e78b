/*
 * Describes a device by brand, model, OS, product and version strings, and Gson maps those fields
 * to JSON. Equality and hashing use the device id alone, so records that differ only in the other
 * fields count as equal. toString hides the device id, while toJson includes every field.
 */
package net.dalnovan.eii.client.data;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class DeviceInfo {
	@SerializedName("brand")
	private String mBrand;
	@SerializedName("deviceId")
	private String mDeviceId;
	@SerializedName("deviceModel")
	private String mDeviceModel;
	@SerializedName("deviceVersion")
	private String mDeviceVersion;
	@SerializedName("label")
	private String mLabel;
	@SerializedName("notifiable")
	private String mNotifiable;
	@SerializedName("os")
	private String mOs;
	@SerializedName("product")
	private String mProduct;
	@SerializedName("productVersion")
	private String mProductVersion;
	
	/**
	 * Package-private copy constructor used by subclasses. A null source leaves every field null,
	 * so it cannot fail on null input.
	 */
	DeviceInfo(DeviceInfo info) {
		if (info != null) {
			this.mBrand = info.mBrand;
			this.mDeviceId = info.mDeviceId;
			this.mDeviceModel = info.mDeviceModel;
			this.mDeviceVersion = info.mDeviceVersion;
			this.mLabel = info.mLabel;
			this.mNotifiable = info.mNotifiable;
			this.mOs = info.mOs;
			this.mProduct = info.mProduct;
			this.mProductVersion = info.mProductVersion;
		}
	}
	
	public DeviceInfo(String brand, String deviceId, String deviceModel, String deviceVersion,
	                  String label, String notifiable, String os, String product, String productVersion) {
		this.mBrand = brand;
		this.mDeviceId = deviceId;
		this.mDeviceModel = deviceModel;
		this.mDeviceVersion = deviceVersion;
		this.mLabel = label;
		this.mNotifiable = notifiable;
		this.mOs = os;
		this.mProduct = product;
		this.mProductVersion = productVersion;
	}
	
	public String getBrand() {
		return mBrand;
	}
	
	public String getDeviceId() {
		return mDeviceId;
	}
	
	public String getDeviceModel() {
		return mDeviceModel;
	}
	
	public String getDeviceVersion() {
		return mDeviceVersion;
	}
	
	public String getLabel() {
		return mLabel;
	}
	
	public String getNotifiable() {
		return mNotifiable;
	}
	
	public String getOs() {
		return mOs;
	}
	
	public String getProduct() {
		return mProduct;
	}
	
	public String getProductVersion() {
		return mProductVersion;
	}
	
	@Override
	public String toString() {
		// The device id is replaced by a fixed placeholder; all other fields are printed as they
		// are.
		return "DeviceInfo{" +
		       "mBrand='" + mBrand + '\'' +
		       ", mDeviceId='" + "omitted" + '\'' +
		       ", mDeviceModel='" + mDeviceModel + '\'' +
		       ", mDeviceVersion='" + mDeviceVersion + '\'' +
		       ", mLabel='" + mLabel + '\'' +
		       ", mNotifiable='" + mNotifiable + '\'' +
		       ", mOs='" + mOs + '\'' +
		       ", mProduct='" + mProduct + '\'' +
		       ", mProductVersion='" + mProductVersion + '\'' +
		       '}';
	}
	
	public String toJson() {
		// Unlike toString, this output contains the real device id.
		return new Gson().toJson(this);
	}
	
	@Override
	public int hashCode() {
		// Objects.hash with one argument returns 31 plus that argument's hash, so a null device id
		// hashes to 31.
		return Objects.hash(mDeviceId);
	}
	
	@Override
	public boolean equals(Object other) {
		if (other == this)
			return true;
		else if (other instanceof DeviceInfo) {
			final DeviceInfo that = (DeviceInfo) other;
			
			return Objects.equals(mDeviceId, that.mDeviceId);
		} else
			return false;
	}
}
