/*
 * Connects the app's collaborations to SIP audio and video calls that a SipExecutor runs, and
 * tracks who is talking on each call. Media lists arrive as events. Once SIP reports ready, each
 * audio stream is dialled and each video stream is started as send or receive. collabToUris and
 * mediaByUri record every started URI, so later media lists, push notifications or releases can
 * hang up streams that disappeared. Talker events from the SIP layer are queued and matched to
 * identities through SSRC lookups under the talkerEvents lock. Audio and camera devices are chosen
 * from stored settings, outgoing video is sized to the chosen profile, and a USB push-to-talk
 * button unmutes the selected media.
 */
package net.dalnovan.iws.app;

import io.reactivex.Single;
import io.reactivex.rxjavafx.schedulers.JavaFxScheduler;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import javafx.application.Platform;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Mixer;

import net.dalnovan.client.audio.AudioDevice;
import net.dalnovan.client.audio.SoundPlayerFactory;
import net.dalnovan.client.pjsipwrapper.DesktopVideoWindowConfigurer;
import net.dalnovan.client.pjsipwrapper.VideoDevice;
import net.dalnovan.client.pjsipwrapper.VideoDirection;
import net.dalnovan.client.pjsipwrapper.config.LoggerConfig;
import net.dalnovan.client.pjsipwrapper.config.StunTurnConfig;
import net.dalnovan.client.pjsipwrapper.config.VideoConfig;
import net.dalnovan.client.pjsipwrapper.event.CallStatusEvent;
import net.dalnovan.client.pjsipwrapper.event.CallTalkerEvent;
import net.dalnovan.client.pjsipwrapper.event.EventSip;
import net.dalnovan.client.pjsipwrapper.event.SipEventsManager;
import net.dalnovan.client.pjsipwrapper.event.SipInitializedEvent;
import net.dalnovan.client.pjsipwrapper.pjsip.CallStatus;
import net.dalnovan.client.pjsipwrapper.pjsip.SipExecutor;
import net.dalnovan.eii.client.ClientSession;
import net.dalnovan.eii.client.CollaborationsManager;
import net.dalnovan.eii.client.data.Collaboration;
import net.dalnovan.eii.client.data.Media;
import net.dalnovan.eii.client.data.MediaSsrc;
import net.dalnovan.eii.client.data.PushAction;
import net.dalnovan.eii.client.data.PushCategory;
import net.dalnovan.eii.client.event.PushNotificationEvent;
import net.dalnovan.eii.client.event.collaboration.GetCollaborationMediaEvent;
import net.dalnovan.eii.client.event.collaboration.GetMyCollaborationsEvent;
import net.dalnovan.eii.client.event.login.ClientAuthUpdatedEvent;
import net.dalnovan.eii.client.event.media.GetMediaSsrcEvent;
import net.dalnovan.eii.client.event.media.VideoMediaCreatedEvent;
import net.dalnovan.eii.client.event.media.VideoMediaRemovedEvent;
import net.dalnovan.eii.client.http.ClientAuth;
import net.dalnovan.iws.events.PttDeviceEvent;
import net.dalnovan.iws.events.VideoCameraRemovedEvent;
import net.dalnovan.iws.events.CollaborationShareEvent;
import net.dalnovan.iws.events.CallVolumeEvent;
import net.dalnovan.iws.events.AudioCaptureChangedEvent;
import net.dalnovan.iws.events.AudioDevicesChangedEvent;
import net.dalnovan.iws.events.AudioPlaybackChangedEvent;
import net.dalnovan.iws.events.AudioSelectedEvent;
import net.dalnovan.iws.events.CallTalkerStoppedEvent;
import net.dalnovan.iws.events.AudioReceivedEvent;
import net.dalnovan.iws.events.AudioMuteChangedEvent;
import net.dalnovan.iws.storage.DevicePair;
import net.dalnovan.iws.storage.TalkerId;
import net.dalnovan.iws.preferences.PreferenceStore;
import net.dalnovan.iws.preferences.UsbPttDevice;
import net.dalnovan.iws.video.VideoProfile;
import net.dalnovan.iws.ui.FxUtils;
import net.dalnovan.iws.ui.AppController;
import net.dalnovan.iws.ui.LocaleManager;
import net.dalnovan.iws.ui.dialogs.ToastDuration;
import net.dalnovan.iws.ui.dialogs.ToastDialog;
import net.dalnovan.iws.ui.dialogs.AbstractDialog;
import net.dalnovan.usb_controller.DeviceListener;
import net.dalnovan.usb_controller.DevicePttListener;
import net.dalnovan.usb_controller.MicManager;
import net.dalnovan.usb_controller.MicMangerFactory;
import net.dalnovan.usb_controller.hid.DeviceWrapper;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.pjsip.pjsua2.CodecFmtp;
import org.pjsip.pjsua2.CodecFmtpVector;

import static net.dalnovan.client.pjsipwrapper.VideoDevice.Type.CAPTURE;
import static net.dalnovan.eii.client.data.Media.Type.AUDIO_STREAM;
import static net.dalnovan.eii.client.data.Media.Type.VIDEO_STREAM;
import static net.dalnovan.eii.client.http.rest.data.DeliveryType.WEB_SOCKETS;

/**
 * Acts as the SIP event sink, the audio-device listener, the call controller for the UI, and the
 * USB push-to-talk listener, so callbacks reach it from the event bus, the SIP layer, the audio
 * monitor and the USB layer.
 */
public class SipCallManager implements SipEventsManager, AudioDeviceListener, CallController, DeviceListener, DevicePttListener {

    private final static Logger log = LogManager.getLogger(SipCallManager.class);

    /**
     * Maps a collaboration uuid to the call URIs started for it. releaseCall and onMedia use these
     * lists to know which calls to hang up.
     */
    private final Map<String, List<String>> collabToUris = new ConcurrentHashMap<>();
    /**
     * Holds the last media list seen for each collaboration. processMedia checks it so that a
     * video stream already present in the previous list is not started again.
     */
    private final Map<String, List<Media>> collabMedia = new ConcurrentHashMap<>();
    /**
     * Keyed by the call URI that startAudioCall and startMedia store. Other methods pass their
     * argument straight in as the key.
     */
    private final Map<String, Media> mediaByUri = new ConcurrentHashMap<>();

    // PTT

    private final MicManager micManager;
    /**
     * Talkers currently transmitting across all collaborations. It is read and written only while
     * the talkerEvents lock is held.
     */
    private final Set<TalkerId> activeTalkers = new HashSet<>();
    /**
     * Per-collaboration set of transmitting talkers. An empty set marks the moment the last
     * speaker stopped.
     */
    private final Map<String, Set<TalkerId>> talkersByCollab = new HashMap<>();
    /**
     * Last speaker of a collaboration, recorded when its talker set empties and removed as soon as
     * anyone starts talking again. getEndpoint reads it.
     */
    private final Map<String, TalkerId> lastTalkerByCollab = new HashMap<>();
    /**
     * Queue of talker events still waiting for media or SSRC data. It also serves as the lock for
     * all talker state.
     */
    private final List<CallTalkerEvent> talkerEvents = new LinkedList<>();
    /**
     * Uuid of the audio media that was last unmuted. It is reset to null when that capture is
     * muted through setMuted.
     */
    private final AtomicReference<String> sharingUuid = new AtomicReference<>();
    private final SipExecutor sipExecutor;
    private final EventBus eventBus;
    private final ApplicationContext session;
    private final PreferenceStore settings;

    private DeviceWrapper pttDevice;
    private Media selectedMedia;
    /**
     * Written by onSipReady and read by onMedia, which may run on different threads, so the flag
     * is volatile.
     */
    private volatile boolean sipReady = false;
    /**
     * Maps the uuid of each video share this client created to its collaboration uuid. isInCall
     * and camera-removal handling read it.
     */
    final private Map<String, String> videoShares = new ConcurrentHashMap<>();

    /**
     * Creates the SIP executor and starts the USB mic manager. initialize must still be called
     * before any call can be placed.
     */
    public SipCallManager(ApplicationContext session,
                          PreferenceStore settings,
                          EventBus eventBus) {
        this.sipExecutor = new SipExecutor();
        this.eventBus = eventBus;
        this.session = session;
        this.settings = settings;

        AudioDeviceMonitor.getInstance().addListener(this);

        // The mic manager has to exist and be started before refreshPttDevice, because that method
        // lists and opens devices through it.
        this.micManager = MicMangerFactory.create(this);
        this.micManager.start();
        this.refreshPttDevice();
    }

    /**
     * Registers for bus events, sets the SIP auth headers, and configures PJSIP only when the
     * entry response carries at least one ICE server. Any exception during PJSIP setup is logged
     * and not rethrown, so the manager stays registered without a working SIP stack.
     */
    public final void initialize(ClientSession clientSession) {
        session.register(this);

        Map<String, String> headers = buildSipHeaders(clientSession.getClientAuth());
        sipExecutor.setHeaders(headers);

        var iceServers = clientSession.getClientAuth().getEntryResponse().getIceServers();
        if (iceServers != null && !iceServers.isEmpty()) {
            // Only the first ICE server is used. Any others in the list are ignored.
            var iceServer = iceServers.get(0);

            var loggerConfig = new LoggerConfig.Builder()
                    .setLogFilePath(System.getProperty("logfile.dir") + File.separator + "sip.log")
                    .setLogLevel(session.getColumnCount())
                    .setLogListener(new PjsipLogListener())
                    .create();

            // ICE is enabled with the first server's STUN URL and credentials, and TURN relaying
            // is switched off.
            var stunTurnConfig = new StunTurnConfig.Builder()
                    .setServerUri(iceServer.getStunUrl())
                    .setUsername(iceServer.getUsername())
                    .setPassword(iceServer.getCredential())
                    .setIceEnabled(true)
                    .setTurnEnabled(false)
                    .create();

            try {
                // The single H264 codec uses the same size, a frame rate of 30/1 and 2048000 bps
                // for both average and peak, for encoding and decoding alike.
                var videoConfig = new VideoConfig("H264");
                videoConfig.setPacking(1);
                videoConfig.setDir(1);
                videoConfig.setIgnoreFmtp(true);
                videoConfig.getEncFmt().setWidth(3904);
                videoConfig.getEncFmt().setHeight(2224);
                videoConfig.getEncFmt().setFpsNum(30);
                videoConfig.getEncFmt().setFpsDenum(1);
                videoConfig.getEncFmt().setAvgBps(2048000L);
                videoConfig.getEncFmt().setMaxBps(2048000L);

                videoConfig.getDecFmt().setWidth(3904);
                videoConfig.getDecFmt().setHeight(2224);
                videoConfig.getDecFmt().setFpsNum(30);
                videoConfig.getDecFmt().setFpsDenum(1);
                videoConfig.getDecFmt().setAvgBps(2048000L);
                videoConfig.getDecFmt().setMaxBps(2048000L);
                // Two decoder fmtp parameters are appended and then filled in by their positions 0
                // and 1.
                CodecFmtpVector decoderFmtpVector = videoConfig.getDecFmtp();
                decoderFmtpVector.add(new CodecFmtp());
                decoderFmtpVector.get(0).setName("profile-level-id");
                decoderFmtpVector.get(0).setVal("42e01f");
                decoderFmtpVector.add(new CodecFmtp());
                decoderFmtpVector.get(1).setName("packetization-mode");
                decoderFmtpVector.get(1).setVal("0");

                // This object is passed as the SipEventsManager, so SIP events such as
                // SipInitializedEvent, CallStatusEvent and CallTalkerEvent come back through
                // postEvent onto the bus.
                sipExecutor.initialize(this,
                        stunTurnConfig,
                        null,
                        loggerConfig,
                        Collections.singletonList(videoConfig),
                        new DefaultPlatformConfig(),
                        new DesktopVideoWindowConfigurer());

                sipExecutor.setVideoWindowRendererMaxFPS(120);
            } catch (Exception e) {
                log.error("Initializing PJSIP", e);
            }
        } else {
            log.error("Audio does not have valid ICE server list");
        }
    }

    /**
     * Unregisters from the bus before shutting the executor down, so no handler runs against a
     * stopped SIP stack.
     */
    public final void shutdown(boolean silent) {
        session.unregister(this);
        sipExecutor.shutdown(true);
    }

    /**
     * Returns the SIP-ready flag that onSipReady sets.
     */
    @Override
    public final boolean isMuted() {
        return this.sipReady;
    }

    @Override
    public final ByteBuffer getSharedBuffer() {
        return sipExecutor.getSharedVideoBuffer();
    }

    /**
     * Resolves the stored playback device name, which settings keep in the proxy host field. When
     * the stored name is missing or no longer a playback device, findAudioDevice falls back to the
     * first playback device and setAudioInput saves that choice. For example, a stored "USB
     * Headset" that is absent while "Speakers" exists makes "Speakers" the stored name. The nested
     * call inside setAudioInput then finds a matching name and stops there.
     */
    private AudioDevice getPlaybackDeviceOrDefault() {
        var settingsAudioDeviceName = session
                .getSettings()
                .getProxyHost();
        var audioDevice = findAudioDevice(settingsAudioDeviceName, true);
        if(audioDevice != null && !audioDevice.getName().equals(settingsAudioDeviceName)) {
            setAudioInput(audioDevice);
        }
        return audioDevice;
    }

    /**
     * Saves the playback device name, makes it the default for the sound player, pushes the
     * current capture and playback pair to SIP, and announces the change on the bus.
     */
    @Override
    public final void setAudioInput(AudioDevice audioDevice) {
        session
                .getSettings()
                .setProxyHost(audioDevice.getName());
        SoundPlayerFactory.setDefaultAudioDevice(audioDevice);
        sipExecutor.setAudioDevices(getSipCaptureDevice(), getSipPlaybackDevice());
        log.debug("Setting audio playback device {}", audioDevice);
        eventBus.post(new AudioPlaybackChangedEvent(audioDevice));
    }

    /**
     * Capture-side counterpart of getPlaybackDeviceOrDefault. The name is stored in the server URL
     * field, and a fallback device is saved through setAudioOutput.
     */
    @Override
    public final AudioDevice getAudioInput() {
        var settingsAudioDeviceName = session
                .getSettings()
                .getServerUrl();
        var audioDevice = findAudioDevice(settingsAudioDeviceName, false);
        if(audioDevice != null && !audioDevice.getName().equals(settingsAudioDeviceName)) {
            setAudioOutput(audioDevice);
        }
        return audioDevice;
    }

    /**
     * Saves the capture device name, then re-resolves both devices for SIP and posts
     * AudioCaptureChangedEvent.
     */
    @Override
    public final void setAudioOutput(AudioDevice audioDevice) {
        session
                .getSettings()
                .setServerUrl(audioDevice.getName());
        sipExecutor.setAudioDevices(getSipCaptureDevice(), getSipPlaybackDevice());
        log.debug("Setting audio capture device {}", audioDevice);
        eventBus.post(new AudioCaptureChangedEvent(audioDevice));
    }

    /**
     * Builds the device list from Java Sound mixers, skipping port mixers and three generic
     * default entries. A mixer with target lines can capture and one with source lines can play
     * back. A mixer with neither is still listed, with both flags false.
     */
    @Override
    public final List<AudioDevice> getAudioDevices() {
        List<AudioDevice> audioDevices = new ArrayList<>();
        Mixer minfo;
        for (Mixer.Info info : AudioSystem.getMixerInfo()) {
            boolean isCaptureDevice = false;
            boolean isPlaybackDevice = false;
            minfo = AudioSystem.getMixer(info);
            if (!info.getName().startsWith("Port") &&
                    !info.getName().equals("Default Audio Device") &&
                    !info.getName().equals("Primary Sound Capture Driver") &&
                    !info.getName().equals("Primary Sound Driver")) {
                if (minfo.getTargetLineInfo().length > 0) {
                    isCaptureDevice = true;
                }
                if (minfo.getSourceLineInfo().length > 0) {
                    isPlaybackDevice = true;
                }
                var deviceName = info.getName();
                audioDevices.add(new AudioDevice(deviceName, isCaptureDevice, isPlaybackDevice));
            }
        }
        return audioDevices;
    }

    /**
     * True only for a capture-capable device whose name equals the stored capture name, so at most
     * the currently selected device qualifies.
     */
    @Override
    public final boolean canUseAsInput(AudioDevice device) {
        boolean canCapture = false;
        if (device.isCaptureDevice()) {
            var settingsCapture = session
                    .getSettings()
                    .getServerUrl();
            if (device.getName().equals(settingsCapture)) {
                canCapture = true;
            }
        }
        return canCapture;
    }

    /**
     * True only for a playback-capable device whose name equals the stored playback name.
     */
    @Override
    public final boolean canUseAsOutput(AudioDevice device) {
        boolean canPlayback = false;
        if (device.isPlaybackDevice()) {
            var settingsPlayback = session
                    .getSettings()
                    .getProxyHost();
            if (device.getName().equals(settingsPlayback)) {
                canPlayback = true;
            }
        }
        return canPlayback;
    }

    @Override
    public final Single<Boolean> isSpeakerOn() {
        return sipExecutor.isAudioSpeakerOnly();
    }

    /**
     * The capture is muted in SIP for any id. Only a tracked audio media also updates sharingUuid
     * and posts AudioMuteChangedEvent, whose flag is the inverse of mute: true means the user is
     * now sending.
     */
    @Override
    public final void setMuted(String mediaUuid, boolean mute) {
        sipExecutor.muteCapture(mediaUuid, mute);
        var media = mediaByUri.get(mediaUuid);
        if (media != null) {
            if (media.getMediaType() == AUDIO_STREAM) {
                if (mute) {
                    sharingUuid.set(null);
                } else {
                    sharingUuid.set(media.getUuid());
                }
                eventBus.post(new AudioMuteChangedEvent(media, !mute));
            }
        }
    }

    @Override
    public final void setOnHold(String mediaUuid, boolean mute) {
        sipExecutor.mutePlayback(mediaUuid, mute);
    }

    /**
     * Must run on the JavaFX thread. The UI volume is squared before it reaches SIP, so 0.5
     * becomes 0.25 and 1.0 stays 1.0. The event carries the unsquared value.
     */
    @Override
    public final void setVolume(String mediaUuid, float volume) {
        if (!Platform.isFxApplicationThread()) {
            throw new IllegalStateException("Must call setPlaybackVolume from UiThread");
        }
        sipExecutor.setPlaybackVolume(mediaUuid, volume * volume);
        postEvent(new CallVolumeEvent(mediaUuid, volume));
    }

    /**
     * Taking the square root undoes the squaring in setVolume, so a stored 0.25 reads back as 0.5.
     */
    @Override
    public final Single<Float> getVolume(String mediaUuid) {
        // the executor holds the squared volume
        return sipExecutor.getPlaybackVolume(mediaUuid).map(aFloat -> (float) Math.sqrt(aFloat));
    }

    @Override
    public final Single<Boolean> isOnHold(String mediaUuid) {
        return sipExecutor.isPlaybackMuted(mediaUuid);
    }

    @Override
    public final Single<CallStatus> getCallStatus(String mediaUuid) {
        return sipExecutor.getCallStatus(mediaUuid);
    }

    /**
     * Removes non-capture devices and colour-bar generator entries from the emitted list in place,
     * so subscribers receive only real cameras.
     */
    @Override
    public final Single<List<VideoDevice>> getVideoDevices() {
        return sipExecutor.getVideoDevices()
                .doOnSuccess(videoDevices
                        -> videoDevices.removeIf(videoDevice ->
                        videoDevice.getType() != CAPTURE ||
                                videoDevice.getName().contains("Colorbar generator") ||
                                videoDevice.getName().contains("Colorbar-active")));
    }

    /**
     * Saves the camera name in the theme setting. It then hands SIP the chosen device together
     * with the first device of the filtered list, which contains only capture devices.
     */
    @Override
    public void setVideoInput(VideoDevice videoDevice) {
        session.getSettings().setTheme(videoDevice.getName());
        getVideoDevices()
                .doOnSuccess(videoDevices -> {
                    for(VideoDevice device : videoDevices) {
                        if(device.getType() == CAPTURE) {
                            if(log.isDebugEnabled()) {
                                log.debug("Setting capture device to: " + videoDevice.getName());
                            }
                            sipExecutor.setVideoDevice(videoDevice, device);
                            break;
                        }
                    }
                })
                .subscribe();
    }

    /**
     * Emits the camera whose name matches the stored setting. Otherwise it emits the first
     * available camera, and an empty Optional when there are no cameras at all.
     */
    @Override
    public final Single<Optional<VideoDevice>> getVideoInput() {
        var videoDeviceName = session.getSettings().getTheme();
        return Single.create(emitter ->
                getVideoDevices()
                        .doOnSuccess(videoDevices -> {
                            VideoDevice videoDevice = null;
                            for(VideoDevice device : videoDevices) {
                                if(device.getName().equals(videoDeviceName)) {
                                    videoDevice = device;
                                    break;
                                }
                            }
                            if(videoDevice == null && videoDevices.size() > 0) {
                                videoDevice = videoDevices.get(0);
                            }
                            emitter.onSuccess(Optional.ofNullable(videoDevice));
                        })
                        .subscribe()
        );
    }

    /**
     * Returns the tracked media only when it is a video stream. Audio or unknown ids give null.
     */
    @Override
    public final Media getMediaByUuid(String mediaUuid) {
        var media = mediaByUri.get(mediaUuid);
        if (media != null) {
            if (media.getMediaType() == VIDEO_STREAM) {
                return media;
            }
        }
        return null;
    }

    /**
     * Searches all tracked media with Media.returnOnFound and keeps the match only if it is a
     * video stream.
     */
    @Override
    public final Media findMedia(String ssrcOrUuid) {
        var media = Media.returnOnFound(mediaByUri.values(), ssrcOrUuid, media1 -> media1);
        if (media != null) {
            if (media.getMediaType() == VIDEO_STREAM) {
                return media;
            }
        }
        return null;
    }

    /**
     * Works out the outgoing video size from the selected camera and pushes it to SIP together
     * with a frame rate and bitrate taken from settings. Nothing happens when no camera is present
     * or the camera reports no formats.
     */
    @Override
    public final void clearMedia() {
        getVideoInput()
                .doOnSuccess(videoDevice -> {
                    var device = videoDevice.orElse(null);
                    if(device != null) {
                        if (device.getFormats().size() > 0) {
                            // Sorts the formats by descending pixel area, and on equal area puts
                            // the wider format first, so index 0 is the camera's largest mode.
                            device.getFormats().sort((o1, o2) -> {
                                long area1 = o1.getHeight() * o1.getWidth();
                                long area2 = o2.getHeight() * o2.getWidth();
                                if (area1 == area2) {
                                    //  if the area is same pick up the one with larger width
                                    return Long.compare(o2.getWidth(), o1.getWidth());
                                } else if (area1 > area2) {
                                    return -1;
                                } else {
                                    return 1;
                                }
                            });

                            VideoDevice.Format cameraResolution = device.getFormats().get(0);
                            // Scales the largest mode by the settings factor. For example,
                            // 1920x1080 with a factor of 0.5 becomes 960x540.
                            long codecWidth = (long) (cameraResolution.getWidth() * settings.getOpacity());
                            long codecHeight = (long) (cameraResolution.getHeight() * settings.getOpacity());

                            double newCodecWidth = codecWidth;
                            double newCodecHeight = codecHeight;
                            VideoProfile videoProfile = settings.getDisplayMode();
                            log.debug("Using video profile resolution: " + videoProfile.name());

                            // In landscape, the size is first fitted to the profile width and then
                            // to the profile height, keeping the aspect ratio. For example,
                            // 1920x1080 in a 1280x720 profile gives a factor of 2/3 and yields
                            // 1280x720. In a 640x480 profile it yields 640x360, and the height
                            // check then leaves it alone.
                            if (codecWidth >= codecHeight) {
                                if (newCodecWidth > videoProfile.getWidth()) {
                                    //Max width Bigger
                                    double factor = (double) videoProfile.getWidth() / newCodecWidth;
                                    newCodecWidth = newCodecWidth * factor;
                                    newCodecHeight = newCodecHeight * factor;
                                }
                                if (newCodecHeight > videoProfile.getHeight()) {
                                    //Max Height Bigger
                                    double factor = (double) videoProfile.getHeight() / newCodecHeight;
                                    newCodecWidth = newCodecWidth * factor;
                                    newCodecHeight = newCodecHeight * factor;
                                }
                            } else {
                                if (newCodecHeight > videoProfile.getWidth()) {
                                    //Max width Bigger
                                    double factor = (double) videoProfile.getWidth() / newCodecHeight;
                                    newCodecWidth = newCodecWidth * factor;
                                    newCodecHeight = newCodecHeight * factor;
                                }
                                if (newCodecWidth > videoProfile.getHeight()) {
                                    //Max Height Bigger
                                    double factor = (double) videoProfile.getHeight() / newCodecWidth;
                                    newCodecWidth = newCodecWidth * factor;
                                    newCodecHeight = newCodecHeight * factor;
                                }
                            }

                            // Casting truncates the scaled sizes toward zero.
                            codecWidth = (long) newCodecWidth;
                            codecHeight = (long) newCodecHeight;

                            // Odd sizes are rounded up to even. For example, 641 becomes 642.
                            if (codecWidth % 2 != 0) {
                                codecWidth++;
                            }
                            if (codecHeight % 2 != 0) {
                                codecHeight++;
                            }

                            // The zoom setting is rounded to whole frames per second, and the
                            // font-size setting is multiplied by 1000 to give the bitrate
                            // argument.
                            sipExecutor.setVideoQualityParameters(codecWidth, codecHeight, Math.round((float) settings.getZoom()), 1000L * settings.getFontSize());
                        }
                    }
                }).subscribe();
    }

    @Override
    public final List<DeviceWrapper> getUsbDevices() {
        return micManager.getAvailablePttDevices();
    }

    /**
     * Returns the talker recorded when the collaboration's last speaker stopped, or empty if
     * someone has started since or nobody has spoken.
     */
    @Override
    public final Optional<TalkerId> getEndpoint(String collaborationUuid) {
        synchronized (talkerEvents) {
            return Optional.ofNullable(lastTalkerByCollab.get(collaborationUuid));
        }
    }

    @Override
    public final Optional<Media> getActiveMedia() {
        return Optional.ofNullable(selectedMedia);
    }

    /**
     * Adds the URI to its collaboration's list at most once and maps it to the media before
     * dialling, so later status or talker events can find the media by URI.
     */
    private void startAudioCall(Media audioStream) {
        var uris = collabToUris
                .computeIfAbsent(audioStream.getCollaborationUuid(), k -> new ArrayList<>());
        if (!uris.contains(audioStream.getUri())) {
            uris.add(audioStream.getUri());
        }
        mediaByUri.put(audioStream.getUri(), audioStream);
        sipExecutor.makeCall(audioStream.getUri());
    }

    /**
     * Records the stream like startAudioCall. It then chooses SEND only when the media belongs to
     * this device and to the session's own identity; every other stream is received.
     */
    @Override
    public final void startMedia(Media videoStream) {
        var uris = collabToUris
                .computeIfAbsent(videoStream.getCollaborationUuid(), k -> new ArrayList<>());
        if (!uris.contains(videoStream.getUri())) {
            uris.add(videoStream.getUri());
        }
        mediaByUri.put(videoStream.getUri(), videoStream);

        VideoDirection direction;
        if (videoStream.getDeviceUuid().equals(session.getActiveClientSession().getClientAuth().getDeviceUuid()) &&
                videoStream.getOwnerUuid().equals(session.getWorldUuid2())) {
            direction = VideoDirection.SEND;
        } else {
            direction = VideoDirection.RECEIVE;
        }

        // For a send, the stored camera is applied again and, after dialling, clearMedia
        // recomputes the encoder size.
        if (direction == VideoDirection.SEND) {
            this.getVideoInput()
                    .doOnSuccess(videoDevice -> videoDevice.ifPresent(this::setVideoInput))
                    .subscribe();
        }

        sipExecutor.makeVideoCall(videoStream.getUri(), direction);
        if (direction == VideoDirection.SEND) {
            this.clearMedia();
        }
    }

    /**
     * Hangs up and removes the URI from the collaboration's list. The mediaByUri entry is left in
     * place, which processMedia later checks.
     */
    @Override
    public final void stopMedia(Media media) {
        stopVideoCallTo(media.getUri());
        collabToUris
                .computeIfPresent(media.getCollaborationUuid(), (key, value) -> {
                    value.remove(media.getUri());
                    return value;
                });
    }

    /**
     * Covers only video shares this client created through onVideoMediaCreated, not received
     * streams or audio calls.
     */
    @Override
    public final boolean isInCall(String mediaUuid) {
        return videoShares.containsKey(mediaUuid);
    }

    /**
     * Removes the collaboration's URI list and media list first, then hangs up each known URI by
     * type. Because the list is already gone, the stop helpers find nothing to remove and only
     * their hang-up takes effect.
     */
    @Override
    public final void releaseCall(String collaborationUuid) {
        var uris = collabToUris.remove(collaborationUuid);
        collabMedia.remove(collaborationUuid);
        if (uris != null) {
            for (String uri : uris) {
                var media = mediaByUri.get(uri);
                if (media != null) {
                    if (media.getMediaType() == VIDEO_STREAM) {
                        stopMedia(media);
                    } else {
                        stopAudioCall(media);
                    }
                }
            }
        }
    }

    /**
     * A device chosen by the user is also saved to preferences, unlike the automatic fallback in
     * refreshPttDevice.
     */
    @Override
    public final synchronized void addUsbDevice(DeviceWrapper selectedDevice) {
        applyPttDevice(selectedDevice, true);
    }

    /**
     * Compares vendor and product ids only, so two units of the same model count as the same
     * device.
     */
    @Override
    public final synchronized boolean isUsbDeviceAttached(DeviceWrapper deviceWrapper) {
        if(pttDevice != null &&
                pttDevice.getDevice().getVendorId() == deviceWrapper.getDevice().getVendorId() &&
                pttDevice.getDevice().getProductId() == deviceWrapper.getDevice().getProductId()) {
            return true;
        }
        return false;
    }

    /**
     * The event is posted before the selection changes. Deactivation clears the selection only
     * when the uuid matches, so deactivating some other media leaves the current push-to-talk
     * target unchanged.
     */
    @Override
    public final synchronized void setMediaActive(Media media, boolean active) {
        eventBus.post(new AudioSelectedEvent(media, active));
        if (active) {
            selectedMedia = media;
        } else {
            if (selectedMedia != null) {
                if (media != null && selectedMedia.getUuid().equals(media.getUuid())) {
                    selectedMedia = null;
                }
            }
        }
    }

    /**
     * Announces the share and asks the server to create video media. The outcome arrives later as
     * VideoMediaCreatedEvent in onVideoMediaCreated.
     */
    @Override
    public final void attachCollaboration(Collaboration collaboration) {
        eventBus.post(new CollaborationShareEvent(collaboration.getUuid(), true));
        session.getClientSession().getCollaborationsManager()
                .createVideoMedia(collaboration.getUuid(), "IWS Video");
    }

    /**
     * Asks the server to remove each video media in the collaboration that this identity owns and
     * that the app's call controller reports as in a call. The hang-up happens when
     * VideoMediaRemovedEvent comes back.
     */
    @Override
    public final void endCall(String collaborationUuid) {
        var manager = getCollaborationsManager();
        var media = manager.getVideoMedia(collaborationUuid);
        for (Media item : media) {
            if (item.getOwnerUuid().equals(session.getWorldUuid2())) {
                var callController = (CallController) session.getAppServices();
                if (callController.isInCall(item.getUuid())) {
                    manager.removeVideoMedia(collaborationUuid, item.getUuid());
                }
            }
        }
    }

    /**
     * Forwards events from the SIP layer to the shared bus, where this class's own handlers also
     * receive them.
     */
    public void postEvent(EventSip event) {
        eventBus.post(event);
    }

    /**
     * On failure the share is reported as off. On success the share is recorded before startMedia
     * so isInCall is already true while the call is set up.
     */
    @Subscribe
    public void onVideoMediaCreated(VideoMediaCreatedEvent event) {
        if (event.hasError()) {
            eventBus.post(new CollaborationShareEvent(event.getCollaborationUuid(), false));
            return;
        }
        log.debug("Video media created, starting video call (sharing).");
        videoShares.put(event.getMedia().getUuid(), event.getCollaborationUuid());
        startMedia(event.getMedia());
    }

    /**
     * Drops the share record and hangs up the URI given in the event.
     */
    @Subscribe
    public void onVideoMediaRemoved(VideoMediaRemovedEvent event) {
        if (event.hasError()) {
            return;
        }
        log.debug("Video media removed, stopping any video call");
        videoShares.remove(event.getMediaUuid());
        stopVideoCallTo(event.getCallUri());
    }

    /**
     * Requests each collaboration's media. The lists arrive later as GetCollaborationMediaEvent in
     * onMedia.
     */
    @Subscribe
    public void onCollab(GetMyCollaborationsEvent getMyCollaborationsEvent) {
        if (getMyCollaborationsEvent.hasError()) {
            return;
        }
        var collaborations = getMyCollaborationsEvent.getCollaborations();
        for (var c : collaborations) {
            getCollaborationsManager().getMedia(c.getUuid(), WEB_SOCKETS);
        }
    }

    /**
     * Ignored until SIP is ready, because onSipReady loads all media itself at that point.
     */
    @Subscribe
    public void onMedia(GetCollaborationMediaEvent getCollaborationMediaEvent) {
        if (getCollaborationMediaEvent.hasError()) {
            return;
        }
        if (!sipReady) {
            return;
        }
        // Starts or keeps each listed stream, then stops tracked URIs missing from the new list.
        // For example, tracked [a, b] and a new list [b, c] process b and c, then stop a.
        for (var media : getCollaborationMediaEvent.getMedia()) {
            processMedia(media);
        }
        var uris = new ArrayList<>(collabToUris.getOrDefault(getCollaborationMediaEvent.getCollaborationUuid(),
                Collections.emptyList()));
        uris.removeAll(getCollaborationMediaEvent.getMedia().stream()
                .map(Media::getUri)
                .collect(Collectors.toList()));
        for (var uri : uris) {
            var removedMediaStream = mediaByUri.get(uri);
            if (removedMediaStream != null) {
                log.warn("[WARN] Media stream removed. Stopping. {}", removedMediaStream.getUuid());
                if (removedMediaStream.getMediaType() == AUDIO_STREAM) {
                    stopAudioCall(removedMediaStream);
                } else if (removedMediaStream.getMediaType() == VIDEO_STREAM) {
                    stopMedia(removedMediaStream);
                }
            }
        }
        // Stored only after processing, so processMedia compared each video stream against the
        // previous list.
        collabMedia.put(getCollaborationMediaEvent.getCollaborationUuid(), getCollaborationMediaEvent.getMedia());
    }

    /**
     * When SIP becomes ready, sets the video size and audio devices, then synchronously loads
     * every collaboration's media and starts it. A not-ready event only clears the flag.
     */
    @Subscribe
    public void onSipReady(SipInitializedEvent sipReadyEvent) {
        this.sipReady = sipReadyEvent.isInitialized();
        if (this.sipReady) {
            log.debug("SIP is ready, starting audio calls.");
            this.clearMedia();
            sipExecutor.setAudioDevices(getSipCaptureDevice(), getSipPlaybackDevice());
            var collaborations = getCollaborationsManager()
                    .getMyCollaborations(WEB_SOCKETS);
            for (var collaboration : collaborations) {
                // get() waits for the media list before moving on to the next collaboration.
                var mediaStreams = getCollaborationsManager().getMedia(collaboration.getUuid(), WEB_SOCKETS).get();
                for (var media : mediaStreams) {
                    processMedia(media);
                }
                collabMedia.put(collaboration.getUuid(), mediaStreams);
            }
            log.debug("Media are auto-started");
        }
    }

    /**
     * The pressed flag carries connect or disconnect here, as posted by onDeviceAdded and
     * onDeviceRemoved. The toast is built on the JavaFX thread.
     */
    @Subscribe
    public void onPttDeviceEvent(PttDeviceEvent pttDeviceEvent) {
        FxUtils.runLater(() -> {
            log.debug("Showing USB PTT toast message");
            AbstractDialog toast;
            if(pttDeviceEvent.isPressed()) {
                toast = new ToastDialog(AppController.getInstance().getMainStage(),
                        LocaleManager.bindMessage("toast_usb_ptt_connected"),
                        ToastDuration.SHORT);
            } else {
                toast = new ToastDialog(AppController.getInstance().getMainStage(),
                        LocaleManager.bindMessage("toast_usb_ptt_disconnected"),
                        ToastDuration.SHORT);
            }
            toast.show();
        });
    }

    /**
     * A 401 triggers a token refresh and only logs the result. A 404 on a tracked URI invalidates
     * the collaboration's cached media and fetches it again, and the new list then flows through
     * onMedia.
     */
    @Subscribe
    public void onCallStatus(CallStatusEvent event) {
        if (event.getStatus() == CallStatus.DISCONNECTED) {
            log.debug("Call {} has disconnected: {}", event.getRemoteUri(), event.getStatus());
        }
        if (event.getSipCode() == 401) {
            log.info("SIP 401. Refreshing token.");
            session.getClientSession().refreshTokensOnSIP401((error, nothing) -> {
                if (error == null) {
                    log.info("SIP 401 - Tokens refreshed");
                } else {
                    if (log.isWarnEnabled()) {
                        log.warn("Unable to refresh tokens: " + error);
                    }
                }
            });
        }
        if (event.getSipCode() == 404) {
            log.info("SIP 404. Re-fetching media.");
            var media = mediaByUri.get(event.getRemoteUri());
            if (media != null) {
                session.getClientSession().getCollaborationsManager().invalidateMedia(media.getCollaborationUuid());
                session.getClientSession().getCollaborationsManager().getMedia(media.getCollaborationUuid(), WEB_SOCKETS);
            }
        }
    }

    @Subscribe
    public void onClientAuthUpdated(ClientAuthUpdatedEvent clientAuthUpdatedEvent) {
        var headers = buildSipHeaders(clientAuthUpdatedEvent.getClientAuth());
        sipExecutor.setHeaders(headers);
    }

    /**
     * A RECONNECT is acted on only when both identity and device match this client and the media
     * still exists. An ICE session failure waits a random 10 to 19 seconds, because nextInt(10)
     * gives 0 to 9 before the 10 is added; other reasons reconnect at once. A REMOVE with the
     * IDENTITY category releases every call of the collaboration.
     */
    @Subscribe
    public void onPushNotification(PushNotificationEvent event) {
        var action = event.getPushNotification().getAction();
        var details = event.getPushNotification().getDetails();
        if (action == PushAction.RECONNECT) {
            log.debug("Got a RECONNECT with reason: " + details.getReason());
            if (details.getEntityUuid().equals(session.getWorldUuid2()) &&
                    details.getDeviceUuid().equals(session.getClientSession().getClientAuth().getDeviceUuid())) {
                log.debug("The RECONNECT is for me");
                var manager = getCollaborationsManager();
                var media = manager.getMediaItem(details.getCollaborationUuid(), details.getMediaUuid());
                if (media == null) {
                    if (log.isWarnEnabled()) {
                        log.warn("RECONNECT was issued for a non-existent call: " + details.getCollaborationUuid());
                    }
                    return;
                }
                log.debug("We have the correct RECONNECT media");
                long delay = 0;
                if (StringUtils.equals("ICE_SESSION_FAILURE", details.getReason())) {
                    Random rand = new Random();
                    delay = rand.nextInt(10) + 10;
                }
                sipExecutor.reconnect(media.getUri(), true, delay, TimeUnit.SECONDS);
            }
        } else if (action == PushAction.REMOVE && event.getPushNotification().getCategory() == PushCategory.IDENTITY) {
            releaseCall(details.getCollaborationUuid());
        }
    }

    /**
     * Queues the event and tries to resolve the whole queue under the talker lock.
     */
    @Subscribe
    public void onCallTalker(CallTalkerEvent callTalkerEvent) {
        synchronized (talkerEvents) {
            talkerEvents.add(callTalkerEvent);
            this.processTalkerEvents();
        }
    }

    /**
     * A finished SSRC fetch may resolve events that were waiting for it, so the queue is retried.
     */
    @Subscribe
    public void onMediaSsrc(GetMediaSsrcEvent getMediaSsrcEvent) {
        synchronized (talkerEvents) {
            this.processTalkerEvents();
        }
    }

    /**
     * Caller must hold the talkerEvents lock. Events are handled in arrival order, and the loop
     * stops at the first one that cannot be resolved yet, so later start and stop events never
     * overtake it.
     */
    private void processTalkerEvents() {
        var iterator = talkerEvents.iterator();
        while (iterator.hasNext()) {
            var event = iterator.next();
            var media = mediaByUri.get(event.getUri());
            if (media != null) {
                // An event for non-audio media, or for an unknown URI below, waits up to 3000 ms
                // for media to appear and is then dropped.
                if (media.getMediaType() != AUDIO_STREAM) {
                    if (System.currentTimeMillis() - event.getCreateTime() > 3000) {
                        log.warn("A CallTalkerEvent aged out with no media");
                        iterator.remove();
                        continue;
                    }
                    return;
                }
                // Looks up the SSRC owner in the cached mapping first. false here means no
                // refetch.
                List<MediaSsrc> ssrcList = session.getClientSession()
                        .getCollaborationsManager()
                        .getMediaSsrc(media.getUuid(), false);
                String ssrcOwner = null;
                for (var mediaSsrc : ssrcList) {
                    if (Long.valueOf(mediaSsrc.getSsrc()).equals(event.getSsrc())) {
                        ssrcOwner = mediaSsrc.getIdentityUuid();
                        break;
                    }
                }
                // With no owner found, the event waits and a fresh mapping is requested, whose
                // result re-enters through onMediaSsrc. After 8000 ms it is dropped. For example,
                // an event created at 0 is refetched at 5000 and dropped at 9000.
                if (ssrcOwner == null) {
                    if ((System.currentTimeMillis() - event.getCreateTime()) > 8000) {
                        log.warn("A CallTalkerEvent aged out with no ssrc mapping.");
                        iterator.remove();
                    } else {
                        session.getClientSession().getCollaborationsManager().getMediaSsrc(media.getUuid(), true);
                        return;
                    }
                } else { //not-null
                    iterator.remove();
                    var talkerId = new TalkerId(media.getUuid(), ssrcOwner);
                    // A start adds the talker to both sets and clears the collaboration's last
                    // talker. A stop removes it and records it as last talker once the
                    // collaboration's set is empty.
                    if (event.isTransmitting()) {
                        activeTalkers.add(talkerId);
                        var talkers = this.talkersByCollab.computeIfAbsent(media.getCollaborationUuid(), k -> new HashSet<>());
                        talkers.add(talkerId);
                        this.lastTalkerByCollab.remove(media.getCollaborationUuid());
                    } else {
                        activeTalkers.remove(talkerId);
                        var talkers = this.talkersByCollab.computeIfAbsent(media.getCollaborationUuid(), k -> new HashSet<>());
                        talkers.remove(talkerId);
                        if (talkers.size() == 0) {
                            lastTalkerByCollab.put(media.getCollaborationUuid(), talkerId);
                        }
                    }
                    eventBus.post(new AudioReceivedEvent(media, talkerId.getName(), event.isTransmitting()));
                    // CallTalkerStoppedEvent is posted only when no one is talking in any
                    // collaboration.
                    if (activeTalkers.size() == 0) {
                        eventBus.post(new CallTalkerStoppedEvent(media.getUuid(), ssrcOwner));
                    }
                }
            } else {
                if (System.currentTimeMillis() - event.getCreateTime() > 3000) {
                    log.warn("A CallTalkerEvent aged out with no media");
                    iterator.remove();
                    continue;
                }
                return;
            }
        }
    }

    @Override
    public final boolean matchesCall(String mediaUuid, String identityUuid) {
        synchronized (talkerEvents) {
            return activeTalkers.contains(new TalkerId(mediaUuid, identityUuid));
        }
    }

    /**
     * Holding the button unmutes the selected media and releasing it mutes again. Without a
     * selected media, presses do nothing.
     */
    @Override
    public void onPushed(DeviceWrapper device, boolean isPushed) {
        if(selectedMedia != null) {
            if(log.isDebugEnabled()) {
                log.debug("USB PTT button pushed on " +
                        selectedMedia.getCollaborationUuid() +
                        ": " +
                        isPushed);
            }
            setMuted(selectedMedia.getUri(), !isPushed);
        }
    }

    /**
     * Announces the new device, then re-runs device selection so a saved device that was just
     * plugged in takes over.
     */
    @Override
    public void onDeviceAdded(DeviceWrapper device) {
        if(log.isDebugEnabled()) {
            log.debug("New USB PTT device attached: " + device.getProduct());
        }
        eventBus.post(new PttDeviceEvent(device, true));
        this.refreshPttDevice();
    }

    @Override
    public void onDeviceRemoved(DeviceWrapper device) {
        if(log.isDebugEnabled()) {
            log.debug("USB PTT device removed: " + device.getProduct());
        }
        eventBus.post(new PttDeviceEvent(device, false));
        this.refreshPttDevice();
    }

    /**
     * Reads the current camera and the device list together, then continues on the JavaFX thread.
     * If a share is running and its camera is no longer listed, every share's collaboration is
     * ended and the removal is announced. Audio devices are re-resolved in all cases.
     */
    @Override
    public final void onAudioDevicesChanged() {
        log.info("Audio device count changed. Refreshing.");
        Single
                .zip(sipExecutor.getCaptureVideoDevice(),
                        sipExecutor.getVideoDevices(),
                        DevicePair::new)
                .observeOn(JavaFxScheduler.platform())
                .doOnSuccess(pair -> {
                    pair.getFirst().ifPresent(videoDevice -> {
                        if (videoShares.size() > 0) {
                            if (!pair.getSecond().contains(videoDevice)) {
                                log.info("Video camera [" + videoDevice.getName() + "] disconnected. Stopping share.");
                                videoShares.forEach((k, v) -> endCall(v));
                                eventBus.post(new VideoCameraRemovedEvent(videoDevice));
                            }
                        }
                    });
                    sipExecutor.setAudioDevices(getSipCaptureDevice(), getSipPlaybackDevice());
                    eventBus.post(new AudioDevicesChangedEvent());
                })
                .subscribe();
    }

    /**
     * Audio streams are always dialled. A video stream owned by this device and identity but not
     * tracked in mediaByUri is asked to be removed from the server. Other video streams start only
     * when the setting is on and the stream was not already in the collaboration's previous list.
     */
    private void processMedia(Media media) {
        if (media.getMediaType() == AUDIO_STREAM) {
            startAudioCall(media);
        } else if (media.getMediaType() == VIDEO_STREAM) {
            if (media.getDeviceUuid().equals(session.getActiveClientSession().getClientAuth().getDeviceUuid()) &&
                    media.getOwnerUuid().equals(session.getWorldUuid2()) &&
                    !mediaByUri.containsKey(media.getUri())) {
                // Lingering
                log.debug("Removing lingering video media {}", media.getLabel());
                this.getCollaborationsManager().removeVideoMedia(media.getCollaborationUuid(), media.getUuid());
            } else if (settings.isSoundOn()) {
                // computeIfAbsent stores an empty list for a new collaboration, so its first video
                // streams are all started.
                var list = collabMedia.computeIfAbsent(media.getCollaborationUuid(), k -> new ArrayList<>(0));
                if (!list.contains(media)) {
                    log.debug("Video auto start enabled, playing video.");
                    this.startMedia(media);
                }
            }
        }
    }

    private void stopVideoCallTo(String uri) {
        log.debug("Stopping video call to {}", uri);
        sipExecutor.hangup(uri);
    }

    /**
     * Removes the URI from its collaboration's list before hanging up, so onMedia and releaseCall
     * no longer treat it as live.
     */
    private void stopAudioCall(Media media) {
        log.debug("Stopping audio call to {}", media.getUri());
        var uris = collabToUris.get(media.getCollaborationUuid());
        if (uris != null) {
            uris.remove(media.getUri());
            log.debug("Remove audio media {} {}", media.getCollaborationUuid(), media.getUri());
        }
        sipExecutor.hangup(media.getUri());
    }

    /**
     * Opens the saved device when its vendor and product ids match a connected one. Otherwise the
     * first connected device is used without saving, so the saved choice is still picked up when
     * that device returns.
     */
    private void refreshPttDevice() {
        var settingsPttDevice = settings.getSortOrder();
        boolean assigned = false;
        if (settingsPttDevice != null) {
            for (var device : micManager.getAvailablePttDevices()) {
                if (device.getDevice().getProductId() == settingsPttDevice.getProductId() &&
                        device.getDevice().getVendorId() == settingsPttDevice.getVendorId()) {
                    applyPttDevice(device, true);
                    assigned = true;
                    break;
                }
            }
        }
        if(!assigned) {
            var availableDevices = micManager.getAvailablePttDevices();
            if (availableDevices.size() > 0) {
                log.info("No available saved USB PTT device, using first available...");
                applyPttDevice(availableDevices.get(0), false);
            }
        }
    }

    /**
     * Closes the previous device before opening the new one, even when both are the same device,
     * so only one device stays open.
     */
    private synchronized void applyPttDevice(DeviceWrapper pttDevice, boolean updatePrefs) {
        if(log.isDebugEnabled()) {
            log.debug("Setting selected PTT device as: " + pttDevice.getProduct() + ", saving: " + updatePrefs);
        }
        if (updatePrefs) {
            settings.setSortOrder(new UsbPttDevice(pttDevice.getDevice().getVendorId(), pttDevice.getDevice().getProductId()));
        }
        if(this.pttDevice != null) {
            micManager.closeDevice(this.pttDevice);
        }
        this.pttDevice = pttDevice;
        micManager.openDevice(pttDevice, this);
    }

    private CollaborationsManager getCollaborationsManager() {
        return session.getClientSession().getCollaborationsManager();
    }

    /**
     * Builds the token and device headers for SIP requests. The token values are never logged. If
     * reading any value throws, the exception is logged and the headers added up to that point are
     * returned.
     */
    private static Map<String, String> buildSipHeaders(ClientAuth clientAuth) {
        Map<String, String> headers = new HashMap<>();
        try {
            log.debug("getSipHeaders(ClientSession)");

            headers.put("X-EDGE-UNITE", clientAuth.getToken().getIdToken());
            if (log.isTraceEnabled()) {
                log.trace("X-EDGE-UNITE: <redacted>");
            }

            headers.put("Authorization", "Bearer Token=" + clientAuth.getToken().getAccessToken());
            if (log.isTraceEnabled()) {
                log.trace("Authorization: <redacted>");
            }

            headers.put("X-DEVICE-UUID", clientAuth.getDeviceUuid());
            if (log.isTraceEnabled()) {
                log.trace("X-DEVICE-UUID:" + clientAuth.getDeviceUuid());
            }

        } catch (Exception e) {
            log.debug("Get SipHeaders failed", e);
        }
        return headers;
    }

    /**
     * Returns the device whose name matches and which supports the requested role. Failing that,
     * it returns the first device with that role, and null when none exists. A null name goes
     * straight to the fallback.
     */
    private AudioDevice findAudioDevice(String deviceName, boolean playbackDevice) {
        var audioDevice = (AudioDevice) null;
        var audioDevices = this.getAudioDevices();
        if (deviceName != null) {
            for (var device : audioDevices) {
                if (device.getName().equals(deviceName)) {
                    if ((device.isPlaybackDevice() && playbackDevice) ||
                            (device.isCaptureDevice() && !playbackDevice)) {
                        audioDevice = device;
                        break;
                    }
                }
            }
        }
        if (audioDevice == null) {
            // Find "any" device
            for (var device : audioDevices) {
                if (!playbackDevice && device.isCaptureDevice()) {
                    return device;
                } else if (playbackDevice && device.isPlaybackDevice()) {
                    audioDevice = device;
                    break;
                }
            }
        }
        return audioDevice;
    }

    /**
     * Converts the resolved playback device for the SIP wrapper, and returns null when none
     * exists. Resolving may also save a fallback device as a side effect.
     */
    private net.dalnovan.client.pjsipwrapper.AudioDevice getSipPlaybackDevice() {
        var audioDevice = getPlaybackDeviceOrDefault();
        if (audioDevice != null) {
            return new net.dalnovan.client.pjsipwrapper.AudioDevice(
                    audioDevice.getName(),
                    audioDevice.isCaptureDevice(),
                    audioDevice.isPlaybackDevice());
        }
        return null;
    }

    /**
     * Converts the resolved capture device in the same way, and may likewise save a fallback
     * capture device.
     */
    private net.dalnovan.client.pjsipwrapper.AudioDevice getSipCaptureDevice() {
        var audioDevice = getAudioInput();
        if (audioDevice != null) {
            return new net.dalnovan.client.pjsipwrapper.AudioDevice(
                    audioDevice.getName(),
                    audioDevice.isCaptureDevice(),
                    audioDevice.isPlaybackDevice());
        }
        return null;
    }
}
