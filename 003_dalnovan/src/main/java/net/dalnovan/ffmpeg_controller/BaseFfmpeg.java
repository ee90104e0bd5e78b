package net.dalnovan.ffmpeg_controller;

import java.io.File;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Holds one Parameters object for its whole life. Setter values persist across stop() and stream()
 * calls and are read again whenever a stream command is built.
 */
class BaseFfmpeg implements FfmpegCommand {
    private static final Log LOG = LogFactory.getLog(BaseFfmpeg.class);

    private static final String REMOTE_IP_ADDRESS = "remote_ip_address";
    private static final String BITRATE = "bitrate_number";

    /**
     * Template with two placeholders that getSdp() fills. bitrate_number appears twice and every
     * occurrence is replaced. Keep the placeholder text unique so no other part of the template
     * matches it.
     */
    private static final String SDP = "v=0\n" +
            "o=- 0 0 IN IP4 127.0.0.1\n" +
            "s=No Name\n" +
            "t=0 0\n" +
            "a=tool:libavformat 57.25.100\n" +
            "m=video 6008 RTP/AVP 96\n" +
            "c=IN IP4 127.0.0.1\n" +
            "b=AS:bitrate_number\n" +
            "a=rtpmap:96 H264/90000\n" +
            "a=fmtp:96 packetization-mode=1\n" +
            "m=video 6008 RTP/AVP 96\n" +
            "c=IN IP4 remote_ip_address\n" +
            "b=AS:bitrate_number\n" +
            "a=rtpmap:96 H264/90000\n" +
            "a=fmtp:96 packetization-mode=1";

    private final ParameterWriter mParameterWriter;
    private FfmpegStreamProcess mFfmpeg;
    private FfmpegListener mFfmpegListener;
    private Parameters mParameters = new Parameters();

    /**
     * Constructor which accepts an OS specific ParameterWriter to use.
     *
     * @param parameterWriter the ParameterWriter to use
     */
    public BaseFfmpeg(final ParameterWriter parameterWriter) {
        mParameterWriter = parameterWriter;
    }

    public ParameterWriter getParameterWriter() { return mParameterWriter; }

    /**
     * Getter for the u/l scale factor. Used for scaling uploaded video down to reduce
     * bandwidth utilization.
     *
     * @return the function will return the scale factor. Lies between 0 and 1
     */
    @Override
    public double getScale() {
        return mParameters.getScale();
    }

    @Override
    public void setScale(final double scale) {
        // Clamps to 0.01..1.0, so 2.0 is stored as 1.0 and 0.0 as 0.01.
        double tempScale = scale;
        if (tempScale > 1.0) {
            tempScale = 1.0;
        } else if (tempScale < 0.01) {
            tempScale = 0.01;
        }
        mParameters.setScale(tempScale);
    }

    @Override
    public int getBitrate() {
        return mParameters.getUploadBitrate();
    }

    @Override
    public void setBitrate(final int bitrate) {
        // Only a lower bound of 32 is enforced. The value is in kbit/s: 256 gives "-b:v 256k" and
        // "b=AS:256" in the SDP.
        int newBitrate = bitrate;
        if (newBitrate < 32) {
            newBitrate = 32;
        }
        mParameters.setUploadBitrate(newBitrate);
    }

    /**
     * Getter for frame rate. Note: this is the frame rate to transmit over the
     * network not the frame rate of the device.
     *
     * @return the function returns the current upload frame rate
     */
    @Override
    public double getFramerate() {
        return mParameters.getUploadFramerate();
    }

    /**
     * Setter for the frame rate. Note: this is the frame rate to transmit
     * over the network, not the device side.
     *
     * @param framerate the new frame rate to set
     */
    @Override
    public void setFramerate(final double framerate) {
        // Clamps to 0.5..60, and each adjustment is logged at debug level.
        double newFramerate = framerate;
        if (framerate < 0.5) {
            LOG.debug(framerate + " is out of bounds, setting to 0.5");
            newFramerate = 0.5;
        } else if (framerate > 60) {
            LOG.debug(framerate + " is out of bounds, setting to 60");
            newFramerate = 60;
        }

        mParameters.setUpdloadFramerate(newFramerate);
    }

    /**
     * Method responsible for capturing the video from the given device and streaming it to
     * the given url.
     *
     * @param url            The url you want to stream to
     * @param deviceId         Id of the video device to stream from
     * @param errorListener  The listener for ffmpeg processes
     */
    @Override
    public void stream(
            final String url,
            final String deviceId,
            final FfmpegListener errorListener) {
        // Only one stream may run at a time. A second call before stop() throws
        // IllegalStateException.
        if (mFfmpeg == null) {
            // The device id is checked against a fresh device list. When it is not found, nothing
            // is stored and only the listener is notified, so errorListener must be non-null here.
            if (!isDeviceValid(deviceId)) {
                errorListener.onInvalidVideoDevice();
                return;
            }

            mParameters.setDevice(deviceId);
            mParameters.setUploadUrl(url);
            mFfmpegListener = errorListener;

            start();
        } else {
            LOG.warn("Stream is called while already streaming");
            throw new IllegalStateException("Already streaming");
        }
    }

    /**
     * Method to kill ffmpeg process. This will result in the video streaming to be stopped.
     */
    @Override
    public void stop() {
        // Clearing the reference is what allows stream() to be called again after stopping.
        if (mFfmpeg != null) {
            mFfmpeg.stop();
            mFfmpeg = null;
        }
    }

    /**
     * Method to determine if ffmpeg is available.
     * @return true if ffmpeg is available
     */
    @Override
    public boolean isAvailable() {
        // Only checks that the configured path exists, not that it can be executed.
        return new File(mParameterWriter.getFilePath()).exists();
    }

    /**
     * Determines if the given device id is a valid video in for ffmpeg usage.
     * @param deviceId the device id to check for
     * @return true if the video input is valid
     */
    @Override
    public boolean isDeviceValid(final String deviceId) {

        // A null id matches only a device whose id is also null, since StringUtils.equals treats
        // two nulls as equal.
        boolean validDevice = false;
        List<VideoDevice> videoDevices = getVideoDevices();
        for (VideoDevice device: videoDevices) {
            if (StringUtils.equals(device.getId(), deviceId)) {
                validDevice = true;
                break;
            }
        }

        return validDevice;
    }

    /**
     * Here we fill in all the relevant data (port, sdp, etc) in the session description protocol template
     */
    @Override
    public String getSdp(final String remoteAddress) {
        // String.replace swaps every occurrence. A null remoteAddress throws NullPointerException.
        String sdp = SDP.replace(REMOTE_IP_ADDRESS, remoteAddress);
        sdp = sdp.replace(BITRATE, Integer.toString(mParameters.getUploadBitrate()));
        return sdp;
    }

    /**
     * @return all available video devices on the local machine
     */
    @Override
    public List<VideoDevice> getVideoDevices() {
        // Uses an identity converter, so display names are returned unchanged.
        return getVideoDevices(label -> label);
    }

    /**
     * Returns a list of valid video devices.
     *
     * @param stringConverter converter.convert is called with the "alternative name" of the device to display
     *                        to render a proper user friendly name for a device
     * @return a list of valid video devices
     */
    @Override
    public List<VideoDevice> getVideoDevices(final StringConverter stringConverter) {
        return mParameterWriter.getVideoDevices(stringConverter);
    }

    /**
     * Method to start ffmpeg streaming.
     */
    private void start() {
        if (mFfmpeg != null) {
            while (mFfmpeg.isAlive()) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    LOG.error("Interrupted waiting for ffmpeg to stop");
                }
            }
        }

        // The process shares mParameters by reference. Setter calls made while streaming take
        // effect when the next command is built on a retry.
        mFfmpeg = new FfmpegStreamProcess(mParameterWriter, mParameters, mFfmpegListener);
        mFfmpeg.start();
    }


}
