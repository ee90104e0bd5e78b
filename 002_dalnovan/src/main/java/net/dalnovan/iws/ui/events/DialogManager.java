/*
 * Holds open dialogs by key and reacts to application events by showing message dialogs. Handlers
 * may run off the FX thread, so each builds and shows its dialog inside FxUtils.runLater, and the
 * keyed map is a ConcurrentHashMap reachable from any thread. Logout and app shutdown clear the
 * map without closing the dialogs; shutdown also clears the registered type names and unregisters
 * the manager.
 */
package net.dalnovan.iws.ui.events;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Objects;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.dalnovan.eii.client.event.collaboration.RemoveEntityEvent;
import net.dalnovan.eii.client.event.invite.UninviteEntityEvent;
import net.dalnovan.eii.client.http.rest.data.EntityResponse;
import net.dalnovan.iws.app.ApplicationContext;
import net.dalnovan.iws.events.AppQuittingEvent;
import net.dalnovan.iws.events.LogoutEvent2;
import net.dalnovan.iws.core.events.MapUserMessageEvent;
import net.dalnovan.iws.ui.AppController;
import net.dalnovan.iws.ui.FxUtils;
import net.dalnovan.iws.ui.LocaleManager;
import net.dalnovan.iws.ui.dialogs.AbstractDialog;
import net.dalnovan.iws.ui.dialogs.AlertType;
import net.dalnovan.iws.ui.dialogs.MessageDialog;
import net.dalnovan.iws.ui.dialogs.TitleInputDialog;
import net.dalnovan.iws.ui.dialogs.ToastDialog;
import net.dalnovan.iws.ui.dialogs.VideoItemDialog;
import net.dalnovan.iws.ui.dialogs.invitation.InvitationDialog;
import net.dalnovan.iws.ui.dialogs.invitation.MissedInvitationDialog;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.greenrobot.eventbus.Subscribe;

public class DialogManager {

  private static final Logger logger = LogManager.getLogger(DialogManager.class);
  /**
   * ConcurrentHashMap, so a null key or dialog makes put, get and remove throw
   * NullPointerException.
   */
  private final Map<Object, AbstractDialog> dialogsByKey;
  /**
   * Fully qualified class names filled by registerDialogTypes; empty until it is called.
   */
  private final Set<String> dialogTypeNames;
  /**
   * Hashes of recent map messages in arrival order, at most 20; only touched inside the FX-thread
   * lambda in mapUserMessage.
   */
  private final Queue<Integer> recentMessageHashes;

  public DialogManager(ApplicationContext client) {
    dialogsByKey = new ConcurrentHashMap<>();
    dialogTypeNames = new HashSet<>();
    recentMessageHashes = new LinkedList<>();
    // Registers this instance with the context, through which the @Subscribe handlers below are
    // reached; onAppShuttingDown undoes it.
    client.register(this);
  }

  public final void registerDialogTypes() {
    dialogTypeNames.add(VideoItemDialog.class.getName());
    dialogTypeNames.add(MessageDialog.class.getName());
    dialogTypeNames.add(TitleInputDialog.class.getName());
    dialogTypeNames.add(InvitationDialog.class.getName());
    dialogTypeNames.add(MissedInvitationDialog.class.getName());
    dialogTypeNames.add(ToastDialog.class.getName());
  }

  /**
   * Compares against Class.getName values, so a simple class name without its package does not
   * match.
   */
  public final boolean isDialogTypeRegistered(String className) {
    return dialogTypeNames.contains(className);
  }

  public final void putDialog(Object key, AbstractDialog dialog) {
    this.dialogsByKey.put(key, dialog);
  }

  public final AbstractDialog getDialog(Object key) {
    return this.dialogsByKey.get(key);
  }

  public final void removeDialog(Object key) {
    this.dialogsByKey.remove(key);
  }

  @SuppressWarnings("unused")
  @Subscribe
  public void onAppShuttingDown(AppQuittingEvent event) {
    // Only drops references; dialogs already open stay on screen.
    dialogsByKey.clear();
    dialogTypeNames.clear();
    ApplicationContext.getInstance().unregister(this);
  }

  @Subscribe
  public void onLogout(LogoutEvent2 event) {
    DialogManager.logger.debug("Logout event, clearing active dialogs");
    // Dialogs stay open; only the map forgets them, so later getDialog calls return null.
    this.dialogsByKey.clear();
  }

  @SuppressWarnings("unused")
  @Subscribe
  public void onUninviteEntity(final UninviteEntityEvent event) {
    final net.dalnovan.eii.client.http.Error error = event.getError();
    // Only a 403 produces a dialog; no error or any other code shows nothing.
    if (error == null || error.getCode() != 403) return;

    logger.debug("403 on uninvite entity - showing error dialog");
    FxUtils.runLater(() -> {
      final MessageDialog messageDialog = new MessageDialog(AppController.getInstance().getMainStage(), AlertType.ALERT);
      messageDialog.setLargeTitleBinding(LocaleManager.bindMessage("edge_error_dialog_title"));
      messageDialog.setMessageBinding(LocaleManager.bindMessage("message_uninvite_forbidden"));
      messageDialog.show();
    });
  }

  @SuppressWarnings("unused")
  @Subscribe
  public void mapUserMessage(final MapUserMessageEvent event) {
    FxUtils.runLater(() -> {
      // The title is not part of the key, so the same sender and message under another title
      // counts as a repeat.
      final int key = (event.getSender() + event.getMessage() + event.getSender()).hashCode();
      // Avoid showing the same message more than once.
      if (recentMessageHashes.contains(key)) return;
      // Keeps a window of 20: the 21st distinct message evicts the oldest, which may then show
      // again.
      if (recentMessageHashes.size() >= 20) {
        recentMessageHashes.poll();
      }
      recentMessageHashes.offer(key);
      MessageDialog messageDialog = new MessageDialog(AppController.getInstance().getMainStage(), AlertType.MAP);
      messageDialog.setMessageText(event.getMessage());
      messageDialog.setTitleText(event.getTitle());
      // Keyed by the boxed hash, and the close listener removes the same key, so the map tracks
      // only dialogs still open.
      dialogsByKey.put(key, messageDialog);
      messageDialog.addCloseListener(() -> dialogsByKey.remove(key));
      messageDialog.show();
    });
  }

  @SuppressWarnings("unused")
  @Subscribe
  public void onRemoveEntity(final RemoveEntityEvent event) {
    final net.dalnovan.eii.client.http.Error error = event.getError();
    // No error means success and nothing is shown.
    if (error == null) return;

    logger.debug("403 on remove entity - showing error dialog");

    if (error.getCode() == 403) {
      String name = null;
      // The entity lookup runs on the event thread before posting; requireNonNull throws if there
      // is no client session, and an unknown entity falls back to the generic message.
      if (event.getEntityUuid() != null) {
        final EntityResponse entityResponse = Objects.requireNonNull(ApplicationContext.getInstance()
                .getClientSession()).getIdentityManager().getEntity(event.getEntityUuid());
        if (entityResponse != null) {
          name = entityResponse.getEntityLabel();
        }
      }
      final String finalName = name;
      FxUtils.runLater(() -> {
        final MessageDialog messageDialog = new MessageDialog(AppController.getInstance().getMainStage(), AlertType.ALERT);
        messageDialog.setLargeTitleBinding(LocaleManager.bindMessage("edge_error_dialog_title"));
        if (finalName == null) {
          messageDialog.setMessageBinding(LocaleManager.bindMessage("message_remove_member_forbidden_generic"));
        } else {
          messageDialog.setMessageBinding(LocaleManager.bindMessage("message_remove_member_forbidden", finalName));
        }
        messageDialog.show();
      });
    } else if (error.getCode() == 400) {
      // For 400 the server's error message fills the same placeholder the entity name fills for
      // 403; other codes show nothing.
      final String entityLabel = error.getMessage();
      FxUtils.runLater(() -> {
        final MessageDialog messageDialog = new MessageDialog(AppController.getInstance().getMainStage(), AlertType.ALERT);
        messageDialog.setLargeTitleBinding(LocaleManager.bindMessage("edge_error_dialog_title"));
        messageDialog.setMessageBinding(LocaleManager.bindMessage("message_remove_member_forbidden", entityLabel));
        messageDialog.show();
      });
    }
  }
}
