/*
 * Declares the operations a SIP client engine offers. These cover initialization with event, ICE,
 * TLS, logging, video and platform settings, then call control, per-call and device-wide audio
 * levels, device selection and shutdown. Calls are addressed by string call ids, and queries
 * return RxJava Single values, so results reach subscribers asynchronously instead of being
 * returned directly.
 */
package net.dalnovan.client.pjsipwrapper;

import io.reactivex.Single;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import net.dalnovan.client.pjsipwrapper.config.LoggerConfig;
import net.dalnovan.client.pjsipwrapper.config.PlatformConfig;
import net.dalnovan.client.pjsipwrapper.config.StunTurnConfig;
import net.dalnovan.client.pjsipwrapper.config.TlsKeyConfig;
import net.dalnovan.client.pjsipwrapper.config.VideoConfig;
import net.dalnovan.client.pjsipwrapper.event.SipEventsManager;
import net.dalnovan.client.pjsipwrapper.pjsip.CallStatus;

public interface SipContext {

    void initialize(
            SipEventsManager sipEventsManager,
            StunTurnConfig iceStunTurnConfig,
            TlsKeyConfig tlsKeyConfig,
            LoggerConfig loggerConfig,
            List<VideoConfig> videoConfigs,
            PlatformConfig platformConfig,
            VideoWindowConfigurer videoWindowConfigurer
    );

    void setHeaders(Map<String, String> headers);

    void setOptionalLocalIp(String ipAddress);

    void setVideoQualityParameters(
            long initialVideoBitrate,
            long videoMaxBitrate,
            int defaultMaxFps,
            long maxVideoMtu
    );

    void makeCall(String sipUri);

    void makeVideoCall(String sipUri,
                       VideoDirection videoDirection);

    /**
     * reinviteDelay is read in the unit given by timeUnit, for example 500 with MILLISECONDS.
     */
    void reconnect(String callId,
                   boolean withMedia,
                   long reinviteDelay,
                   TimeUnit timeUnit);

    void reconnectAllAudio();

    Single<CallStatus> getCallStatus(String callId);

    void hangup(String callId);


    void mutePlayback(String callId, boolean mute);

    /**
     * Per-call playback volume is a float, whereas the call-less overload below takes an int
     * level.
     */
    void setPlaybackVolume(String callId, float volume);

    Single<Float> getPlaybackVolume(String callId);

    Single<Boolean> isPlaybackMuted(String callId);


    void muteCapture(String callId, boolean mute);

    Single<Boolean> isCaptureMuted(String callId);



    /**
     * Methods without a callId act on the device-wide playback volume and microphone gain rather
     * than on a single call.
     */
    Single<Integer> getPlaybackVolume();

    void setPlaybackVolume(int playbackVolume);

    Single<Integer> getMicrophoneGainLevel();

    void setMicrophoneGainLevel(int gainLevel);


    void shutdown(boolean fast);

    void hangupAllCalls();


    void setDeviceOrientation(int rotation);

    /**
     * Takes the devices to use for capture and for playback as AudioDevice values, such as those
     * listed by getAudioDevices.
     */
    void setAudioDevices(
            AudioDevice captureDevice,
            AudioDevice playbackDevice);

    void setVideoDevice(
            VideoDevice captureDevice,
            VideoDevice renderDevice
    );

    Single<Optional<VideoDevice>> getCaptureVideoDevice();

    Single<List<VideoDevice>> getVideoDevices();

    Single<List<AudioDevice>> getAudioDevices();

    Single<Boolean> isAudioSpeakerOnly();

    void holdAllCalls();

    void unholdAllCalls();

    void setVideoWindowRendererMaxFPS(int maxFPS);

    ByteBuffer getSharedVideoBuffer();
}
