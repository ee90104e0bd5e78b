/*
 * Drives audio through a logged-in edge context in two ways and checks the results from outside
 * the program. The first test logs in with StandInLogin and polls the pjsip.log file in the
 * temporary runtime directory until the SIP call is confirmed, then matches the transport, account
 * and call lines. The second test starts an in-process EdgeServer and copies System.out into
 * mServerLog so that the server's printed trace can be searched. It then builds an appliance
 * context by hand and runs select, transmit and mute on an incident, waiting for the events that
 * mRecorder collects. stop() always puts System.out back, even when a close fails.
 */
package net.dalnovan.iws_desktop_context.context.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.output.TeeOutputStream;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import net.dalnovan.commons.data.AudioType;
import net.dalnovan.commons.data.Incident;
import net.dalnovan.iws.application.ApplicationContext;
import net.dalnovan.iws.application.ResourceLoader;
import net.dalnovan.iws.ui.ActivityLoggerImpl;
import net.dalnovan.iws.ui.RuntimeManagerImpl;
import net.dalnovan.iws.ui.SystemArgs;
import net.dalnovan.iws.ui.prefrences.Preferences;
import net.dalnovan.iws_desktop_context.backend.event.AudioReceivedEvent;
import net.dalnovan.iws_desktop_context.backend.event.AudioTransmitEvent;
import net.dalnovan.iws_desktop_context.backend.event.Event;
import net.dalnovan.iws_desktop_context.backend.event.EventType;
import net.dalnovan.iws_desktop_context.backend.eventbus.EventListener;
import net.dalnovan.iws_desktop_context.context.EdgeContext;
import net.dalnovan.iws_desktop_context.context.IncidentContext;
import net.dalnovan.stubs.edge.EdgeServer;
import net.dalnovan.testsupport.StandInLogin;
import net.dalnovan.testsupport.Station;

/**
 * Audio provisioning and the incident audio controls as the program runs them: the SIP
 * call the CreateGlobalConduit after login starts (AudioManagerImpl, SipExecutor, PjSipClient on
 * the pjsua2 stand-in), and select, transmit, mute and a remote talker through IncidentContextImpl,
 * checked at the in-process stand-in server.
 */
@Timeout(value = 60, unit = TimeUnit.SECONDS)
class SipAudioJobsTest {

    /**
     * A fresh directory for each test, used as the runtime directory, so logs and preferences
     * never carry over from one test to the next.
     */
    @TempDir
    Path mDir;

    private final PrintStream mStdout = System.out;
    /**
     * Fills only after the second test installs the tee, and it is never reset, so serverLog()
     * always searches everything printed since then; ByteArrayOutputStream's methods are
     * synchronized, so server threads can write while the test thread reads.
     */
    private final ByteArrayOutputStream mServerLog = new ByteArrayOutputStream();
    private StandInLogin mLogin;
    private EdgeServer mServer;
    private EdgeContext mContext;
    private Preferences mPrefs;
    /**
     * Listener threads append while await() streams over the list on the test thread; a
     * copy-on-write list iterates over a snapshot and never throws
     * ConcurrentModificationException. Events are never removed, so await returns the earliest
     * matching event since the context opened.
     */
    private final List<Event> mEvents = new CopyOnWriteArrayList<>();
    /** Held here: the event handler keeps listeners only weakly. */
    private final EventListener mRecorder = new EventListener() {
        public void onEvent(Event event) { mEvents.add(event); }
        // Subscribes to every EventType, so await can match any kind of event.
        public List<EventType> getNotifyTypes() { return Arrays.asList(EventType.values()); }
    };

    private String serverLog() {
        return mServerLog.toString();
    }

    /**
     * Each test sets only some fields: the first sets only mLogin, the second sets mServer,
     * mContext and mPrefs, hence the null checks; the context is shut down before its preferences,
     * and the server is closed last.
     */
    @AfterEach
    void stop() {
        try {
            if (mLogin != null) {
                mLogin.close();
            }
            if (mContext != null) {
                mContext.shutdown();
                // openAppliance assigns mPrefs before mContext, so mPrefs is non-null whenever
                // mContext is.
                mPrefs.shutdown();
            }
            if (mServer != null) {
                mServer.close();
            }
        } finally {
            System.setOut(mStdout);
        }
    }

    @Test
    void globalConduitPlacesTheSipCallToItsUri() throws Exception {
        // Only the logs directory is created here; until the program writes the file, read()
        // returns "" and the poll below keeps waiting.
        Path pjsipLog = Files.createDirectories(mDir.resolve("logs")).resolve("pjsip.log"); // made by the start
        mLogin = StandInLogin.as("alice", "alice123", mDir);

        // Reading the log only once the call is CONFIRMED means the assertions see the setup lines
        // that were written while the call was being made.
        StandInLogin.until(() -> read(pjsipLog).contains("state changed to CONFIRMED"));

        String log = read(pjsipLog);
        // (?s) lets "." cross newlines, so matches() finds the line anywhere in the multi-line
        // log; the full log is passed as the message so a failure shows it.
        assertTrue(log.matches("(?s).*SIP UDP transport \\d+ created on [0-9.]+:0.*"), log);
        assertTrue(log.matches("(?s).*Account \\d+ added: 100:[0-9.]+.*"), log);
        assertTrue(log.contains("making call to sip:alice@127.0.0.1:5060"), log);
    }

    @Test
    void selectTalkMuteAndHearATalkerInAnIncident() throws Exception {
        // the appliance instance (-apphost) forwards the audio selection to EPSW as ExternalPTT
        System.setOut(new PrintStream(new TeeOutputStream(mStdout, mServerLog), true));
        // Port 0 for each listener lets the server choose free ports; the EPSW port is read back
        // later through epswPort().
        mServer = EdgeServer.start("--epsw-port", "0", "--http-port", "0", "--https-port", "0", "--ftp-port", "0",
                "--no-console");
        openAppliance();
        // the USB PTT path finds no HID library or device here
        assertTrue(mContext.getWorkspaceContext().getPttDevices().isEmpty());
        // createIncident returns before the incident is listed, so incident() polls for it by
        // name.
        mContext.getWorkspaceContext().createIncident("Pier Watch", false);
        IncidentContext pier = incident("Pier Watch");
        String id = pier.getIncident().getIncidentNetId();

        pier.audioSelect(AudioType.TX, true);
        pier.audioTransmission(AudioType.TX, true);
        // Waits until the context reports that it is transmitting before releasing the talk
        // button, so the server logs both "on" and "off".
        await(e -> e instanceof AudioTransmitEvent && ((AudioTransmitEvent) e).isTransmitting());
        pier.audioTransmission(AudioType.TX, false);
        pier.muteAudio(AudioType.TX, true);
        // Makes Bob talk in this incident; the AudioReceivedEvent with transmitting true carries
        // the endpoint that was heard.
        mServer.command("talk " + id + " /CountyFire/Bob radio on");
        AudioReceivedEvent heard = await(e -> e instanceof AudioReceivedEvent && ((AudioReceivedEvent) e).isTransmitting());
        mServer.command("talk " + id + " /CountyFire/Bob radio off");
        // The last talker is recorded asynchronously, so this poll keeps the final assertion from
        // racing it.
        StandInLogin.until(() -> pier.getLastTalker() != null);
        pier.audioSelect(AudioType.TX, false);

        StandInLogin.until(() -> serverLog().contains("ConduitDisassociateControl radio")
                && serverLog().contains("TX radio off")); // a stop is sent after 250 ms
        String log = serverLog();
        assertTrue(log.contains("ConduitAssociateControl radio ExternalPTT in " + id));
        // The TX "on" line must appear earlier in the log than the "off" line.
        assertTrue(log.indexOf("TX radio on in " + id) < log.indexOf("TX radio off in " + id));
        // IwsGui is the user given by -user in openAppliance.
        assertTrue(log.contains("/MetroPD/IwsGui RX radio false in " + id));
        assertTrue(pier.isTxMuted());
        assertEquals("/CountyFire/Bob", heard.getEndpoint().getEndpointId());
        assertEquals("/CountyFire/Bob", pier.getLastTalker().getEndpointId());
        assertFalse(pier.isTxSelected());
    }

    /** The context as StartupTask builds it for "-apphost", logged in as StartupTask does. */
    private void openAppliance() throws Exception {
        // Set before the context is built, so that native libraries are looked for under the
        // install path's jnilibs directory.
        System.setProperty("jni.library.path", ResourceLoader.getInstallPath() + File.separator
                + ResourceLoader.getExternalAssetsSubPath() + File.separator + "jnilibs");
        // -apphost and -appport point the context at this server's EPSW port, and -user supplies
        // the name that login() passes on.
        SystemArgs args = SystemArgs.parseSystemArguments(new String[] {"-runtimedir", mDir.toString(),
                "-apphost", "127.0.0.1", "-appport", String.valueOf(mServer.epswPort()), "-user", "IwsGui"});
        ApplicationContext.put(SystemArgs.class, args);
        mPrefs = Station.preferences(mDir, mServer.updateUrl());
        mContext = new EdgeContextBuilder().setActivityLogger(new ActivityLoggerImpl()).setPreferenceManager(mPrefs)
                .setRuntimeManager(new RuntimeManagerImpl(args)).create();
        ApplicationContext.put(EdgeContext.class, mContext);
        // Registered before login, so events raised during login are recorded as well.
        mContext.addEventLisntener(mRecorder);
        mContext.login(args.getUser(), args.getPassword(), args.getHost(), args.getPort());
    }

    private IncidentContext incident(String name) throws InterruptedException {
        // A one-element array, because the lambda can only capture effectively final locals; if
        // several incidents share the name, the last one listed wins.
        IncidentContext[] found = new IncidentContext[1];
        StandInLogin.until(() -> {
            for (Incident i : mContext.getWorkspaceContext().getIncidents()) {
                if (name.equals(i.getIncidentNetName())) {
                    // getIncidentContext can still return null for a listed incident; the poll
                    // then simply tries again.
                    found[0] = mContext.getWorkspaceContext().getIncidentContext(i.getIncidentNetId());
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    @SuppressWarnings("unchecked")
    private <T extends Event> T await(java.util.function.Predicate<Event> match) throws InterruptedException {
        Event[] found = new Event[1];
        StandInLogin.until(() -> {
            found[0] = mEvents.stream().filter(match).findFirst().orElse(null);
            return found[0] != null;
        });
        return (T) found[0];
    }

    private static String read(Path file) {
        try {
            // A missing or unreadable file gives "", so polling conditions stay false instead of
            // throwing.
            return Files.exists(file) ? Files.readString(file) : "";
        } catch (Exception e) {
            return "";
        }
    }
}
