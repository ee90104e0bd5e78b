package net.dalnovan.iws_desktop_context.context.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.control.Slider;
import javafx.scene.layout.StackPane;
import javafx.stage.Stage;

import org.apache.commons.io.output.TeeOutputStream;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import net.dalnovan.commons.data.Incident;
import net.dalnovan.commons.data.IncidentMember;
import net.dalnovan.ffmpeg_controller.FfmpegListener;
import net.dalnovan.iws.ui.components.video.VideoView;
import net.dalnovan.iws.ui.dialogs.VideoConfirmQualityDialog;
import net.dalnovan.iws.ui.dialogs.VideoQualityController;
import net.dalnovan.iws_desktop_context.backend.event.VideoDeviceUnavailableEvent;
import net.dalnovan.iws_desktop_context.backend.event.VideoExpandedEvent;
import net.dalnovan.iws_desktop_context.backend.event.VideoStartedEvent;
import net.dalnovan.iws_desktop_context.backend.event.VideoStoppedEvent;
import net.dalnovan.iws_desktop_context.backend.smaxe.Video;
import net.dalnovan.iws_desktop_context.backend.smaxe.VideoPlayer;
import net.dalnovan.iws_desktop_context.context.IncidentContext;
import net.dalnovan.iws_desktop_context.context.VideoManager;
import net.dalnovan.testsupport.Fx;
import net.dalnovan.testsupport.StandInLogin;

/**
 * Video jobs as the program runs them, logged in to the stand-in servers as bob, a member of the
 * seeded incident "Harbor Fire" with the camera /MetroPD/Cam-Main-St: receiving the camera
 * and sharing our own camera through the incident's VideoManagerImpl, and the video quality
 * settings through the dialog's own controller and confirmation.
 */
@Timeout(value = 60, unit = TimeUnit.SECONDS)
class VideoJobsTest {

    static final String CAMERA = "/MetroPD/Cam-Main-St";

    @TempDir
    Path mDir;

    private final PrintStream mStdout = System.out;
    private final ByteArrayOutputStream mServerLog = new ByteArrayOutputStream();
    private StandInLogin mBob;

    private IncidentContext harbor() throws Exception {
        System.setOut(new PrintStream(new TeeOutputStream(mStdout, mServerLog), true));
        mBob = StandInLogin.as("bob", "bob123", mDir);
        IncidentContext[] found = new IncidentContext[1];
        StandInLogin.until(() -> {
            for (Incident i : mBob.workspace().getIncidents()) {
                if ("Harbor Fire".equals(i.getIncidentNetName())) {
                    found[0] = mBob.workspace().getIncidentContext(i.getIncidentNetId());
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private String serverLog() {
        return mServerLog.toString();
    }

    @AfterEach
    void stop() {
        try {
            if (mBob != null) {
                mBob.close();
            }
        } finally {
            System.setOut(mStdout);
        }
    }

    @Test
    void memberCameraPlaysFromItsFlowUrlAndPopsOut() throws Exception {
        IncidentContext harbor = harbor();
        String id = harbor.getIncident().getIncidentNetId();
        IncidentMember camera = harbor.getMembers(null, null).stream()
                .filter(m -> CAMERA.equals(m.getEndpointId())).findFirst().orElseThrow();
        VideoManager videos = harbor.getVideoManager();

        videos.startReceiveVideo(camera); // the member's video button
        VideoStartedEvent started = mBob.await(e -> e instanceof VideoStartedEvent);
        videos.expandVideo(camera); // expand: VideoDisplayService opens the VideoDialog
        mBob.await(e -> e instanceof VideoExpandedEvent);
        videos.stopReceiveVideo(camera);

        assertEquals("rtsp://127.0.0.1:8554/" + id + CAMERA, started.getVideoHolder().getUrl());
        assertTrue(serverLog().contains("video " + CAMERA + " receive true in " + id));
        StandInLogin.until(() -> serverLog().contains("video " + CAMERA + " receive false in " + id));
        // the server's "connected" status for the start may be handled after the stop and add a bare
        // holder again, which its "idle" status for the stop takes off
        StandInLogin.until(() -> videos.getVideoHolder(CAMERA) == null);
    }

    @Test
    void videoTileShutDownTakesItsViewOffThePlayersFrames() throws Exception {
        IncidentContext harbor = harbor();
        Fx.start();
        IncidentMember camera = harbor.getMembers(null, null).stream()
                .filter(m -> CAMERA.equals(m.getEndpointId())).findFirst().orElseThrow();
        harbor.getVideoManager().startReceiveVideo(camera);
        StandInLogin.until(() -> harbor.getVideoManager().getVideoHolder(CAMERA) != null
                && harbor.getVideoManager().getVideoHolder(CAMERA).getVideoPlayer() != null);
        VideoPlayer player = harbor.getVideoManager().getVideoHolder(CAMERA).getVideoPlayer();

        // the tile as the incident window and the video dialog load it, then the older 001 tile on that layout
        for (boolean older : new boolean[] {false, true}) {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/layout/incident/video/item_video.fxml"));
            if (older) {
                loader.setControllerFactory(type -> new net.dalnovan.iws.ui.controllers.ItemVideoController());
            }
            VideoView view = Fx.call(() -> {
                StackPane content = loader.load();
                Object tile = loader.getController();
                tile.getClass().getMethod("setIncidentContext", IncidentContext.class, IncidentMember.class, boolean.class)
                        .invoke(tile, harbor, camera, false);
                content.resize(320, 180); // its first size lets the tile attach its view to the player
                return (VideoView) loader.getNamespace().get("videoView");
            });
            StandInLogin.until(() -> paintedViews(player).contains(view));

            Fx.call(() -> loader.getController().getClass().getMethod("shutdownVideo").invoke(loader.getController()));
            assertFalse(paintedViews(player).contains(view));
        }
        harbor.getVideoManager().stopReceiveVideo(camera);
    }

    /** The views the player's Video hands its frames to. */
    @SuppressWarnings("unchecked")
    private static List<Object> paintedViews(VideoPlayer player) {
        try {
            Method getVideo = player.getClass().getMethod("getVideo");
            getVideo.setAccessible(true); // the players are package-private
            Video video = (Video) getVideo.invoke(player);
            Field listeners = Video.class.getDeclaredField("mPaintListeners");
            listeners.setAccessible(true);
            return new ArrayList<>((List<WeakReference<Object>>) listeners.get(video)).stream().map(WeakReference::get)
                    .collect(Collectors.toList());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    void cameraShareWithoutFfmpegReportsTheDeviceUnavailable() throws Exception {
        IncidentContext harbor = harbor();
        String id = harbor.getIncident().getIncidentNetId();

        // on this system FfmpegFactory has no ffmpeg command: the share button is hidden
        assertFalse(mBob.context.isSharingVideoAllowed());
        harbor.getVideoManager().startShareVideo();
        mBob.await(e -> e instanceof VideoDeviceUnavailableEvent); // VideoDeviceUnavailableDialog
        mBob.await(e -> e instanceof VideoStoppedEvent);
        harbor.getVideoManager().stopShareVideo(); // the share button's second press

        StandInLogin.until(() -> serverLog().contains("video share /CountyFire/Bob-video stopped in " + id));
        assertFalse(serverLog().contains("video share /CountyFire/Bob-video started")); // no CreateIncidentNetConduit
        assertFalse(harbor.isSharingVideo());
    }

    @Test
    void unsupportedCaptureSizeStillBeingReadAtTheExitIsReportedBeforeTheExit() throws Exception {
        // the ffmpeg run that 001 BaseFfmpeg starts (FfmpegProcess, package-private), with a listener
        // recording the calls BaseFfmpeg counts restarts and exits by
        List<String> calls = new CopyOnWriteArrayList<>();
        Class<?> internal = Class.forName("net.dalnovan.ffmpeg_controller.InternalListener");
        Object listener = Proxy.newProxyInstance(internal.getClassLoader(), new Class<?>[] {internal},
                (proxy, method, args) -> {
                    calls.add(method.getName());
                    return null;
                });
        FfmpegListener client = new FfmpegListener() {
            public void onError(String message) { }
            public void onProcessInterrupted() { }
            public void onInvalidVideoDevice() { }
        };
        Class<?> type = Class.forName("net.dalnovan.ffmpeg_controller.FfmpegProcess");
        Constructor<?> create = type.getDeclaredConstructor(String[].class, FfmpegListener.class, internal);
        create.setAccessible(true);
        // the device's report: the size asked for is not supported, then the sizes it has (a list long
        // enough that the reader is still at it when the process has exited)
        Object process = create.newInstance(new String[] {"sh", "-c", "echo '[avfoundation @ 0x1] Selected video size"
                + " (1920x1080) is not supported by the device.' >&2; yes '[avfoundation @ 0x1]   1280x720@[15.000000"
                + " 30.000000]fps' | head -n 20000 >&2"}, client, listener);
        Method start = type.getDeclaredMethod("start");
        start.setAccessible(true);
        start.invoke(process);

        StandInLogin.until(() -> calls.size() == 2);
        assertEquals(List.of("onUnsupportedResolution", "onProcessInterrupted"), calls);
    }

    @Test
    void qualityDialogSelectionIsStoredOnConfirm() throws Exception {
        harbor();
        Fx.start();

        VideoQualityController.Parameters chosen = Fx.call(() -> {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/layout/dialogs/view/video_quality_dialog.fxml"));
            Parent content = loader.load();
            VideoQualityController controller = loader.getController();
            for (String slider : new String[] {"#bitRateSlider", "#videoSizeSlider", "#frameRateSlider"}) {
                Slider s = (Slider) content.lookup(slider);
                s.setValue(s.getMax()); // the right end of each slider
            }
            VideoQualityController.Parameters parameters = controller.getParameters();
            VideoConfirmQualityDialog confirm = new VideoConfirmQualityDialog(new Stage(), parameters);
            confirm.show();
            confirm.onOkPressed();
            return parameters;
        });

        // the highest bitrate step below the server's MaxVideoBitrate (2000)
        assertEquals(1920, chosen.getBitRate());
        assertEquals(1920, mBob.workspace().getVideoBitrate());
        assertEquals(1.0, mBob.workspace().getVideoScale());
        assertEquals(chosen.getFrameRate(), mBob.workspace().getVideoFramerate());
    }
}
