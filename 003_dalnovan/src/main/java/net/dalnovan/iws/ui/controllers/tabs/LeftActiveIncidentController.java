/*
 * Controls one active-incident card in a list. setIncidentContext connects the child controllers
 * to one IncidentContext, subscribes to workspace color-change and removal events, and starts the
 * card collapsed. The hot bar chooses which of four panels (members, videos, messages, files) is
 * shown and drives the title's minimized flag. That flag hides or shows the display area and
 * restyles the bar. When the card's height changes or a panel is expanded, the optional
 * ScrollToListener is asked to scroll to the card. dispose drops the subscription and disposes
 * every child controller.
 */
package net.dalnovan.iws.ui.controllers.tabs;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.value.ChangeListener;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;

import net.dalnovan.iws.application.ColorUtil;
import net.dalnovan.iws.application.I18N;
import net.dalnovan.iws.application.UiRunner;
import net.dalnovan.iws.ui.IconLoader;
import net.dalnovan.iws.ui.components.DisposableController;
import net.dalnovan.iws.ui.controllers.incident.audio.AudioController;
import net.dalnovan.iws.ui.controllers.incident.file.FileListController;
import net.dalnovan.iws.ui.controllers.incident.hotbar.HotBarButtonState;
import net.dalnovan.iws.ui.controllers.incident.hotbar.HotBarController;
import net.dalnovan.iws.ui.controllers.incident.hotbar.HotBarSelectedListener;
import net.dalnovan.iws.ui.controllers.incident.hotbar.HotBarType;
import net.dalnovan.iws.ui.controllers.incident.member.MembersListController;
import net.dalnovan.iws.ui.controllers.incident.text.ListTextMessageScrollController;
import net.dalnovan.iws.ui.controllers.incident.title.IncidentTitleController;
import net.dalnovan.iws_desktop_context.backend.event.Event;
import net.dalnovan.iws_desktop_context.backend.event.EventType;
import net.dalnovan.iws_desktop_context.backend.event.IncidentColorChangeEvent;
import net.dalnovan.iws_desktop_context.backend.event.IncidentRemovedEvent;
import net.dalnovan.iws_desktop_context.backend.eventbus.EventListener;
import net.dalnovan.iws_desktop_context.context.IncidentContext;
import net.dalnovan.iws_desktop_context.context.extra.IncidentColor;

public class LeftActiveIncidentController implements EventListener, HotBarSelectedListener, DisposableController
{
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
    private MembersListController membersController;
    @FXML
    private Region members;
    @FXML
    private MembersListController videosController;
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

    private IncidentContext mIncidentContext;
    /**
     * Panel last passed to onSelected; it is selected again whenever the card expands.
     */
    private HotBarType mSelectedAction;
    /**
     * Optional; every scroll request checks it for null first.
     */
    private ScrollToListener mScrollToListener;

    @FXML
    private void initialize()
    {
        activeIncident.widthProperty().addListener((observable, oldValue, newValue) -> activeIncident.getWidth());
        // Visibility follows managed, so a hidden region also gives up its layout space. The
        // display area is managed only while the title is not minimized.
        display.visibleProperty().bind(display.managedProperty());
        display.managedProperty().bind(titleController.minimizedProperty().not());

        // Every height change, such as a panel opening, asks the listener to bring the card into
        // view.
        activeIncident.heightProperty().addListener((observable, oldValue, newValue) -> UiRunner.run(this::notifyScrollTo));

        // The four panels use the same pairing, so onSelected only has to toggle managed.
        members.visibleProperty().bind(members.managedProperty());
        videos.visibleProperty().bind(videos.managedProperty());
        messages.visibleProperty().bind(messages.managedProperty());
        files.visibleProperty().bind(files.managedProperty());
    }

    public void setIncidentContext(IncidentContext incidentContext)
    {
        // A null context leaves the card unconnected and unsubscribed.
        if (incidentContext == null) {
            return;
        }

        mIncidentContext = incidentContext;
        mIncidentContext.getWorkspaceContext().addEventLisntener(this);

        titleController.setIncidentContext(incidentContext);
        titleController.setStaticTitleColor(Color.WHITE);
        titleController.setGoToVisible(true);
        audioController.setIncidentContext(incidentContext);
        hotBarController.setHotBarSelectedListener(this);
        hotBarController.setIncidentContext(incidentContext);

        setupNotificationBar();

        // Splits members by capability. Any capability containing "video" in any case goes to the
        // videos list; everything else, including a null capability, goes to members. So each
        // member appears in exactly one list.
        membersController.setMemberFilter(member ->
                member.getCapability() == null || !member.getCapability().toLowerCase().contains("video"));
        videosController.setMemberFilter(member ->
                member.getCapability() != null && member.getCapability().toLowerCase().contains("video"));

        membersController.setIncidentContext(incidentContext);
        videosController.setIncidentContext(incidentContext);
        messagesController.setIncidentContext(incidentContext);
        filesController.setIncidentContext(incidentContext);

        // Starting state: members chosen, every button ON, and the title minimized. Setting
        // minimized last leaves the card collapsed whatever the selection set it to.
        updateColor();
        hotBarController.select(HotBarType.MEMBERS);
        hotBarController.setIdleState(HotBarButtonState.ON);
        hotBarController.setAll(HotBarButtonState.ON);
        titleController.minimizedProperty().setValue(true);
    }

    public void setScrollToListener(ScrollToListener scrollToListener)
    {
        mScrollToListener = scrollToListener;
    }

    private void setupNotificationBar()
    {
        Region node = hotBarController.getNode();

        // The clip is as wide as the bar but as tall as the whole card, so the bar is cut off at
        // the card's height.
        Rectangle clip = new Rectangle();
        clip.widthProperty().bind(node.widthProperty());
        clip.heightProperty().bind(activeIncident.heightProperty());
        node.setClip(clip);

        String expanded = "notification-expanded";
        String collapsed = "notification-collapsed";

        // Collapsing sets every button to ON with the collapsed style. Expanding turns idle
        // buttons OFF and selects the last chosen panel again. Each add comes before its remove,
        // so the node always holds one of the two classes after a change.
        titleController.minimizedProperty().addListener((ChangeListener<Boolean>) (observable, oldValue, newValue) -> {
            if (newValue) {
                hotBarController.setIdleState(HotBarButtonState.ON);
                hotBarController.setAll(HotBarButtonState.ON);
                node.getStyleClass().add(collapsed);
                node.getStyleClass().remove(expanded);
            } else {
                hotBarController.setIdleState(HotBarButtonState.OFF);
                hotBarController.select(mSelectedAction);
                node.getStyleClass().add(expanded);
                node.getStyleClass().remove(collapsed);
            }
        });
    }

    /**
     * Builds an opaque color from the incident's RGB components and sets its hex form as the
     * card's inline border color, replacing any other inline style. Components outside 0–255 make
     * Color.rgb throw IllegalArgumentException.
     */
    private void updateColor()
    {
        IncidentColor incidentColor = mIncidentContext.getIncidentColor();
        String hex = ColorUtil.colorToHex(Color.rgb(
                incidentColor.getRed(),
                incidentColor.getGreen(),
                incidentColor.getBlue()));
        activeIncident.setStyle("-fx-border-color: " + hex);
    }

    /**
     * Manages only the panel matching the action, sets the header text and icon, and sets
     * minimized exactly when the button state is SELECTED. Example: VIDEO with SELECTED manages
     * only the videos region, minimizes the title and returns false. VIDEO with any other state
     * expands the card, requests a scroll if a listener is set, and returns true.
     */
    @Override
    public boolean onSelected(HotBarType action, HotBarButtonState currentState)
    {
        mSelectedAction = action;

        members.setManaged(HotBarType.MEMBERS == action);
        videos.setManaged(HotBarType.VIDEO == action);
        messages.setManaged(HotBarType.MESSAGES == action);
        files.setManaged(HotBarType.FILES == action);

        boolean isSelected = currentState == HotBarButtonState.SELECTED;
        titleController.minimizedProperty().setValue(isSelected);

        String string;
        String image;
        if (HotBarType.MEMBERS == action) {
            string = "expand_bar_members";
            image = IconLoader.getMembersWhite();
        } else if (HotBarType.VIDEO == action) {
            string = "expand_bar_videos";
            image = IconLoader.getVideosWhite();
        } else if (HotBarType.MESSAGES == action) {
            string = "expand_bar_messages";
            image = IconLoader.getMessagesWhite();
        } else if (HotBarType.FILES == action) {
            string = "expand_bar_files";
            image = IconLoader.getFilesWhite();
        } else {
            // An unlisted HotBarType throws only after the panels, mSelectedAction and the
            // minimized flag have already changed.
            throw new RuntimeException("Unhandled expand action");
        }
        // Binding again replaces the header's previous binding.
        headerLabel.textProperty().bind(I18N.createStringBinding(string));
        headerImage.setImage(new Image(image));

        if (!isSelected && mScrollToListener != null) {
            UiRunner.run(this::notifyScrollTo);
        }

        return !isSelected;
    }

    private void notifyScrollTo()
    {
        if (mScrollToListener != null) {
            mScrollToListener.scrollTo(activeIncident);
        }
    }

    @Override
    public void onEvent(Event event)
    {
        // Events come from the workspace context, so both cases compare the event's incident net
        // ID with this card's and ignore the rest. Other event types are ignored silently.
        switch (event.getEventType()) {
            case IncidentColorChange:
                IncidentColorChangeEvent colorEvent = (IncidentColorChangeEvent) event;
                if (colorEvent.getIncidentNetId().equals(mIncidentContext.getIncident().getIncidentNetId())) {
                    UiRunner.run(this::updateColor);
                }
                break;
            case IncidentRemovedEvent:
                IncidentRemovedEvent removedEvent = (IncidentRemovedEvent) event;
                if (removedEvent.getIncident().getIncidentNetId().equals(
                        mIncidentContext.getIncident().getIncidentNetId())) {
                    // Removal of this incident only drops the subscription; the child controllers
                    // stay until dispose.
                    mIncidentContext.getWorkspaceContext().removeEventListener(this);
                }
                break;
        }
    }

    /**
     * Lists the two event types that onEvent acts on.
     */
    @Override
    public List<EventType> getNotifyTypes()
    {
        List<EventType> events = new ArrayList<>(5);
        events.add(EventType.IncidentColorChange);
        events.add(EventType.IncidentRemovedEvent);
        return events;
    }

    /**
     * Requires a prior setIncidentContext with a non-null context. Otherwise mIncidentContext is
     * null and the first line throws NullPointerException.
     */
    @Override
    public void dispose()
    {
        mIncidentContext.getWorkspaceContext().removeEventListener(this);
        titleController.dispose();
        audioController.dispose();
        hotBarController.dispose();
        membersController.dispose();
        videosController.dispose();
        messagesController.dispose();
        filesController.dispose();
    }
}
