/*
 * Shows one media stream of a collaboration in a decorated window, built by
 * VideoDialogController.create from the collaboration, media UUID and index. Closing takes two
 * paths: onClose stops the media, locally through the presence manager when this device owns it,
 * otherwise by asking the call controller to stop the remote sender; close disposes the video
 * controller before the window closes. The window title is built from the media's owner and its
 * collaboration.
 */
package net.dalnovan.iws.ui.dialogs;

import java.io.IOException;

import javafx.geometry.Point2D;
import javafx.scene.Parent;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import net.dalnovan.eii.client.data.Collaboration;
import net.dalnovan.eii.client.data.Identity;
import net.dalnovan.eii.client.data.Media;
import net.dalnovan.eii.client.http.rest.data.EntityResponse;
import net.dalnovan.iws.app.ApplicationContext;
import net.dalnovan.iws.app.CallController;
import net.dalnovan.iws.ui.LocaleManager;
import net.dalnovan.iws.ui.element.Pair2;

public class VideoItemDialog extends AbstractDialog {

  private static final Logger logger = LogManager.getLogger(VideoItemDialog.class);
  private final ApplicationContext client;
  private final Collaboration collaboration;
  private final int mediaIndex;
  private final String mediaUuid;
  /**
   * Holds the layout node and its controller; set in createContent and used again in close to
   * dispose the controller.
   */
  private Pair2<Parent, VideoDialogController> videoView;

  public VideoItemDialog(
      Stage parentStage, Collaboration collaboration, final String mediaUuid, int mediaIndex) {
    super(parentStage);
    this.collaboration = collaboration;
    this.mediaUuid = mediaUuid;
    this.mediaIndex = mediaIndex;

    this.client = ApplicationContext.getInstance();
  }

  @Override
  protected final Point2D getInitialPosition() {
    return new Point2D(600, 400);
  }

  @Override
  protected final Parent createContent() {
    try {
      this.videoView = VideoDialogController.create(collaboration, mediaUuid, mediaIndex);
      return videoView.getFirst();
    } catch (IOException e) {
      logger.error("Unable to load video item!", e);
      return null;
    }
  }

  @Override
  protected final StageStyle getStageStyle() {
    return StageStyle.DECORATED;
  }

  @Override
  protected final void onClose() {
    logger.debug("VideoDialog is requesting close... stopping video");
    Media media = ((CallController) client.getAppServices()).getMediaByUuid(mediaUuid);
    if (media != null) {
      // Compares the media's device UUID with this client's device UUID to decide who must stop
      // the stream.
      boolean localStop =
          media.getDeviceUuid().equals(client.getClientSession().getClientAuth().getDeviceUuid());
      if (localStop) {
        client.getPresenceManager().stopLocalMedia(media.getUri());
      } else {
        // send request to stop to remote owner
        ((CallController) client.getAppServices()).stopMedia(media);
      }
    }
  }

  @Override
  public void close() {
    // Disposes the controller created in createContent before the base class closes the window.
    this.videoView.getSecond().dispose();
    super.close();
  }

  @Override
  protected final String getTitle() {
    // Own video gives the start-video message, then " - " and the collaboration label if the
    // collaboration is found; another owner's video gives "O:L - C" for organization O, identity
    // label L and collaboration C, dropping "O:" when there is no organization.
    final StringBuilder stageTitle = new StringBuilder();
    final Media media = ((CallController) client.getAppServices()).getMediaByUuid(mediaUuid);
    Collaboration collab = client.getClientSession().getCollaborationsManager()
        .getCollaboration(media.getCollaborationUuid());
    // Set format of title
    if (media.getOwnerUuid().equals(client.getWorldUuid())) {
      // Starting my video

      stageTitle.append(LocaleManager.formatMessage("button_start_video"));
      if (collab != null) {
        stageTitle.append(" - ");
      }
    } else {
      // Receiving someone else's video
      final EntityResponse entity =
          client.getClientSession().getIdentityManager().getEntity(media.getOwnerUuid());
      // Without a resolvable identity no owner name or separator is added, so the title is just
      // the collaboration label or empty.
      if (entity != null && entity.getIdentity().isPresent()) {
        final Identity obj = entity.getIdentity().get();
        if (obj.getOrganization() != null) {
          stageTitle.append(obj.getOrganization()).append(':');
        }
        stageTitle.append(obj.getLabel());
        if (collab != null) {
          stageTitle.append(" - ");
        }
      }
    }
    if (collab != null) {
      stageTitle.append(collab.getLabel());
    }
    return stageTitle.toString();
  }
}
