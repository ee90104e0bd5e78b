/*
 * Builds an EdgeContext over a fresh runtime directory and checks three things as the UI would
 * call them: the force-reconnect setting, the prevent-sleep setting and desktop notifications. The
 * listener puts the two setting-change event types on a queue, so each asynchronous notification
 * can be awaited in the order the setters run. The context is shut down in a finally block, so its
 * event machinery stops even when an assertion fails.
 */
package net.dalnovan.iws_desktop_context.context.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.dalnovan.iws.application.properties.PropertiesFactory;
import net.dalnovan.iws.ui.ActivityLoggerImpl;
import net.dalnovan.iws.ui.RuntimeManagerImpl;
import net.dalnovan.iws.ui.SystemArgs;
import net.dalnovan.iws.ui.prefrences.Preferences;
import net.dalnovan.iws_desktop_context.backend.event.Event;
import net.dalnovan.iws_desktop_context.backend.event.EventType;
import net.dalnovan.iws_desktop_context.backend.event.ForceReconnectConfigEvent;
import net.dalnovan.iws_desktop_context.backend.event.PreventSystemSleepEvent;
import net.dalnovan.iws_desktop_context.backend.eventbus.EventListener;
import net.dalnovan.iws_desktop_context.context.EdgeContext;
import net.dalnovan.system.notifications.NotificationsUnsupportedException;
import net.dalnovan.system.notifications.SystemNotificationBuilder;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.condition.EnabledOnOs;
import org.junit.jupiter.api.condition.OS;
import org.junit.jupiter.api.io.TempDir;

/**
 * Auto-reconnect and prevent-sleep and notifications, as the login-dialog checkbox and the
 * tray menu call them, on this OS's path (Linux: no sleep library, no desktop notifications).
 */
@EnabledOnOs(OS.LINUX)
class ReconnectAndSleepSettingsTest {

    /**
     * JUnit gives each test an empty directory, so the properties file starts empty and
     * force-reconnect starts at its default of false.
     */
    @TempDir
    Path mRuntimeDir;

    /**
     * poll with a timeout waits for delivery from another thread; on timeout it returns null,
     * which fails the instanceof check at 66 and throws on the cast at 72.
     */
    private final BlockingQueue<Event> mEvents = new LinkedBlockingQueue<>();
    /** Held here: the event handler keeps listeners only weakly. */
    private final EventListener mListener = new EventListener() {
        public void onEvent(Event event) { mEvents.add(event); }
        // Only these two types reach the queue, so each poll gets the event of the setter just
        // called and not some unrelated event.
        public List<EventType> getNotifyTypes() {
            return List.of(EventType.ForceReconnectConfigEvent, EventType.PreventSystemSleepEvent);
        }
    };

    @Test
    void reconnectChoiceIsSavedSleepAndNotificationsAreUnsupported() throws Exception {
        // The runtime manager is pointed at the temporary directory, so nothing is read from or
        // written to a real installation.
        SystemArgs args = SystemArgs.parseSystemArguments(new String[] {"-runtimedir", mRuntimeDir.toString(),
                "-autoupdate", "false"});
        // The test keeps this Preferences instance so it can read back, at 65, the value the
        // context wrote through it.
        Preferences prefs = new Preferences(PropertiesFactory.create(mRuntimeDir.resolve(".properties").toString()));
        EdgeContext context = new EdgeContextBuilder().setActivityLogger(new ActivityLoggerImpl())
                .setPreferenceManager(prefs).setRuntimeManager(new RuntimeManagerImpl(args)).create();
        // Registered before any setter runs, so the first event cannot be missed.
        context.addEventLisntener(mListener);
        try {
            assertFalse(context.isForceReconnectEnabled());
            context.setForceReconnectEnabled(true);
            assertTrue(context.isForceReconnectEnabled());
            // The setting is stored under section "configuration" and key "force.reconnect" as the
            // string "true", not as a boolean.
            assertEquals("true", prefs.getPreference("configuration", "force.reconnect"));
            assertTrue(mEvents.poll(10, TimeUnit.SECONDS) instanceof ForceReconnectConfigEvent);

            // the tray adds no prevent-sleep item; a request stores nothing but still tells the listeners
            assertFalse(context.isPreventSystemSleepSupported());
            context.setPreventSystemSleep(true);
            assertFalse(context.isPreventSystemSleep());
            // The event still carries the requested true, although the getter at 71 reports false,
            // because nothing was stored.
            assertTrue(((PreventSystemSleepEvent) mEvents.poll(10, TimeUnit.SECONDS)).isPreventSystemSleep());

            // Creating a notification builder fails here with this exception, whatever the
            // argument is.
            assertThrows(NotificationsUnsupportedException.class, () -> SystemNotificationBuilder.createInstance(null));
        } finally {
            context.shutdown();
        }
    }
}
