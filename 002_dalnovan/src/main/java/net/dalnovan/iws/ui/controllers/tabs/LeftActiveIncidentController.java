/*
 * Drives a collapsible panel for one collaboration: a title bar, an audio control, a hot bar, and
 * four content panes (members, videos, messages, files), of which the hot bar picks one to show.
 * After FXML initialize, setIncidentContext must run before updateColor or a members selection,
 * since both read the collaboration. Collapsing and expanding flow through the title controller's
 * minimized property, which drives the body layout, the hot bar states and the notification bar's
 * style classes. Bus events recolor the border, refresh the member header and dispose all child
 * controllers on logout.
 */
package net.dalnovan.iws.ui.controllers.tabs;

import javafx.beans.binding.StringBinding;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;

import net.dalnovan.eii.client.data.Collaboration;
import net.dalnovan.eii.client.data.Media;
import net.dalnovan.eii.client.event.collaboration.GetCollaborationMembersEvent;
import net.dalnovan.iws.app.ApplicationContext;
import net.dalnovan.iws.events.ColorChangeEvent;
import net.dalnovan.iws.events.LogoutEvent2;
import net.dalnovan.iws.storage.RgbColor;
import net.dalnovan.iws.ui.ColorStyles;
import net.dalnovan.iws.ui.FxUtils;
import net.dalnovan.iws.ui.ImageLoader;
import net.dalnovan.iws.ui.LocaleManager;
import net.dalnovan.iws.ui.element.DisposableController;
import net.dalnovan.iws.ui.element.incident.IncidentExpandBarController;
import net.dalnovan.iws.ui.element.incident.audio.AudioController;
import net.dalnovan.iws.ui.element.incident.file.FileListController;
import net.dalnovan.iws.ui.element.incident.hotbar.ButtonState;
import net.dalnovan.iws.ui.element.incident.hotbar.HotBarController;
import net.dalnovan.iws.ui.element.incident.hotbar.HotBarItem;
import net.dalnovan.iws.ui.element.incident.hotbar.HotBarSelectedListener;
import net.dalnovan.iws.ui.element.incident.member.MemberListController;
import net.dalnovan.iws.ui.element.incident.text.ListTextMessageScrollController;
import net.dalnovan.iws.ui.element.incident.title.IncidentTitleController;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.Subscribe;

public class LeftActiveIncidentController
    implements DisposableController, HotBarSelectedListener {

  @FXML
  private VBox activeIncident;
  @FXML
  private VBox display;

  @FXML
  private IncidentTitleController titleController;
  @FXML
  private AudioController audioController;
  @FXML
  private HotBarController hotBarController;
  @FXML
  private Label headerLabel;
  @FXML
  private ImageView headerImage;
  @FXML
  private MemberListController membersController;
  @FXML
  private Region members;
  /**
   * Non-null only while the members pane is chosen; onCollabMember invalidates it so the member
   * header recomputes.
   */
  private StringBinding memberStringBinding;
  @FXML
  private MemberListController videosController;
  @FXML
  private Region videos;
  @FXML
  private ListTextMessageScrollController messagesController;
  @FXML
  private Region messages;
  @FXML
  private FileListController filesController;
  @FXML
  private Region files;

  private ApplicationContext mContext;
  private Collaboration mCollaboration;
  /**
   * The last hot bar item passed to onSelected; expanding the title re-selects it.
   */
  private HotBarItem mSelectedAction;
  private ScrollTarget mScrollToListener;

  @FXML
  private void initialize() {
    mContext = ApplicationContext.getInstance();
    mContext.register(this);
    activeIncident.widthProperty().addListener((observable, oldValue, newValue)
        -> activeIncident.getWidth());

    // Visibility is bound to managed for the body and for each pane, so setting managed alone both
    // hides a node and frees its layout space.
    display.visibleProperty().bind(display.managedProperty());
    // === Collapse body when collapsed in title bar
    display.managedProperty().bind(titleController.minimizedProperty().not());

    // Each height change schedules notifyScrollTo, so the scroll target is told again whenever the
    // panel resizes, for example on collapse or expand.
    activeIncident.heightProperty().addListener((observable, oldValue, newValue)
        -> FxUtils.runLater(this::notifyScrollTo));

    members.visibleProperty().bind(members.managedProperty());
    videos.visibleProperty().bind(videos.managedProperty());
    messages.visibleProperty().bind(messages.managedProperty());
    files.visibleProperty().bind(files.managedProperty());
  }

  public void setIncidentContext(Collaboration collaboration) {

    /* set the current collaboration */
    mCollaboration = collaboration;

    titleController.setCollaboration(mCollaboration);
    titleController.setStaticTitleColor(Color.WHITE);
    titleController.setGoToVisible(true);
    audioController.setup(mCollaboration);
    hotBarController.setHotBarSelectedListener(this);
    hotBarController.setup(mCollaboration);
    // setupNotificationBar adds the minimized listener before the final minimized=true below, so
    // that assignment runs the collapsed branch if the value actually changes.
    setupNotificationBar();

    // filter videosController to show only members owning a video stream
    videosController.setMemberFilter((member, mediaList) -> {
      // A member passes only if some media item is a VIDEO_STREAM whose owner uuid equals the
      // member's. A member with no media, or only other members' streams, is left out of the
      // videos pane.
      for (Media media : mediaList) {
        if (media.getMediaType() == Media.Type.VIDEO_STREAM &&
            member.getUuid().equals(media.getOwnerUuid())) {
          return true;
        }
      }
      return false;
    });

    membersController.setup(mCollaboration);
    videosController.setup(mCollaboration);
    messagesController.setup(mCollaboration);
    filesController.setup(mCollaboration);

    updateColor();
    // The panel starts on the members pane with every hot bar button ON, and ends collapsed.
    hotBarController.select(HotBarItem.MEMBERS);
    hotBarController.setIdleState(ButtonState.ON);
    hotBarController.setAll(ButtonState.ON);
    titleController.minimizedProperty().setValue(true);
  }

  public void setScrollToListener(ScrollTarget scrollToListener) {
    mScrollToListener = scrollToListener;
  }

  private void setupNotificationBar() {
    Region notificationBar = hotBarController.getNode();
    Rectangle clipRectangle;
    clipRectangle = new Rectangle();
    // The clip width follows the bar, but its height follows the whole panel, so the bar is cut
    // off at the panel's height.
    clipRectangle.widthProperty().bind(notificationBar.widthProperty());
    clipRectangle.heightProperty().bind(activeIncident.heightProperty());
    notificationBar.setClip(clipRectangle);

    titleController.minimizedProperty().addListener((observable, oldValue, newValue) -> {
      // Collapsing turns every hot bar button ON. Expanding sets the idle state to OFF and
      // re-selects the last item. In both cases the two style classes are swapped to match.
      if (newValue) {
        hotBarController.setIdleState(ButtonState.ON);
        hotBarController.setAll(ButtonState.ON);
        notificationBar.getStyleClass().add("notification-collapsed");
        notificationBar.getStyleClass().remove("notification-expanded");
      } else {
        hotBarController.setIdleState(ButtonState.OFF);
        hotBarController.select(mSelectedAction);
        notificationBar.getStyleClass().add("notification-expanded");
        notificationBar.getStyleClass().remove("notification-collapsed");
      }
    });

  }

  private void updateColor() {
    final RgbColor collabState = mContext.getCollaborationState(mCollaboration);
    // The collaboration state's red, green and blue parts become a Color and then a hex string.
    // setStyle replaces the whole inline style with just the border color.
    String hex = ColorStyles.toHex(Color.rgb(collabState.getRed(), collabState.getGreen(), collabState.getBlue()));
    activeIncident.setStyle("-fx-border-color: " + hex);
  }

  @Override
  public boolean onSelected(HotBarItem item, ButtonState buttonState) {

    // Stored first, so that the minimized listener triggered below re-selects this item when the
    // panel expands.
    mSelectedAction = item;

    /* determine which pane to display based on selected action */
    members.setManaged(HotBarItem.MEMBERS == item);
    videos.setManaged(HotBarItem.VIDEO == item);
    messages.setManaged(HotBarItem.MESSAGES == item);
    files.setManaged(HotBarItem.FILES == item);

    // A SELECTED state collapses the panel and any other state expands it. The return value is
    // true only when the panel is expanded.
    boolean minimized = buttonState == ButtonState.SELECTED;

    titleController.minimizedProperty().setValue(minimized);

    // Cleared on every selection, so only the members header keeps a binding that member events
    // can invalidate.
    memberStringBinding = null;

    String headerIconPath;
    StringBinding headerLabelBinding;
    if (HotBarItem.MEMBERS == item) {
      headerIconPath = ImageLoader.membersExpandBarIconPath();
      memberStringBinding = IncidentExpandBarController
          .createMemberStringBinding(ApplicationContext.getInstance(),
              mCollaboration.getUuid());
      headerLabelBinding = memberStringBinding;
    } else if (HotBarItem.VIDEO == item) {
      headerLabelBinding = LocaleManager.bindMessage("expand_bar_videos");
      headerIconPath = ImageLoader.videosExpandBarIconPath();
    } else if (HotBarItem.MESSAGES == item) {
      headerLabelBinding = LocaleManager.bindMessage("expand_bar_messages");
      headerIconPath = ImageLoader.textsExpandBarIconPath();
    } else if (HotBarItem.FILES == item) {
      headerLabelBinding = LocaleManager.bindMessage("expand_bar_files");
      headerIconPath = ImageLoader.filesExpandBarIconPath();
    } else {
      // By this point the panes and the minimized state have already been changed for the
      // unhandled item.
      throw new RuntimeException("Unhandled expand action");
    }

    headerLabel.textProperty().bind(headerLabelBinding);
    headerImage.setImage(new Image(headerIconPath));

    // Scrolling is requested only when the panel is expanded and a target is set, and the request
    // is deferred through FxUtils.runLater.
    if (!minimized && mScrollToListener != null) {
      FxUtils.runLater(this::notifyScrollTo);
    }

    return !minimized;
  }

  private void notifyScrollTo() {
    // Checked again here because this runs later, from either the height listener or onSelected.
    if (mScrollToListener != null) {
      mScrollToListener.scrollTo(activeIncident);
    }
  }

  @Subscribe
  public void onColorChange(ColorChangeEvent event) {
    FxUtils.runLater(this::updateColor);
  }

  @Subscribe
  public void onLogout(LogoutEvent2 event) {
    dispose();
  }

  @Subscribe
  public void onCollabMember(final GetCollaborationMembersEvent event) {
    // Events are ignored before setIncidentContext, while a pane other than members is chosen, or
    // when they concern another collaboration. StringUtils.equals treats two nulls as equal.
    if (event == null || mCollaboration == null || memberStringBinding == null) {
      return;
    }
    if (!StringUtils.equals(event.getCollaborationUuid(), mCollaboration.getUuid())) {
      return;
    }

    FxUtils.runLater(() -> memberStringBinding.invalidate());
  }

  @Override
  public void dispose() {

    // Unregistering first stops further bus events from reaching this controller while its
    // children are disposed.
    ApplicationContext.getInstance().unregister(this);

    titleController.dispose();
    audioController.dispose();
    hotBarController.dispose();
    membersController.dispose();
    videosController.dispose();
    messagesController.dispose();
    filesController.dispose();
  }
}
