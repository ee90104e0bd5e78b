/*
 * Checks that configuration choices made through the workspace and edge contexts take effect at
 * once and are also written to disk. One login is opened before the first test and closed after
 * the last, and every test shares it through static fields. The temporary runtime folder is static
 * as well, so it lasts for the whole class. Each test sets values and then either waits for the
 * matching event or reads the getters back. It then flushes the preferences and parses
 * configuration.properties to compare the stored strings. Each default a test reads is changed by
 * no other test, which keeps the shared session order-independent.
 */
package net.dalnovan.iws_desktop_context.context.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.TimeZone;

import net.dalnovan.ffmpeg_controller.VideoDevice;
import net.dalnovan.iws_desktop_context.backend.event.AudioCaptureDeviceEvent;
import net.dalnovan.iws_desktop_context.backend.event.AudioPlaybackDeviceEvent;
import net.dalnovan.iws_desktop_context.backend.event.TextScaleEvent;
import net.dalnovan.iws_desktop_context.backend.event.TimeZoneEvent;
import net.dalnovan.iws_desktop_context.backend.sound.AudioDevice;
import net.dalnovan.iws_desktop_context.context.EdgeContext;
import net.dalnovan.iws_desktop_context.context.WorkspaceContext;
import net.dalnovan.testsupport.StandInLogin;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Configuration menu's choices as MenuMainController and TimeDisplayLabelController pass
 * them on, each saved to configuration.properties and applied (events, getters).
 */
class ConfigurationMenuSettingsTest {

    @TempDir
    static Path sRuntimeDir;

    /**
     * Opened in login and closed in logout; every test reaches the workspace, context, preferences
     * and event waiting through it.
     */
    private static StandInLogin sLogin;

    @BeforeAll
    static void login() throws Exception {
        // Logs in with a fixed test account whose runtime files go under the shared folder, the
        // same folder savedConfiguration reads.
        sLogin = StandInLogin.as("alice", "alice123", sRuntimeDir);
    }

    @AfterAll
    static void logout() {
        sLogin.close();
    }

    @Test
    void audioDevicesAndProceedToneVolumeAreSavedAndApplied() throws Exception {
        WorkspaceContext workspace = sLogin.workspace();
        AudioDevice mic = new AudioDevice("Null Audio Capture", false, true, false);
        AudioDevice speaker = new AudioDevice("Null Audio Playback", false, false, true);
        workspace.setCaptureDevice(mic);
        workspace.setPlaybackDevice(speaker);
        // The predicate picks the event by class, so the cast holds; assertEquals compares the
        // whole AudioDevice, while the saved file below keeps only its name.
        assertEquals(mic, ((AudioCaptureDeviceEvent) sLogin.await(e -> e instanceof AudioCaptureDeviceEvent)).getAudioDevice());
        assertEquals(speaker, ((AudioPlaybackDeviceEvent) sLogin.await(e -> e instanceof AudioPlaybackDeviceEvent)).getAudioDevice());

        EdgeContext context = sLogin.context;
        context.setProceedToneVolume(-60f); // below the slider's range: stored as -50, silent
        assertTrue(context.isProceedToneMute());
        // A value inside the range is kept exactly and replaces the muted one, so the file ends up
        // holding -12.5 and not the clamped value.
        context.setProceedToneVolume(-12.5f);
        assertEquals(-12.5f, context.getProceedToneVolume());

        Properties saved = savedConfiguration();
        assertEquals("Null Audio Capture", saved.getProperty("audio.capture.device"));
        assertEquals("Null Audio Playback", saved.getProperty("audio.playback.device"));
        // The float goes through its string form, so -12.5f is written as the text -12.5.
        assertEquals("-12.5", saved.getProperty("tx.proceed.tone.volume"));
    }

    @Test
    void videoCaptureDeviceAndDisplayChoicesAreSavedAndReadBack() throws Exception {
        WorkspaceContext workspace = sLogin.workspace();
        assertTrue(workspace.isPreferEmbeddedVideoDisplay()); // nothing saved yet
        assertFalse(workspace.isVideoAutoPlay());

        // The label and the id differ on purpose: the getter below is checked by id, the saved key
        // by label.
        workspace.setSelectedVideoDevice(new VideoDevice("USB Camera", "video=USB Camera"));
        workspace.setPreferEmbeddedVideoDisplay(false);
        workspace.setVideoAutoPlay(true);

        assertEquals("video=USB Camera", workspace.getSelectedVideoDevice().getId());
        assertFalse(workspace.isPreferEmbeddedVideoDisplay());
        assertTrue(workspace.isVideoAutoPlay());
        Properties saved = savedConfiguration();
        // Only the label is written under this key; the id check above comes from the workspace
        // getter, not from the file.
        assertEquals("USB Camera", saved.getProperty("menu.video.capture.devices.label"));
        assertEquals("false", saved.getProperty("menu.prefer.embedded.video.display"));
        assertEquals("true", saved.getProperty("menu.autoplay.selected"));
    }

    @Test
    void missedInviteNoticeTextScaleAndTimeZoneAreSavedAndApplied() throws Exception {
        WorkspaceContext workspace = sLogin.workspace();
        EdgeContext context = sLogin.context;
        assertTrue(workspace.isDisplayMissedInvite());
        assertEquals(TimeZone.getDefault(), context.getTimeZone()); // the clock starts in local time

        workspace.setDisplayMissedInvite(false); // Notification > Hide missed invitations
        context.setTextScaleSize(1.5);
        // GMT's ID does not depend on the host's local zone, so the ID comparisons below are exact
        // on any machine.
        context.setTimeZone(TimeZone.getTimeZone("GMT"));

        // Both events are awaited before the getters are read, and each carries the value just
        // set.
        assertEquals(1.5, ((TextScaleEvent) sLogin.await(e -> e instanceof TextScaleEvent)).getScale());
        assertEquals("GMT", ((TimeZoneEvent) sLogin.await(e -> e instanceof TimeZoneEvent)).getTimeZone().getID());
        assertFalse(workspace.isDisplayMissedInvite());
        assertEquals(1.5, context.getTextScaleSize());
        assertEquals("GMT", context.getTimeZone().getID());
        context.setTextScaleSize(3); // beyond the slider: kept at 2.0
        assertEquals(2.0, context.getTextScaleSize());

        Properties saved = savedConfiguration();
        assertEquals("false", saved.getProperty("menu.missedinvites.selected"));
        // The file holds the last value written, the clamped 2.0 from setTextScaleSize(3), not the
        // 1.5 set first.
        assertEquals("2.0", saved.getProperty("text.scale.size"));
        assertEquals("GMT", saved.getProperty("time.zone.id"));
    }

    /** configuration.properties as the preferences write it to the runtime folder. */
    private static Properties savedConfiguration() throws Exception {
        // Pending preference writes are flushed first; without this the file could still hold
        // older values than the getters return.
        sLogin.prefs.flush();
        Properties saved = new Properties();
        // The file lives in the .properties subfolder of the runtime folder the login was given.
        try (Reader in = Files.newBufferedReader(sRuntimeDir.resolve(".properties").resolve("configuration.properties"))) {
            // Properties.load reads key=value lines, so every stored value is compared as a
            // string.
            saved.load(in);
        }
        return saved;
    }
}
