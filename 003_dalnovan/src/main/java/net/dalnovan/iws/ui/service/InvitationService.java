/*
 * Turns invitation events from the event bus into windows and a looping alert sound. Each added
 * invitation gets an InvitationDialog, kept in a map by incident net id, while missed or canceled
 * invitations close that dialog and feed one shared missed-invitation window. onEvent runs logout
 * cleanup at once and sends every other event to checkEvent, either directly when the primary
 * stage is showing or through a short-lived waiting thread. The map and the single SoundPlayer are
 * shared state: a sound starts for each new invitation and stops only once the map is empty.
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
import net.dalnovan.iws.ui.dialogs.invitation.MissedInvitationDialog;
import net.dalnovan.iws_desktop_context.backend.event.Event;
import net.dalnovan.iws_desktop_context.backend.event.EventType;
import net.dalnovan.iws_desktop_context.backend.event.InvitationActedUponEvent;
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
	 * Open invitations keyed by incident net id; it is changed both by dialog close listeners and
	 * by checkEvent, which may run on an InvitationWaitThread.
	 */
	private final Map<String, InvitationHolder> mInvitationMap;

	private final RuntimeManager mRuntimeManager;

	/**
	 * Non-null only while a missed-invitation window is open; its close listener resets it to
	 * null, so the next missed or canceled event opens a fresh window.
	 */
	private MissedInvitationDialog mMissedInvitationDialog;

  /**
   * At most one player is held: a new invitation stops the current player before a new one is
   * created.
   */
  private SoundPlayer mSoundPlayer;
  
	public InvitationService(RuntimeManager runtimeManager) {
		LOGGER.debug("Creating Invitation Service");
		mInvitationMap = new ConcurrentHashMap<>();
		mRuntimeManager = runtimeManager;
	}

	@Override
	public void onEvent(Event event) {
		// Logout is handled without needing a stage; the four invitation types fall through to the
		// default branch.
		switch (event.getEventType()) {
			case LogoutEvent:
				shutdownAll();
				break;
			default:
				PrimaryStageService primaryStageService = ApplicationContext.get(PrimaryStageService.class);
				Stage primaryStage = primaryStageService.getPrimaryStage();
				// A stage that exists but is hidden also takes the async path, where the wait loop
				// ends at once because it only waits for a null stage.
				if (primaryStage != null && primaryStage.isShowing()) {
					checkEvent(event, primaryStage);
				} else {
					LOGGER.info("Stage not created showing Invitation dialog, running later...");
					// If primary stage is not created, wait for it an amount of time then process event.
					asyncShow(event, 3000L);
				}
				break;
		}
	}

	/**
	 * Lists the five types this listener receives; onEvent handles LogoutEvent and passes the
	 * other four to checkEvent.
	 */
	@Override
	public List<EventType> getNotifyTypes() {
		List<EventType> eventTypes = new ArrayList<>();
		eventTypes.add(EventType.InvitationMissedEvent);
		eventTypes.add(EventType.InvitationCanceledEvent);
		eventTypes.add(EventType.InvitationAddedEvent);
		eventTypes.add(EventType.InvitationActedUponEvent);
		eventTypes.add(EventType.LogoutEvent);
		return eventTypes;
	}


	private void asyncShow(Event event, long wait) {
		new Thread(() -> {
			// This can happen if we login for example and invitation are received.
			// We should just wait a bit and try again.
			try {
				PrimaryStageService primaryStageService = ApplicationContext.get(PrimaryStageService.class);
				Stage primaryStage = primaryStageService.getPrimaryStage();
				// Polls every 100 ms until a stage exists or wait ms have passed, which is about
				// 30 polls for the 3000 ms passed from onEvent; elapsed time is measured with
				// nanoTime and converted to ms.
				long start = System.nanoTime(), time = 0;
				while (primaryStage == null && TimeUnit.MILLISECONDS.convert(time, TimeUnit.NANOSECONDS) < wait) {
					Thread.sleep(100);
					time = (System.nanoTime() - start);
					primaryStage = primaryStageService.getPrimaryStage();
				}

				if (primaryStage == null) {
					LOGGER.warn("Invitation could not get primary stage after "
							+ TimeUnit.MILLISECONDS.convert(time, TimeUnit.NANOSECONDS) + " milli seconds!");
				}
				// After a timeout the event is still handled, with a null stage given as the
				// dialog owner.
				checkEvent(event, primaryStage);
			} catch (InterruptedException e) {
				// An interrupt during the sleep logs the exception, and the event is never
				// processed.
				LOGGER.error(e);
			}
		}, "InvitationWaitThread").start();
	}

	/**
	 * Synchronized so that events handled on the event thread and on wait threads update the map
	 * and the sound player one at a time; missed and canceled events take the same path.
	 */
	private synchronized void checkEvent(Event event, Stage primaryStage) {
		switch (event.getEventType()) {
			case InvitationMissedEvent:
				InvitationMissedEvent missedEvent = (InvitationMissedEvent) event;
				showMissedInviteDialog(missedEvent.getIncidentNetId(), primaryStage);
				break;
			case InvitationCanceledEvent:
				InvitationCanceledEvent canceledEvent = (InvitationCanceledEvent) event;
				showMissedInviteDialog(canceledEvent.getIncidentNetId(), primaryStage);
				break;
			case InvitationAddedEvent:
				InvitationAddedEvent addedEvent = (InvitationAddedEvent) event;
				// When the dialog closes, its entry leaves the map and the sound stops if it was
				// the last one.
				DialogCloseListener dialogCloseListener = () -> {
					mInvitationMap.remove(addedEvent.getInvitation().getIncident().getIncidentNetId());
          safeStopSound();
				};
				InvitationDialog dialog = new InvitationDialog(primaryStage, addedEvent.getInvitation());
				dialog.addCloseListener(dialogCloseListener);
				InvitationHolder holder = new InvitationHolder(addedEvent.getInvitation(), dialog);
				// put replaces any entry already held for the same incident id.
				mInvitationMap.put(addedEvent.getInvitation().getIncident().getIncidentNetId(), holder);
        if(mSoundPlayer != null) {
          mSoundPlayer.stopPlaying();
        }
        // No sound is created for a local EPSW runtime, so mSoundPlayer may still refer to the
        // player that was just stopped.
        if(!mRuntimeManager.isLocalEpswRuntime()) {
          mSoundPlayer = SoundPlayerFactory.create();
          mSoundPlayer.startPlaying(ResourceLoader.getResourceUrl("sounds/invite.wav"), true);
        }
        // Only showing the dialog goes through UiRunner; the dialog itself is built on the calling
        // thread above.
        UiRunner.run(()-> {
					dialog.setAlwaysOnTop(true);
					dialog.show();
        });
				break;
			case InvitationActedUponEvent:
				InvitationActedUponEvent actedUponEvent = (InvitationActedUponEvent) event;
				removeWatchedIncident(actedUponEvent.getIncidentNetId());
				break;
			default:
				LOGGER.warn("Unhandled Event type: " + event.getEventType());
		}
	}

	private InvitationHolder removeWatchedIncident(String incidentNetId) {
		// Returns the removed holder, or null if the incident was not tracked; checkEvent ignores
		// the result.
		InvitationHolder holder = mInvitationMap.remove(incidentNetId);
		if (holder != null) {
			UiRunner.run(() -> holder.getInvitationDialog().close());
		}
		safeStopSound();
		return holder;
	}

	/**
	 * Example: if unseenMissedCount() returns 2 and the missed window is open, that window is
	 * updated to 2; if it returns 0, nothing is shown and no window is created.
	 */
	private void showMissedInviteDialog(String incidentNetId, Stage primaryStage) {
		InvitationHolder holder = mInvitationMap.remove(incidentNetId);
		if (holder != null && holder.getInvitationDialog() != null) {
			UiRunner.run(() -> holder.getInvitationDialog().close());
		}
		EdgeContext edgeContext = ApplicationContext.get(EdgeContext.class);
		// Missed-window handling happens only when an EdgeContext exists and its workspace has
		// missed-invite display turned on.
		if (edgeContext != null && edgeContext.getWorkspaceContext().isDisplayMissedInvite()) {
			int count = edgeContext.getWorkspaceContext().getInvitationManager().unseenMissedCount();
			if (count <= 0) {
				return;
			}
			if (mMissedInvitationDialog != null) {
				UiRunner.run(() -> mMissedInvitationDialog.updateCount(count));
			} else {
				// Built on the calling thread, then given its count, its close listener and its
				// show call on the UI thread.
				mMissedInvitationDialog = new MissedInvitationDialog(primaryStage);
				UiRunner.run(() -> {
					mMissedInvitationDialog.updateCount(count);
					mMissedInvitationDialog.addCloseListener(() -> mMissedInvitationDialog = null);
					mMissedInvitationDialog.show();
				});
			}
		}
	}

	private void shutdownAll() {
		// Remove all watched incidents.
		mInvitationMap.clear();
		safeStopSound();
	}

	private void safeStopSound() {
		// Only stop the sound once no invitations remain.
    if (mSoundPlayer != null && mInvitationMap.size() <= 0) {
      try {
        mSoundPlayer.stopPlaying();
      } catch (Exception e) {
        LOGGER.error("Error stopping invitation audio...", e);
      }
    }
  }

	/**
	 * Pairs an invitation with the dialog showing it, so later events can close that dialog by
	 * incident id.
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
