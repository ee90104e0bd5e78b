/*
 * Immutable bundle of the values one ffmpeg stream command needs, built by
 * BaseFfmpeg.buildParameters from its current settings and read by the platform getStreamCommand
 * and by appendDefaultParams.
 */
package net.dalnovan.ffmpeg_controller;

class Parameters {	
	private final String 
		mScale, mUploadBitrate,
		mDeviceResolution, mDeviceFramerate,
		mUploadUrl, mDevice;
	/**
	 * The only numeric value; bitrate and scale arrive already formatted as command-line strings,
	 * such as 256k and scale=trunc(iw*0.5):-2.
	 */
	private final double mUpdloadFramerate;
		
	public Parameters(String uploadUrl, String device, String deviceResolution,
			String deviceFramerate, String scale, double uploadFramerate,
			String uploadBitrate) {
		super();
		this.mUploadUrl = uploadUrl;
		this.mDeviceResolution = deviceResolution;
		this.mDeviceFramerate = deviceFramerate;
		this.mScale = scale;
		this.mUpdloadFramerate = uploadFramerate;
		this.mUploadBitrate = uploadBitrate;
		this.mDevice = device;
	}

	public String getDeviceFramerate() {
		return mDeviceFramerate;
	}

	public String getDeviceResolution() {
		return mDeviceResolution;
	}
	
	public String getScale() {
		return mScale;
	}

	public double getUploadFramerate() {
		return mUpdloadFramerate;
	}
	
	public String getUploadBitrate() {
		return mUploadBitrate;
	}

	public String getUploadUrl() {
		return mUploadUrl;
	}

	public String getDevice() {
		return mDevice;
	}		
	
}
