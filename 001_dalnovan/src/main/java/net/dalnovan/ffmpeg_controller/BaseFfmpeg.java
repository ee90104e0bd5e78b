/*
 * Holds the stream settings shared by platform ffmpeg commands and runs one ffmpeg streaming
 * process at a time. stream checks the device against the subclass's device list and saves the
 * url, device and listener. start then builds Parameters from the current settings, gets the
 * command array from the subclass and launches an FfmpegProcess that reports back to this object.
 * When the readers report an unsupported capture framerate or resolution, the matching callback
 * picks a supported value, bumps the restart count and starts again; the next interruption report
 * is then consumed instead of reaching the user's listener.
 */
package net.dalnovan.ffmpeg_controller;

import java.io.File;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This abstract class is the base class
 * for ffmpeg commands. You can put general
 * operations inside here for ffmpeg implementations.
 */
abstract class BaseFfmpeg implements FfmpegCommand, InternalListener {
	private static final Log LOG = LogFactory.getLog(BaseFfmpeg.class);
	/**
	 * Placeholder tokens inside SDP; getSdp replaces every occurrence, so neither token may appear
	 * elsewhere in the template.
	 */
	private static final String REMOTE_IP_ADDRESS = "remote_ip_address",
			BITRATE = "bitrate_number";
	private static final String SDP =
			"v=0\n" +
			"o=- 0 0 IN IP4 127.0.0.1\n" +
			"s=No Name\n" +
			"t=0 0\n" +
			"a=tool:libavformat 57.25.100\n" +
			"m=video 6008 RTP/AVP 96\n" +
			"c=IN IP4 127.0.0.1\n" +
			"b=AS:"+BITRATE + "\n" +
			"a=rtpmap:96 H264/90000\n" +
			"a=fmtp:96 packetization-mode=1\n"+
			"m=video 6008 RTP/AVP 96\n" +
			"c=IN IP4 "+REMOTE_IP_ADDRESS+"\n" +
			"b=AS:"+ BITRATE + "\n" +
			"a=rtpmap:96 H264/90000\n" +
			"a=fmtp:96 packetization-mode=1";
	
	private FfmpegProcess mFfmpeg;
	private String mDevice;
	private String mUrl;
	private FfmpegListener mFfmpegListener;
	/**
	 * Restarts whose old process exit has not yet been reported; onProcessInterrupted consumes one
	 * per exit so a restart never reaches the user listener.
	 */
	private int mRestartCount;
	private double mScale = 1.0;
	private int mBitrate = 256;
	private double mFramerate = 15.0;
	/**
	 * Written from reader threads through the unsupported-format callbacks and read when
	 * parameters are built.
	 */
	private volatile String mCaptureDeviceFramerate = "30", 
			mCaptureDeviceResolution = "1920x1080";
	
	abstract String[] getStreamCommand(Parameters parameters);
	abstract String[] getListDeviceCommand();
	abstract String getFilePath();
	
	@Override
	public double getScale() {
		return mScale;
	}
	@Override
	public void setScale(double scale) {		
		// Scale needs to be in the range of 0.01 - 1.0
		if (scale > 1.0) {
			scale = 1.0;
		} else if (scale < 0.01) {
			scale = 0.01;
		}
		mScale = scale;
	}
	@Override
	public int getBitrate() {
		return mBitrate;
	}
	@Override
	public void setBitrate(int bitrate) {
		// Floor only: zero or negative becomes 32, and there is no upper limit.
		if (bitrate < 32) {
			bitrate = 32;
		}
		mBitrate = bitrate;
	}
	@Override
	public double getFramerate() {
		return mFramerate;
	}
	@Override
	public void setFramerate(double framerate) {
		// Framerate needs to be in the range of
		// 0.5 fps to 60 fps
		if (framerate < 0.5) {
			LOG.debug(framerate + " is out of bounds, setting to 0.5");
			framerate = 0.5;
		} else if (framerate > 60) {
			LOG.debug(framerate + " is out of bounds, setting to 60");
			framerate = 60;
		}
		mFramerate = framerate;
	}
	@Override
	public void stream(String url, String deviceId, FfmpegListener errorListener) {
		// A non-null process means a stream was started and stop has not been called, even if that
		// process has since exited.
		if (mFfmpeg == null) {
			if (isDeviceValid(deviceId)) {
				mDevice = deviceId;
				mUrl = url;
				mFfmpegListener = errorListener;
				start();
				return;
			} else {
				// Nothing is started for an unknown device; the caller learns of it only through
				// the listener.
				errorListener.onInvalidVideoDevice();
			}
		} else {
			LOG.warn("Stream is called while already streaming");
			throw new IllegalStateException("Already streaming");
		}
	}
	@Override
	public void stop() {
		if (mFfmpeg != null) {
			mFfmpeg.stop();
			// Cleared so a later stream call is allowed.
			mFfmpeg = null;
		}
	}
	@Override
	public boolean isAvailable() {
		return new File(getFilePath()).exists();
	}
	@Override
	public boolean isDeviceValid(String deviceId) {
		boolean validDevice = false;
		// The device list is fetched afresh on each call; StringUtils.equals treats two nulls as
		// equal.
		for (VideoDevice device : getVideoDevices()) {
			if (StringUtils.equals(device.getId(), deviceId)) {
				validDevice = true;
				break;
			}
		}
		return validDevice;
	}
	@Override
	public String getSdp(String remoteAddress) {
		String sdp = BaseFfmpeg.SDP;
		sdp = sdp.replace(REMOTE_IP_ADDRESS, remoteAddress);
		// With bitrate 256 both b=AS lines read b=AS:256, without the k suffix used on the command
		// line.
		sdp = sdp.replace(BITRATE, bitrateToString(false));
		return sdp;
	}
	@Override
	public synchronized void onUnsupportedFramerate(List<String> framerates) {
		if (framerates.size() > 0) {
			mRestartCount ++;
			// The first listed framerate wins: ["30", "15"] restarts capture at 30.
			mCaptureDeviceFramerate = framerates.get(0);
			start();
		} else {
			LOG.warn("Unsupported frame rate with no available frame rates");
		}
	}
	@Override
	public synchronized void onUnsupportedResolution(List<String> resolutions) {
		if (resolutions.size() > 0) {
			mRestartCount ++;
			try {
				// Keeps the entry with the greatest height, so ["640x480", "1280x720"] selects
				// 1280x720; entries without an x are skipped. On a parse failure the error is
				// logged and no restart happens.
				int max = 0;
				for (String resolution : resolutions) {
					String[] res = resolution.split("x"); 
					if (res.length > 1) {
						int temp = Integer.parseInt(res[1]); // height
						if (temp > max) {
							max = temp;
							mCaptureDeviceResolution = resolution;
						}
					}
				}
				start();
			} catch (NumberFormatException e) {
				LOG.error("Unable to parse: " + resolutions.toString(), e);
			}
		} else {
			LOG.warn("Unsupported resolution with no available resolutions");
		}
	}
	@Override
	public synchronized void onProcessInterrupted() {
		// A positive count means this exit belongs to a process replaced by a restart, so it is
		// consumed silently.
		if (mRestartCount > 0) {
			mRestartCount --;
		} else {
			// TODO this doesn't really make
			// sense. can possibly be avoided
			// just by catching the user when
			// they get rid of the app
			// so we can stop the video
			mFfmpegListener.onProcessInterrupted();
		}
	}
	private void start() {
		String[] ffmpg = getStreamCommand(buildParameters());
		if (mFfmpeg != null) {
			// Polls every 100 ms until the previous process has exited, so the new one never
			// starts alongside it; an interrupt is logged and polling continues.
			while (mFfmpeg.isAlive()) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					LOG.error("Interrupted waiting for ffmpeg to stop");
				}
			}
		}
		mFfmpeg = new FfmpegProcess(ffmpg, mFfmpegListener, this);
		mFfmpeg.start();
	}
	private Parameters buildParameters() {
		return new Parameters(mUrl.replace("udp", "rtp") + "?pkt_size=1000", mDevice, 
				mCaptureDeviceResolution, mCaptureDeviceFramerate, 
				"scale=trunc(iw*" + mScale + "):-2", mFramerate, bitrateToString(true));
	}
	private String bitrateToString(boolean withKbMarking) {
		return withKbMarking ? mBitrate + "k" : mBitrate + "";
	}
	void appendDefaultParams(CommandBuilder builder, Parameters parameters) {
		/* Default params need to contain the following:
			 	-vcodec - libx264
				-g - 60
				-x264opts keyint=<x>:min-keyint=1 Where <x> is your framerate * 5.
				-preset ultrafast
				-profile:v high
				-pix_fmt yuv420p
				-b:v <bitrate>k
				-bufsize <bitrate>k
			 */
			double framerate = parameters.getUploadFramerate();
			// At upload framerate 15.0 this adds -r 15.0 and keyint=75; the cast truncates, so 7.5
			// fps gives keyint=37. The same bitrate string feeds both -b:v and -bufsize.
			builder.add("-vf", parameters.getScale())
					.add("-r", framerate + "").add("-vcodec", "libx264")
					.add("-g", "60").add("-x264opts", "keyint=" + ((int)(5 * framerate)) + ":min-keyint=1")
					.add("-preset", "ultrafast").add("-profile:v", "high")
					.add("-pix_fmt", "yuv420p").add("-b:v", parameters.getUploadBitrate())
					.add("-bufsize", parameters.getUploadBitrate());
	} 
}
