/*
 * The UI's contract for call and device control: choosing audio and video devices, per-media mute,
 * hold and volume, call status, media lookup and lifecycle, USB device registration, and
 * collaboration calls. Queries that may have to wait on the media stack answer through RxJava
 * Single values, while setters and the other lookups are synchronous. Most media operations take a
 * media uuid, and call teardown takes a collaboration uuid.
 */
package net.dalnovan.iws.app;

import io.reactivex.Single;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.Optional;

import net.dalnovan.client.audio.AudioDevice;
import net.dalnovan.client.pjsipwrapper.VideoDevice;
import net.dalnovan.client.pjsipwrapper.pjsip.CallStatus;
import net.dalnovan.eii.client.data.Collaboration;
import net.dalnovan.eii.client.data.Media;
import net.dalnovan.iws.storage.TalkerId;
import net.dalnovan.usb_controller.hid.DeviceWrapper;

/**
 * Calls, audio and video devices and USB push-to-talk devices of the session, as the UI drives
 * them. Media are addressed by their uuid or call uri.
 */
public interface CallController {

    /**
     * @return true once the SIP stack is ready
     */
    boolean isMuted();

    ByteBuffer getSharedBuffer();

    void setAudioInput(AudioDevice audioDevice);

    AudioDevice getAudioInput();

    void setAudioOutput(AudioDevice audioDevice);

    List<AudioDevice> getAudioDevices();

    boolean canUseAsInput(AudioDevice device);

    boolean canUseAsOutput(AudioDevice device);

    /**
     * Answers asynchronously, so callers must subscribe to the Single to get the value.
     */
    Single<Boolean> isSpeakerOn();

    void setMuted(String mediaUuid, boolean mute);

    void setOnHold(String mediaUuid, boolean mute);

    void setVolume(String mediaUuid, float volume);

    Single<Float> getVolume(String mediaUuid);

    Single<Boolean> isOnHold(String mediaUuid);

    Single<CallStatus> getCallStatus(String mediaUuid);

    Single<List<VideoDevice>> getVideoDevices();

    void setVideoInput(VideoDevice videoDevice);

    Single<Optional<VideoDevice>> getVideoInput();

    Media getMediaByUuid(String mediaUuid);

    Media findMedia(String ssrcOrUuid);

    void clearMedia();

    List<DeviceWrapper> getUsbDevices();

    Optional<TalkerId> getEndpoint(String collaborationUuid);

    /**
     * Callers must handle the empty case where no media is active.
     */
    Optional<Media> getActiveMedia();

    void startMedia(Media videoStream);

    void stopMedia(Media media);

    boolean isInCall(String mediaUuid);

    void releaseCall(String collaborationUuid);

    void addUsbDevice(DeviceWrapper selectedDevice);

    boolean isUsbDeviceAttached(DeviceWrapper deviceWrapper);

    void setMediaActive(Media media, boolean active);

    void attachCollaboration(Collaboration collaboration);

    void endCall(String collaborationUuid);

    boolean matchesCall(String mediaUuid, String identityUuid);
}
