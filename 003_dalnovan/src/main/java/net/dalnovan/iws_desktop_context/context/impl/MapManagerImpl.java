/*
 * Keeps a per-incident count of unseen map attention requests and plays an alert sound at most
 * once per three-second window. It publishes a MapUserAttentionEvent each time attention is
 * requested or acknowledged. All three methods are synchronized, so the count and the sound
 * timestamp always change together.
 */
package net.dalnovan.iws_desktop_context.context.impl;

import java.util.HashMap;
import java.util.Map;

import net.dalnovan.commons.data.Incident;
import net.dalnovan.iws_desktop_context.backend.event.MapUserAttentionEvent;
import net.dalnovan.iws_desktop_context.backend.eventbus.EventHandler;
import net.dalnovan.iws_desktop_context.backend.sound.SoundPlayer;
import net.dalnovan.iws_desktop_context.backend.sound.SoundPlayerFactory;
import net.dalnovan.iws_desktop_context.context.MapManager;
import net.dalnovan.iws_desktop_context.context.RuntimeManager;
import net.dalnovan.iws_desktop_context.context.SoundFile;

/**
 * Simple implementation of a service for map attention requests.
 *
 */
public class MapManagerImpl implements MapManager {
    /**
     * A sound plays only if the last one started more than this many milliseconds ago.
     */
    private static final long NOTIFY_SOUND_WINDOW_MS = 3000;

    private final EventHandler mEventHandler;
    private final RuntimeManager mRuntimeManager;
    private final Incident mIncident;
    /**
     * Keyed by the incident net id; a missing key means zero unseen requests.
     */
    private final Map<String, Integer> mUnseen;
    /**
     * Time of the last sound in epoch milliseconds. Starting at 0 makes the first request always
     * play.
     */
    private long mLastBloop;

    /**
      * Instantiates a MapManagerImpl
      *
      * @param eventHandler Application wide event bus
      * @param runtimeManager RuntimeManager, used primarily for audio cues
      * @param incident Incident that provides member info
      */
    public MapManagerImpl(final EventHandler eventHandler,
                          final RuntimeManager runtimeManager,
                          final Incident incident) {
        mUnseen = new HashMap<>();
        mEventHandler = eventHandler;
        mRuntimeManager = runtimeManager;
        mIncident = incident;
        mLastBloop = 0L;
    }

    /**
     * Returns the count of unseen map attention events, maintained internally.
     *
     * @return count of unseen map attention requests for this incident
     */
    @Override
    public synchronized int unseenMapAttentionEvents() {
        return mUnseen.getOrDefault(mIncident.getIncidentNetId(), 0);
    }

    /**
      * Publishes an event indicating that we need the user's attention
      */
    @Override
    public synchronized void requestMapAttention() {
        Integer current = mUnseen.get(mIncident.getIncidentNetId());
        if (current == null) {
            current = 0;
        }
        mUnseen.put(mIncident.getIncidentNetId(), current + 1);

        long currentTimeMillis = System.currentTimeMillis();
        // Example: with the last sound at 10000, a request at 12000 tests 10000 < 9000 and stays
        // silent. A request at 13500 tests 10000 < 10500 and plays. The count update and the event
        // happen either way.
        if (mLastBloop < (currentTimeMillis - NOTIFY_SOUND_WINDOW_MS)) {
            // Beep at the user.
            SoundPlayer player = SoundPlayerFactory.create();
            player.startPlaying(
                    mRuntimeManager.getSoundFile(SoundFile.AUDIO_MOTO_SOUND),
                    false);
            mLastBloop = currentTimeMillis;
        }

        mEventHandler.sendEvent(new MapUserAttentionEvent(mIncident.getIncidentNetId(),
                true /*attentionRequired*/));
    }

    /**
     * Publishes an event indicating that we've handled the user attention request.
     * Will clear unseen count.
     */
    @Override
    public synchronized void acknowledgeMapAttention() {
        // Removing the key resets the count to zero, since lookups default to 0.
        mUnseen.remove(mIncident.getIncidentNetId());
        mEventHandler.sendEvent(new MapUserAttentionEvent(mIncident.getIncidentNetId(),
                false /*attentionRequired*/));
    }
}
