package net.dalnovan.iws_desktop_context.context.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import javafx.application.Platform;
import javafx.stage.Window;

import net.dalnovan.iws.application.ApplicationContext;
import net.dalnovan.iws.application.properties.PropertiesFactory;
import net.dalnovan.iws.ui.ActivityLoggerImpl;
import net.dalnovan.iws.ui.RuntimeManagerImpl;
import net.dalnovan.iws.ui.SystemArgs;
import net.dalnovan.iws.ui.prefrences.Preferences;
import net.dalnovan.iws.ui.service.PrimaryStageService;
import net.dalnovan.iws.ui.service.UpdateService;
import net.dalnovan.iws_desktop_context.backend.event.Event;
import net.dalnovan.iws_desktop_context.backend.event.EventType;
import net.dalnovan.iws_desktop_context.backend.event.UpdateAvailableEvent;
import net.dalnovan.iws_desktop_context.backend.event.UpdateStatusEvent;
import net.dalnovan.iws_desktop_context.backend.eventbus.EventListener;
import net.dalnovan.iws_desktop_context.backend.update.UpdateCandidate;
import net.dalnovan.iws_desktop_context.context.EdgeContext;
import net.dalnovan.stubs.edge.EdgeServer;
import net.dalnovan.testsupport.Fx;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The update check against the stand-in update server over https: a newer version is offered, downloaded into
 * <runtime>/.updates with its SHA-1 checked and kept for the install prompt; the same version is not. Its
 * progress opens one progress dialog.
 */
class UpdateDownloadTest {

    /**
     * A fresh runtime directory per test; the download must land in its .updates folder.
     */
    @TempDir
    Path mRuntimeDir;

    /**
     * Events come from the update manager's threads, so a blocking queue lets next wait for each
     * one with a timeout.
     */
    private final BlockingQueue<Event> mEvents = new LinkedBlockingQueue<>();
    /** Held here: the event handler keeps listeners only weakly. */
    private final EventListener mListener = new EventListener() {
        public void onEvent(Event event) { mEvents.add(event); }
        // Only these three event types reach the queue, so next(Event.class) later sees update
        // events alone.
        public List<EventType> getNotifyTypes() {
            return List.of(EventType.UpdateAvailableEvent, EventType.UpdateUnavilableEvent, EventType.UpdateStatusEvent);
        }
    };

    @Test
    void newerVersionIsDownloadedHashCheckedAndKeptSameVersionIsNotOffered() throws Exception {
        SystemArgs args = SystemArgs.parseSystemArguments(new String[] {"-runtimedir", mRuntimeDir.toString()});
        Preferences prefs = new Preferences(PropertiesFactory.create(mRuntimeDir.resolve(".properties").toString()));
        // Stored in ApplicationContext as well as passed to the builder below.
        ApplicationContext.put(Preferences.class, prefs);
        // the version the edge jar's manifest gives the installed program
        RuntimeManagerImpl runtime = new RuntimeManagerImpl(args) {
            @Override
            public String getVersion() {
                return "1.0.0.0";
            }
        };
        EdgeContext context = new EdgeContextBuilder().setActivityLogger(new ActivityLoggerImpl())
                .setPreferenceManager(prefs).setRuntimeManager(runtime).create();
        context.addEventLisntener(mListener);
        SSLSocketFactory previous = HttpsURLConnection.getDefaultSSLSocketFactory();
        // Trust is installed before any update request, and the previous factory is kept so
        // finally can restore it for other tests.
        HttpsURLConnection.setDefaultSSLSocketFactory(standInTrust());
        // Port 0 lets each server pick free ports, so the two can run side by side.
        EdgeServer newer = EdgeServer.start("--epsw-port", "0", "--http-port", "0", "--https-port", "0",
                "--ftp-port", "0", "--update-version", "1.0.0.1");
        EdgeServer same = EdgeServer.start("--epsw-port", "0", "--http-port", "0", "--https-port", "0",
                "--ftp-port", "0", "--update-version", "1.0.0.0");
        try {
            // The update source is a preference, so switching servers later needs only another
            // setPreference.
            prefs.setPreference("update.config", "update.repo.url", newer.updateUrl());
            context.getUpdateManager().asyncCheckForUpdate(true, true);
            UpdateCandidate candidate = ((UpdateAvailableEvent) next(UpdateAvailableEvent.class)).getUpdateCandidate();
            assertEquals("1.0.0.1", candidate.getVersion());

            // "Update" in the update-available dialog
            context.getUpdateManager().asyncDownloadUpdate(candidate);
            UpdateStatusEvent status;
            // STARTED and PROGRESS_UPDATE are skipped; the first other status must be DOWNLOADED.
            do {
                status = (UpdateStatusEvent) next(UpdateStatusEvent.class);
            } while (status.getStatus() == UpdateStatusEvent.Status.STARTED
                    || status.getStatus() == UpdateStatusEvent.Status.PROGRESS_UPDATE);
            assertEquals(UpdateStatusEvent.Status.DOWNLOADED, status.getStatus());
            Path installer = context.getUpdateManager().getInstaller().toPath();
            // The installer file name is built from the candidate's version.
            assertEquals(mRuntimeDir.resolve(".updates").resolve("EdgeSetup-1.0.0.1.sh"), installer);
            // The file's SHA-1, written in lowercase hex, must equal the hash the server gave with
            // the candidate.
            String sha1 = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(Files.readAllBytes(installer)));
            assertEquals(candidate.getShaHash(), sha1);

            // a second download of the same version reuses the file
            context.getUpdateManager().asyncDownloadUpdate(candidate);
            // For a file already in place, the next event is DOWNLOADED straight away, with no
            // STARTED or progress before it.
            assertEquals(UpdateStatusEvent.Status.DOWNLOADED, ((UpdateStatusEvent) next(UpdateStatusEvent.class)).getStatus());

            // up to date: Help > Check for update against a server offering the running version
            prefs.setPreference("update.config", "update.repo.url", same.updateUrl());
            context.getUpdateManager().asyncCheckForUpdate(true, true);
            // Any event is taken, then its type must be the unavailable one.
            assertTrue(next(Event.class).getEventType() == EventType.UpdateUnavilableEvent);
        } finally {
            // Shutting down the context, restoring the socket factory and closing both servers all
            // run even when an assertion fails.
            context.shutdown();
            HttpsURLConnection.setDefaultSSLSocketFactory(previous);
            newer.close();
            same.close();
        }
    }

    @Test
    void progressEventsArrivingBeforeTheFirstDialogOpensShowOneProgressDialog() throws Exception {
        Fx.start();
        ApplicationContext.put(SystemArgs.class,
                SystemArgs.parseSystemArguments(new String[] {"-runtimedir", mRuntimeDir.toString()}));
        ApplicationContext.put(PrimaryStageService.class, new PrimaryStageService());
        UpdateService dialogs = new UpdateService(); // as StartupTask registers it
        // Holds the FX thread until the three progress events have been sent.
        CountDownLatch busy = new CountDownLatch(1);
        // The queued task blocks the FX thread, so no dialog work can run while the events are
        // delivered.
        Platform.runLater(() -> {
            try {
                busy.await(); // the FX thread is busy while the download reports three steps
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        // Three PROGRESS_UPDATE events, 1 to 3 percent, arrive back to back.
        for (int percent = 1; percent <= 3; percent++) {
            dialogs.onEvent(new UpdateStatusEvent(UpdateStatusEvent.Status.PROGRESS_UPDATE, percent));
        }
        busy.countDown();

        // Counted on the FX thread after it has been released; exactly one window may be showing.
        assertEquals(1L, (long) Fx.call(() -> Window.getWindows().stream().filter(Window::isShowing).count()));
    }

    private Event next(Class<? extends Event> type) throws InterruptedException {
        // poll gives null after 20 seconds, and isInstance then fails with the message naming the
        // expected type.
        Event event = mEvents.poll(20, TimeUnit.SECONDS);
        assertTrue(type.isInstance(event), "expected " + type.getSimpleName() + ", got " + event);
        return event;
    }

    /** The trust store the README gives the program (-Djavax.net.ssl.trustStore) for the stand-in's certificate. */
    private static SSLSocketFactory standInTrust() throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = EdgeServer.class.getResourceAsStream("/edge-server-trust.p12")) {
            store.load(in, "changeit".toCharArray());
        }
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(store);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(null, trust.getTrustManagers(), null);
        return tls.getSocketFactory();
    }
}
