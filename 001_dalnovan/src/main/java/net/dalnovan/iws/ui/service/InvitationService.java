/*
 * Turns invitation events from the event bus into dialogs and a ringtone. An added invitation
 * opens an InvitationDialog and starts a sound. A missed or canceled invitation closes that dialog
 * and may replace it with a MissedInviteDialog. Open invitations live in a concurrent map keyed by
 * incident net id, and the sound stops only once that map is empty. Events that arrive before the
 * primary stage is showing are handed to a background thread that waits for the stage. A logout
 * clears all tracking.
 */
package net.dalnovan.iws.ui.service;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import javafx.stage.Stage;

import net.dalnovan.commons.xml.message.client.Invitation;
import net.dalnovan.iws.application.ApplicationContext;
import net.dalnovan.iws.application.ResourceLoader;
import net.dalnovan.iws.application.UiRunner;
import net.dalnovan.iws.ui.dialogs.DialogCloseListener;
import net.dalnovan.iws.ui.dialogs.invitation.InvitationDialog;
import net.dalnovan.iws.ui.dialogs.invitation.MissedInviteDialog;
import net.dalnovan.iws_desktop_context.backend.event.Event;
import net.dalnovan.iws_desktop_context.backend.event.EventType;
import net.dalnovan.iws_desktop_context.backend.event.InvitationAddedEvent;
import net.dalnovan.iws_desktop_context.backend.event.InvitationCanceledEvent;
import net.dalnovan.iws_desktop_context.backend.event.InvitationMissedEvent;
import net.dalnovan.iws_desktop_context.backend.eventbus.EventListener;
import net.dalnovan.iws_desktop_context.backend.sound.SoundPlayer;
import net.dalnovan.iws_desktop_context.backend.sound.SoundPlayerFactory;
import net.dalnovan.iws_desktop_context.context.EdgeContext;
import net.dalnovan.iws_desktop_context.context.RuntimeManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class InvitationService implements EventListener {
    private static final Logger LOGGER = LogManager.getLogger(InvitationService.class);

    /**
     * Keyed by incident net id. An entry leaves the map through its dialog's close listener,
     * through missed/canceled handling, or through logout.
     */
    private final Map<String, InvitationHolder> mInvitationMap;
    private final RuntimeManager mRuntimeManager;
    /**
     * A single player is shared by all invitations. It is replaced for each new invitation, after
     * the previous one is stopped.
     */
    private SoundPlayer mSoundPlayer;

    public InvitationService(RuntimeManager runtimeManager) {
        LOGGER.debug("Creating Invitation Service");
        mInvitationMap = new ConcurrentHashMap<>();
        mRuntimeManager = runtimeManager;
    }

    @Override
    public void onEvent(Event event) {
        switch (event.getEventType()) {
            case LogoutEvent:
                shutdownAll();
                break;
            default:
                PrimaryStageService primaryStageService = ApplicationContext.get(PrimaryStageService.class);
                Stage primaryStage = primaryStageService.getPrimaryStage();
                // If the stage exists but is hidden, asyncShow's loop (which only waits while the
                // stage is null) exits immediately and the event is processed on the new thread.
                if (primaryStage == null || !primaryStage.isShowing()) {
                    LOGGER.info("Stage not created showing Invitation dialog, running later...");
                    asyncShow(event, 3000L);
                } else {
                    checkEvent(event, primaryStage);
                }
        }
    }

    @Override
    public List<EventType> getNotifyTypes() {
        List<EventType> eventTypes = new ArrayList<>();
        eventTypes.add(EventType.InvitationMissedEvent);
        eventTypes.add(EventType.InvitationCanceledEvent);
        eventTypes.add(EventType.InvitationAddedEvent);
        eventTypes.add(EventType.LogoutEvent);
        return eventTypes;
    }

    /**
     * Polls every 100 ms until the primary stage is non-null or the wait elapses; wait = 3000
     * gives roughly 30 polls. After a timeout, checkEvent still runs with a null stage. If the
     * thread is interrupted, the error is logged and the event is dropped.
     */
    private void asyncShow(Event event, long wait) {
        (new Thread(() -> {
            try {
                PrimaryStageService primaryStageService = ApplicationContext.get(PrimaryStageService.class);
                Stage primaryStage = primaryStageService.getPrimaryStage();
                final long start = System.nanoTime();
                long time = 0;
                // time starts at 0, so the stage is checked at least once. Elapsed nanoseconds are
                // converted to milliseconds for the comparison with wait.
                while (primaryStage == null && (TimeUnit.MILLISECONDS.convert(time, TimeUnit.NANOSECONDS)) < wait) {
                    Thread.sleep(100);
                    primaryStage = primaryStageService.getPrimaryStage();
                    time = System.nanoTime() - start;
                }
                if (primaryStage == null) {
                    LOGGER.warn("Invitation could not get primary stage after " + TimeUnit.MILLISECONDS.convert(time, TimeUnit.NANOSECONDS) + " milli seconds!");
                }
                checkEvent(event, primaryStage);
            } catch (InterruptedException e) {
                LOGGER.error(e);

            }
        }, "InvitationWaitThread")).start();
    }

    /**
     * Synchronized because the event-bus thread and wait threads may call this concurrently, and
     * each path changes the map and the shared sound player. Missed and canceled events get
     * identical handling.
     */
    private synchronized void checkEvent(Event event, Stage primaryStage) {
        switch (event.getEventType()) {
            case InvitationMissedEvent: {
                InvitationMissedEvent missedEvent = (InvitationMissedEvent) event;
                showMissedInviteDialog(missedEvent.getIncidentNetId(), primaryStage);
                break;
            }
            case InvitationCanceledEvent: {
                InvitationCanceledEvent canceledEvent = (InvitationCanceledEvent) event;
                showMissedInviteDialog(canceledEvent.getIncidentNetId(), primaryStage);
                break;
            }
            case InvitationAddedEvent: {
                InvitationAddedEvent addedEvent = (InvitationAddedEvent) event;
                // Runs when the dialog closes. The sound stops only if no other invitation is
                // still in the map.
                DialogCloseListener dialogCloseListener = () -> {
                    mInvitationMap.remove(addedEvent.getInvitation().getIncident().getIncidentNetId());
                    safeStopSound();
                };
                InvitationDialog dialog = new InvitationDialog(primaryStage, addedEvent.getInvitation());
                dialog.addCloseListener(dialogCloseListener);
                InvitationHolder holder = new InvitationHolder(addedEvent.getInvitation(), dialog);
                mInvitationMap.put(addedEvent.getInvitation().getIncident().getIncidentNetId(), holder);
                // The previous looping player is stopped before mSoundPlayer is reassigned, so its
                // reference is not lost while it still plays.
                if (mSoundPlayer != null) {
                    mSoundPlayer.stopPlaying();
                }
                // When isLocalEpswRuntime is true, no new sound starts and mSoundPlayer keeps the
                // player that was just stopped.
                if (!mRuntimeManager.isLocalEpswRuntime()) {
                    mSoundPlayer = SoundPlayerFactory.create();
                    mSoundPlayer.startPlaying(ResourceLoader.getResourceUrl("sounds/invite.wav"), true);
                }
                // checkEvent can run off the FX thread (for example on InvitationWaitThread), so
                // showing the dialog is handed to UiRunner.
                UiRunner.run(() -> {
                    dialog.setAlwaysOnTop(true);
                    dialog.show();
                });
                break;
            }
            default:
                LOGGER.warn("Unhandled Event type: " + event.getEventType());
                break;
        }
    }

    /**
     * Reads the workspace display-missed-invite setting, defaulting to showing the dialog when
     * there is no EdgeContext. The holder is removed and the sound stop is attempted before the
     * null check, so an unknown id still stops the sound if no invitations remain.
     */
    private void showMissedInviteDialog(String incidentNetId, Stage primaryStage) {
        EdgeContext edgeContext = ApplicationContext.get(EdgeContext.class);
        boolean showDialog = true;
        if (edgeContext != null) {
            showDialog = edgeContext.getWorkspaceContext().isDisplayMissedInvite();
        }
        // remove returns the holder atomically, so a second missed or canceled event for the same
        // id finds null and does nothing.
        InvitationHolder holder = mInvitationMap.remove(incidentNetId);
        safeStopSound();
        // The invitation may already be gone, e.g. its dialog was closed or the user logged out
        if (holder == null) {
            return;
        }
        if (showDialog) {
            // The missed-invite dialog is constructed on the calling thread. Closing the old
            // dialog and showing this one happen together on the UI thread.
            MissedInviteDialog inviteDialog = new MissedInviteDialog(primaryStage);
            UiRunner.run(() -> {
                holder.getInvitationDialog().close();
                inviteDialog.setInvitation(holder.getInvitation());
                inviteDialog.show();
            });
        } else {
            UiRunner.run(() -> holder.getInvitationDialog().close());
        }

    }

    /**
     * Emptying the map first lets safeStopSound's emptiness check pass, so the sound stops.
     * Dialogs already shown are not closed here.
     */
    private void shutdownAll() {
        mInvitationMap.clear();
        safeStopSound();
    }

    /**
     * Stops only when no invitations remain. For example, with two invitations open and one
     * closed, the map size is 1 and the sound keeps playing. Exceptions from stopPlaying are
     * logged, not rethrown.
     */
    private void safeStopSound() {
        if (mSoundPlayer != null && mInvitationMap.size() <= 0) {
            try {
                mSoundPlayer.stopPlaying();
            } catch (Exception e) {
                LOGGER.error("Error stopping invitation audio...", e);
            }

        }
    }

    /**
     * Pairs an invitation with its dialog so that missed handling can close the dialog and pass
     * the same invitation to MissedInviteDialog.
     */
    private static class InvitationHolder {
        private Invitation mInvitation;
        private InvitationDialog mInvitationDialog;

        InvitationHolder(Invitation invitation, InvitationDialog invitationDialog) {
            mInvitation = invitation;
            mInvitationDialog = invitationDialog;
        }

        public Invitation getInvitation() {
            return mInvitation;
        }

        public InvitationDialog getInvitationDialog() {
            return mInvitationDialog;
        }
    }
}
