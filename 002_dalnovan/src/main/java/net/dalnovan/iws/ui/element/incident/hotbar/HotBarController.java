/*
 * Controller for the incident hot bar. create loads the FXML, whose initialize registers this
 * controller on the application event bus and adds one button per item; setup then stores the
 * collaboration and draws the first states. Each item's state lives in mStates and is mirrored
 * into the button's style class and image opacity by setState. Clicks mark the pane seen, ask the
 * HotBarSelectedListener whether to select it and redraw the row, while bus events for this
 * collaboration queue refreshDisplay so that unseen items show up.
 */
package net.dalnovan.iws.ui.element.incident.hotbar;

import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;

import net.dalnovan.eii.client.data.Collaboration;
import net.dalnovan.eii.client.event.collaboration.GetCollaborationMediaEvent;
import net.dalnovan.eii.client.event.media.GetDatagramsEvent;
import net.dalnovan.iws.app.ApplicationContext;
import net.dalnovan.iws.events.FilesSeenEvent;
import net.dalnovan.iws.events.TextMessageSeenEvent;
import net.dalnovan.iws.ui.FxUtils;
import net.dalnovan.iws.ui.ImageLoader;
import net.dalnovan.iws.ui.element.DisposableController;
import net.dalnovan.iws.ui.element.Pair2;
import net.dalnovan.iws.video.CollabUpdatedEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.greenrobot.eventbus.Subscribe;

/**
 * Row of buttons, one per HotBarItem, shown while an incident is minimized. A button is ON while
 * its pane has unseen items, SELECTED while its pane is showing, and otherwise in the idle state.
 * Loading the FXML registers this controller on the event bus, so dispose() must be called.
 */
public class HotBarController implements DisposableController {

    private static final Logger LOGGER = LogManager.getLogger(HotBarController.class);

    public static final String STYLE_OFF = "toggle-off";
    public static final String STYLE_ON = "toggle-on";
    public static final String STYLE_SELECTED = "toggle-selected";

    @FXML private HBox notificationBar;

    /**
     * Both maps are keyed by HotBarItem; mStates is only written through setState, so it always
     * matches the style classes on the buttons.
     */
    private final Map<HotBarItem, Button> mButtons = new EnumMap<>(HotBarItem.class);
    private final Map<HotBarItem, ButtonState> mStates = new EnumMap<>(HotBarItem.class);

    private ApplicationContext mContext;
    private Collaboration mCollaboration;
    private HotBarSelectedListener mHotBarSelectedListener;

    /**
     * State a button falls back to when it has nothing unseen and is not selected.
     */
    private ButtonState mIdleState = ButtonState.OFF;

    /**
     * load runs initialize, so the buttons exist and the controller is on the bus before setup
     * draws the states.
     */
    public static Pair2<Parent, HotBarController> create(Collaboration c) throws IOException {
        FXMLLoader loader = new FXMLLoader(HotBarController.class.getResource("/layout/incident/hotbar/hot_bar.fxml"));
        Parent parent = loader.load();
        HotBarController controller = loader.getController();
        controller.setup(c);
        return new Pair2<>(parent, controller);
    }

    @FXML
    private void initialize() {
        mContext = ApplicationContext.getInstance();
        // Registered here, not in setup; dispose does the matching unregister.
        mContext.register(this);
        addButton(HotBarItem.MEMBERS, ImageLoader.membersExpandBarIconPath());
        addButton(HotBarItem.VIDEO, ImageLoader.videosExpandBarIconPath());
        addButton(HotBarItem.MESSAGES, ImageLoader.textsExpandBarIconPath());
        addButton(HotBarItem.FILES, ImageLoader.filesExpandBarIconPath());
    }

    /**
     * Must run once before any button is clicked; the first states are drawn here.
     */
    public void setup(Collaboration collaboration) {
        mCollaboration = collaboration;
        refreshDisplay();
    }

    public Region getNode() {
        return notificationBar;
    }

    public void setHotBarSelectedListener(HotBarSelectedListener listener) {
        mHotBarSelectedListener = listener;
    }

    /**
     * Only stored; the buttons change on the next refresh, setAll or click.
     */
    public void setIdleState(ButtonState state) {
        mIdleState = state;
    }

    /**
     * Sets every button, then lifts buttons with unseen items to ON unless the state is SELECTED.
     */
    public void setAll(ButtonState state) {
        for (HotBarItem item : HotBarItem.values()) {
            setState(item, state);
        }
        refreshDisplay();
    }

    /**
     * Selects a pane as if its button were clicked. A null item throws.
     */
    public void select(HotBarItem item) {
        if (item == null) {
            throw new IllegalArgumentException("Unhandled hot bar item");
        }
        onClicked(item);
    }

    /**
     * A SELECTED button keeps its state; the others show ON while their pane has unseen items.
     */
    private void refreshDisplay() {
        if (mCollaboration == null) {
            return;
        }
        for (HotBarItem item : HotBarItem.values()) {
            // A selected pane keeps its highlight even if new items arrive for it.
            if (ButtonState.SELECTED != mStates.get(item)) {
                setState(item, hasUnseen(item) ? ButtonState.ON : mIdleState);
            }
        }
    }

    private boolean hasUnseen(HotBarItem item) {
        final String uuid = mCollaboration.getUuid();
        switch (item) {
            case VIDEO:
                return mContext.getPresenceManager().hasUnseenVideo(uuid);
            case MESSAGES:
                return mContext.getMeetingManager().hasUnseenMessages(uuid);
            case FILES:
                return mContext.getInviteManager().hasUnseenFiles(uuid);
            // MEMBERS has no unseen tracking, so it never turns ON from here.
            default:
                return false;
        }
    }

    private void markSeen(HotBarItem item) {
        final String uuid = mCollaboration.getUuid();
        switch (item) {
            case VIDEO:
                mContext.getPresenceManager().markVideoSeen(uuid);
                break;
            case MESSAGES:
                mContext.getMeetingManager().markMessagesSeen(uuid);
                break;
            case FILES:
                mContext.getInviteManager().markFilesSeen(uuid);
                break;
            default:
                break;
        }
    }

    /**
     * The listener sees the state from before the click and decides whether the button ends
     * SELECTED. setAll runs first so an earlier selection is cleared.
     */
    private void onClicked(HotBarItem item) {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Hot bar item clicked: " + item);
        }
        // Marked seen first, so the refresh inside setAll no longer counts this pane as unseen.
        markSeen(item);
        boolean select = mHotBarSelectedListener != null
                && mHotBarSelectedListener.onSelected(item, mStates.get(item));
        setAll(mIdleState);
        // Set after setAll so this result overrides whatever refreshDisplay chose. Example:
        // clicking a SELECTED button whose listener returns false leaves every button either idle
        // or ON.
        setState(item, select ? ButtonState.SELECTED : mIdleState);
    }

    private void setState(HotBarItem item, ButtonState state) {
        mStates.put(item, state);
        Button button = mButtons.get(item);
        // Removing all three first keeps exactly one of the classes on the button.
        button.getStyleClass().removeAll(STYLE_OFF, STYLE_ON, STYLE_SELECTED);
        switch (state) {
            case ON:
                button.getStyleClass().add(STYLE_ON);
                break;
            case SELECTED:
                button.getStyleClass().add(STYLE_SELECTED);
                break;
            default:
                button.getStyleClass().add(STYLE_OFF);
                break;
        }
        // The image is dimmed while the button is off.
        button.getGraphic().setOpacity(state == ButtonState.OFF ? 0.5 : 1.0);
    }

    private void addButton(HotBarItem item, String imagePath) {
        Button button = new Button();
        // The graphic set here is the node setState dims, so it must exist before the first
        // setState below.
        button.setGraphic(new ImageView(new Image(imagePath)));
        button.setMaxWidth(Double.MAX_VALUE);
        HBox.setHgrow(button, javafx.scene.layout.Priority.ALWAYS);
        button.setOnAction(event -> onClicked(item));
        mButtons.put(item, button);
        notificationBar.getChildren().add(button);
        // mIdleState still holds its initial OFF during initialize, so new buttons start dimmed.
        setState(item, mIdleState);
    }

    private void refreshFor(String collaborationUuid) {
        // A null uuid, sent by the seen events, refreshes whatever the collaboration; before setup
        // nothing is done.
        if (mCollaboration != null && (collaborationUuid == null || collaborationUuid.equals(mCollaboration.getUuid()))) {
            // refreshDisplay changes the buttons, so it is queued through FxUtils.runLater instead
            // of running on the caller's thread.
            FxUtils.runLater(this::refreshDisplay);
        }
    }

    @Subscribe
    public void onGetMessages(GetDatagramsEvent e) {
        refreshFor(e.getCollaborationUuid());
    }

    @Subscribe
    public void onMedia(GetCollaborationMediaEvent e) {
        refreshFor(e.getCollaborationUuid());
    }

    @Subscribe
    public void onVideoSeen(CollabUpdatedEvent e) {
        refreshFor(e.getCollaborationUuid());
    }

    @Subscribe
    public void onTextMessageSeen(TextMessageSeenEvent e) {
        refreshFor(null);
    }

    @Subscribe
    public void onFilesSeen(FilesSeenEvent e) {
        refreshFor(null);
    }

    @Override
    public void dispose() {
        // Handlers are removed so buttons still in the scene cannot call back into a disposed
        // controller; the buttons themselves stay in the bar.
        mContext.unregister(this);
        mHotBarSelectedListener = null;
        for (Button button : mButtons.values()) {
            button.setOnAction(null);
        }
    }
}
