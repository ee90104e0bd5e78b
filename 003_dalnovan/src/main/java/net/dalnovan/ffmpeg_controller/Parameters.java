package net.dalnovan.ffmpeg_controller;

/**
 * Bean containing values for runtime parameters.
 * 
 */
class Parameters {
	/**
	 * These defaults apply until set: scale 1.0, 15 fps upload at 256 Kbit/s, and a 1920x1080
	 * device at 30 fps.
	 */
	private double mScale = 1.0;
	private double mUpdloadFramerate = 15.0;
	private int mUploadBitrate = 256;
	/**
	 * This is passed unchanged as -video_size on macOS, so it must be WIDTHxHEIGHT.
	 */
	private String mDeviceResolution = "1920x1080";
	private double mDeviceFramerate = 30.0;
	/**
	 * There is no default. getUploadUrl throws NullPointerException until this is set.
	 */
	private String mUploadUrl;
	private String mDevice;

	/**
	 * Constructs new parameters object.
	 */
	public Parameters() {
	}

	/**
	 * Sets outgoing stream upload framerate.
	 * 
	 * @param updloadFramerate stream framerate fps
	 */
	public void setUpdloadFramerate(double updloadFramerate) {
		mUpdloadFramerate = updloadFramerate;
	}

	/**
	 * Gets device framerate fps.
	 * 
	 * @return device framerate fps
	 */
	public double getDeviceFramerate() {
		return mDeviceFramerate;
	}

	/**
	 * Sets device framerate fps.
	 * 
	 * @param deviceFramerate device framerate fps
	 */
	public void setDeviceFramerate(double deviceFramerate) {
		mDeviceFramerate = deviceFramerate;
	}

	/**
	 * Gets device video resolution e.g. <code>1920x1080</code>.
	 * 
	 * @return video resolution
	 */
	public String getDeviceResolution() {
		return mDeviceResolution;
	}

	/**
	 * Sets device video resolution.
	 * 
	 * @param deviceResolution video resolution
	 */
	public void setDeviceResolution(String deviceResolution) {
		mDeviceResolution = deviceResolution;
	}

	/**
	 * Gets scale factor, device resolution to upload resolution.
	 * 
	 * @return scale factor
	 */
	public double getScale() {
		return mScale;
	}

	/**
	 * Sets scale factor (device resolution to upload resolution).
	 * 
	 * @param scale scale factor
	 */
	public void setScale(double scale) {
		mScale = scale;
	}

	/**
	 * Gets outgoing stream upload framerate.
	 * 
	 * @return upload framerate fps
	 */
	public double getUploadFramerate() {
		return mUpdloadFramerate;
	}

	/**
	 * Gets outgoing stream bitrate (Kbit/s).
	 * 
	 * @return outgoing stream bitrate
	 */
	public int getUploadBitrate() {
		return mUploadBitrate;
	}

	/**
	 * Sets maximum outgoing stream bitrate (Kbit/s).
	 * 
	 * @param uploadBitrate outgoing stream bitrate
	 */
	public void setUploadBitrate(int uploadBitrate) {
		mUploadBitrate = uploadBitrate;
	}

	/**
	 * Gets rtp-encoded listening and streaming url.
	 * 
	 * @return rtp-encoded url address
	 */
	public String getUploadUrl() {
		return mUploadUrl.replace("udp", "rtp") + "?pkt_size=1000";
	}

	/**
	 * Sets rtp-encoded listening and streaming url.
	 * 
	 * @param uploadUrl url or rtp address
	 */
	public void setUploadUrl(String uploadUrl) {
		mUploadUrl = uploadUrl;
	}

	/**
	 * Gets device name used by ffmpeg to set video capture source.
	 * 
	 * @return device name
	 */
	public String getDevice() {
		return mDevice;
	}

	/**
	 * Sets device name e.g. as is seen in <code>ffmpeg -list_devices</code> console
	 * output.
	 * 
	 * @param device device name
	 */
	public void setDevice(String device) {
		mDevice = device;
	}
}
