/*
 * Turns invitation events into dialogs and an alert sound. onInvitationsChanged is the core: it
 * shows or updates a single missed-invitation alert, opens one InvitationDialog per pending
 * invitation keyed by invitation uuid, closes dialogs whose invitation is no longer pending, then
 * starts or stops the looping invite sound depending on whether any dialog is tracked. Closing a
 * dialog removes it from the map and repeats that sound decision. Error and rejection events show
 * one-off alerts through showAlert posted to the FX thread; logout stops the sound and forgets all
 * tracked dialogs.
 */
package net.dalnovan.iws.ui.events;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.StringBinding;
import javafx.stage.Stage;

import net.dalnovan.client.audio.SoundPlayer;
import net.dalnovan.client.audio.SoundPlayerFactory;
import net.dalnovan.eii.client.ResetTimer;
import net.dalnovan.eii.client.data.Collaboration;
import net.dalnovan.eii.client.data.Identity;
import net.dalnovan.eii.client.data.Invitation;
import net.dalnovan.eii.client.event.invite.InvitationNotSupportedEvent;
import net.dalnovan.eii.client.event.invite.InviteEntityEvent;
import net.dalnovan.eii.client.event.invite.IssuedInviteRemovedEvent;
import net.dalnovan.eii.client.event.invite.RequestInvitationChannelEvent;
import net.dalnovan.eii.client.event.invite.RequestInvitationTelephoneEvent;
import net.dalnovan.eii.client.event.login.LogoutEvent;
import net.dalnovan.eii.client.http.rest.data.EntityResponse;
import net.dalnovan.iws.app.ApplicationContext;
import net.dalnovan.iws.invitation.InvitationRecord;
import net.dalnovan.iws.invitation.InvitationStatus;
import net.dalnovan.iws.invitation.InvitationsChangedEvent;
import net.dalnovan.iws.ui.AppController;
import net.dalnovan.iws.ui.AppPaths;
import net.dalnovan.iws.ui.FxUtils;
import net.dalnovan.iws.ui.LocaleManager;
import net.dalnovan.iws.ui.dialogs.AlertType;
import net.dalnovan.iws.ui.dialogs.ChannelSelectionDialog;
import net.dalnovan.iws.ui.dialogs.MessageDialog;
import net.dalnovan.iws.ui.dialogs.invitation.InvitationDialog;
import net.dalnovan.iws.ui.dialogs.invitation.MissedInvitationDialog;
import net.dalnovan.iws.ui.dialogs.tnic.TnicInvitationDialog;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.greenrobot.eventbus.Subscribe;

public class InvitationService {

  private static final Logger logger = LogManager.getLogger(InvitationService.class);
  private final ApplicationContext client;
  private final ResetTimer resetTimer;
  /**
   * ConcurrentHashMap changed both by event handlers and by dialog close listeners.
   */
  private final Map<String, InvitationDialog> invitationDialogs;
  /**
   * The one missed-invitation alert currently shown, or null; its close listener resets it.
   */
  private MissedInvitationDialog alertDialog;
  /**
   * Non-null from startAlarm until a stop succeeds.
   */
  private SoundPlayer soundPlayer;

  public InvitationService(final ApplicationContext client) {
    logger.debug("Creating Invitation Service");
    invitationDialogs = new ConcurrentHashMap<>();
    this.client = client;
    client.register(this);
    // Given a 30-second period and stopAlarm as its action; startAlarm calls resetOrStart on it
    // each time.
    this.resetTimer = new ResetTimer(30, TimeUnit.SECONDS, "InvitationService", this::stopAlarm);
  }

  @Subscribe
  public synchronized void onLogout(final LogoutEvent event) {
    // Dialogs are forgotten, not closed; dropping the alert reference means the next missed count
    // creates a new alert.
    resetTimer.stop();
    stopAlarm();
    invitationDialogs.clear();
    alertDialog = null;
  }

  @Subscribe
  public void onInviteEntityEvent(final InviteEntityEvent event) {
    if (event.hasError()) {
      // A non-blank server message wins over the code; a blank message with a code other than 403
      // shows nothing.
      if (!StringUtils.isBlank(event.getError().getMessage())) {
        // Show the message as returned by server.
        final String msg = event.getError().getMessage();
        FxUtils.runLater(() -> showAlert(Bindings.createStringBinding(() -> msg)));
      } else if (event.getError().getCode() == 403) {
        FxUtils.runLater(() -> showAlert(LocaleManager.bindMessage("message_invite_forbidden")));
      }
    } else {
      // The success path still checks for a rejected invitation.
      showRejection(event.getInvitation());
    }
  }

  @Subscribe
  public void onIssuedInvitationRemovedEvent(final IssuedInviteRemovedEvent event) {
    showRejection(event.getResponse().getInvitation());
  }

  private void showRejection(final Invitation invitation) {
    // A null invitation or any state other than REJECTED shows nothing.
    if (invitation != null && invitation.getState() == Invitation.State.REJECTED) {
      final EntityResponse invitedEntity = client.getClientSession().getIdentityManager().getEntity(invitation.getInviteeUuid());
      // Lookups run on the calling thread; an unknown invitee or null message text become empty
      // strings in the message.
      final Identity entityIdentity = invitedEntity == null ? null : invitedEntity.getIdentity().orElse(null);
      final Collaboration collaboration = client.getClientSession().getCollaborationsManager().getCollaboration(invitation.getCollaborationUuid());
      final String rejectionMessage = invitation.getMessageText() == null ? "" : invitation.getMessageText();
      FxUtils.runLater(() -> showAlert(LocaleManager.bindMessage("message_invite_rejected",
              entityIdentity == null ? "" : entityIdentity.getLabel(),
              collaboration.getLabel(),
              rejectionMessage
      )));
    }
  }

  @Subscribe
  public void onInviteTelephone(final RequestInvitationTelephoneEvent event) {
    final Stage stage = AppController.getInstance().getMainStage();
    // The dialog is built on the event thread; only show is posted to the FX thread.
    final TnicInvitationDialog dialog = new TnicInvitationDialog(stage, event);
    FxUtils.runLater(dialog::show);
  }

  @Subscribe
  public void onInviteChannels(final RequestInvitationChannelEvent event) {
    final Stage stage = AppController.getInstance().getMainStage();
    final ChannelSelectionDialog dialog = new ChannelSelectionDialog(stage, event);
    FxUtils.runLater(dialog::show);
  }

  @Subscribe
  public synchronized void onInvitationsChanged(final InvitationsChangedEvent changedEvent) {
    final List<InvitationRecord> invitations = client.getServiceRunner().getInvitations();
    // Missed alerts need both the display setting and a loaded service runner; the pending and
    // closing passes below run regardless.
    if (client.isDisplayMissedInvites() && client.getServiceRunner().isLoaded()) {
      // Counts missed invitations that are neither remembered nor notified; three missed with one
      // remembered gives 2.
      final int missedCount = (int) invitations.stream()
              .filter(n -> n.getStatus() == InvitationStatus.MISSED && !n.isRemembered() && !n.isNotified())
              .count();
      if (missedCount > 0) {
        if (alertDialog != null) {
          // Alert already showing. Just update it with the new count.
          FxUtils.runLater(() -> alertDialog.showMissedCount(missedCount));
        } else {
          // Created on this thread but configured and shown on the FX thread; the close listener
          // clears the field so a later count opens a fresh alert.
          alertDialog = new MissedInvitationDialog(AppController.getInstance().getMainStage());
          FxUtils.runLater(() -> {
            alertDialog.showMissedCount(missedCount);
            alertDialog.addCloseListener(() -> alertDialog = null);
            alertDialog.show();
          });
        }
      }
    }

    for (final InvitationRecord record : invitations) {
      // Each pending, not remembered invitation is handed to openInvitationDialog, which skips
      // ones already open.
      if (record.getStatus() == InvitationStatus.PENDING && !record.isRemembered()) {
        final Stage stage = AppController.getInstance().getMainStage();
        // if stage is null we need to wait for it to show up
        if (stage == null) {
          // A separate thread polls for the stage every 100 ms for up to 7000 ms, then opens the
          // dialog anyway, possibly with a null stage; one such thread starts per pending
          // invitation.
          final long waitMillis = 7 * 1000L;
          // wait for stage to show up 
          new Thread(() -> {
            try {
              Stage loopStage = AppController.getInstance().getMainStage();
              final long start = System.nanoTime();
              // Set a timeout to not wait forever in case stage does not show up ever
              long elapsed = 0L;
              // Elapsed nanoseconds are converted to milliseconds; 7,050,000,000 ns is 7050 ms,
              // which ends the wait.
              while (loopStage == null && TimeUnit.MILLISECONDS.convert(elapsed, TimeUnit.NANOSECONDS) < waitMillis) {
                Thread.sleep(100L);
                elapsed = System.nanoTime() - start;
                loopStage = AppController.getInstance().getMainStage();
              }
              if (loopStage == null) {
                logger.warn("Invitation could not get primary stage after " + TimeUnit.MILLISECONDS.convert(elapsed, TimeUnit.NANOSECONDS)
                    + " milli seconds!");
              }
              // Runs on the wait thread, outside this method's lock.
              openInvitationDialog(record);
            } catch (InterruptedException e) {
              logger.error(e);
            }
          }, "InvitationWaitThread").start();
        } else {
          openInvitationDialog(record);
        }
      }
    }

    // A dialog stays only if some record with the uuid from isOwnerOnScreen() is still PENDING;
    // for any other status or a missing record it is closed on the FX thread. ConcurrentHashMap
    // iteration tolerates the removal inside the loop.
    for (final InvitationDialog dialog : invitationDialogs.values()) {
      boolean found = false;
      for (final InvitationRecord record : invitations) {
        if (record.getInvitation().getUuid().equals(dialog.isOwnerOnScreen().getUuid()) && record.getStatus() == InvitationStatus.PENDING) {
          found = true;
          break;
        }
      }
      if (!found) {
        invitationDialogs.remove(dialog.isOwnerOnScreen().getUuid());
        FxUtils.runLater(dialog::close);
      }
    }
    // Runs after both passes so the sound matches the final set of dialogs; dialogs still waiting
    // on a stage thread are not yet counted.
    updateAlarm();
  }


  @SuppressWarnings("unused")
  @Subscribe
  public void onInvitationNotSupported(final InvitationNotSupportedEvent event) {
    logger.debug("InvitationNotSupportedEvent - showing dialog");
    FxUtils.runLater(() -> {
      final Stage stage = AppController.getInstance().getMainStage();
      final MessageDialog messageDialog = new MessageDialog(stage, AlertType.ALERT);
      messageDialog.setTitleBinding(LocaleManager.bindMessage("title_dalnovan_alert"));
      messageDialog.setMessageBinding(
              LocaleManager.bindMessage("label_unserviceable_invitation", event.getEntity().getEntityLabel()));
      messageDialog.show();
    });
  }

  private void updateAlarm() {
    // The sound plays while at least one invitation dialog is tracked.
    if (invitationDialogs.size() > 0) {
      startAlarm();
    } else {
      stopAlarm();
    }
  }

  private void startAlarm() {
    // The timer is reset on every call even while the sound plays; the player is created only when
    // none exists, so repeated calls never stack sounds.
    resetTimer.resetOrStart();
    if (soundPlayer == null) {
      soundPlayer = SoundPlayerFactory.create();
      soundPlayer.startPlaying(AppPaths.findFileUrl("sounds/invite.wav"), true);
    }
  }

  private void stopAlarm() {
    if (soundPlayer != null) {
      try {
        soundPlayer.stopPlaying();
        // Cleared only on success; after a failed stop the field stays set, so startAlarm will not
        // create a new player.
        soundPlayer = null;
      } catch (Exception e) {
        logger.error("Error stopping invitation audio...", e);
      }
    }
  }

  private void openInvitationDialog(final InvitationRecord record) {
    final String uuid = record.getInvitation().getUuid();
    // computeIfAbsent keeps one dialog per invitation uuid, so repeated change events for the same
    // pending invitation open nothing new.
    invitationDialogs.computeIfAbsent(uuid, key -> {
      logger.info("Opening invitation dialog for: " + record.getCollaboration().getLabel());
      final Stage stage = AppController.getInstance().getMainStage();
      final InvitationDialog dialog = new InvitationDialog(stage, record.getInvitation(), record.getCollaboration(), record.getIdentity());
      // Closing removes the entry and rechecks the sound, so closing the last dialog stops it.
      dialog.addCloseListener(() -> {
        invitationDialogs.remove(uuid);
        updateAlarm();
      });
      FxUtils.runLater(() -> {
        // The stage can be null when the wait thread timed out; the dialog is then shown without
        // restoring the window.
        if (stage != null) {
          stage.setIconified(false);
          // Setting always-on-top and clearing it at once raises the window without keeping it
          // pinned.
          stage.setAlwaysOnTop(true);
          stage.setAlwaysOnTop(false);
        }
        dialog.show();
        dialog.getStage().toFront();
      });
      return dialog;
    });
  }

  /**
   * Must run on the FX thread; every caller here posts it through FxUtils.runLater.
   */
  private static void showAlert(final StringBinding message) {
    final Stage stage = AppController.getInstance().getMainStage();
    final MessageDialog messageDialog = new MessageDialog(stage, AlertType.ALERT);
    messageDialog.setTitleBinding(LocaleManager.bindMessage("title_dalnovan_alert"));
    messageDialog.setMessageBinding(message);
    messageDialog.show();
  }
}
