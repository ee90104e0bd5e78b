/*
 * Builds and maintains one row of a collaboration's member list, and is created through create(),
 * which loads the row layout and pairs it with its controller. setup must then be called: it reads
 * the collaboration's media, keeps its RADIO and ICOM entries, and fills the row with label,
 * presence circle, talker bars, avatar and action buttons. @Subscribe handlers, registered with
 * the application context in initialize, refresh the talker bars, the blinking last-talker bar and
 * the video button as call, audio, media and video events arrive. UI changes from these handlers
 * go through FxUtils.runLater. dispose unregisters the row and stops its blink listeners.
 */
package net.dalnovan.iws.ui.element.incident.member;

import io.reactivex.rxjavafx.schedulers.JavaFxScheduler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Side;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.Dragboard;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.HBox;
import javafx.scene.shape.Circle;
import javafx.stage.Stage;

import net.dalnovan.client.pjsipwrapper.event.CallStatusEvent;
import net.dalnovan.client.pjsipwrapper.pjsip.CallStatus;
import net.dalnovan.eii.client.data.Collaboration;
import net.dalnovan.eii.client.data.CollaborationTemplate;
import net.dalnovan.eii.client.data.Invitation;
import net.dalnovan.eii.client.data.Media;
import net.dalnovan.eii.client.data.Member;
import net.dalnovan.eii.client.data.MemberState;
import net.dalnovan.eii.client.data.SelectorType;
import net.dalnovan.eii.client.event.collaboration.GetCollaborationMediaEvent;
import net.dalnovan.eii.client.http.rest.data.EntityResponse;
import net.dalnovan.iws.app.ApplicationContext;
import net.dalnovan.iws.app.CallController;
import net.dalnovan.iws.video.CollabVideoEvent;
import net.dalnovan.iws.video.VideoDialogEvent;
import net.dalnovan.iws.events.AudioReceivedEvent;
import net.dalnovan.iws.ui.AppController;
import net.dalnovan.iws.ui.ColorStyles;
import net.dalnovan.iws.ui.FxUtils;
import net.dalnovan.iws.ui.ImageLoader;
import net.dalnovan.iws.ui.blink.BlinkListener;
import net.dalnovan.iws.ui.blink.Blinker;
import net.dalnovan.iws.ui.controllers.drag.EndpointDragSerializer;
import net.dalnovan.iws.ui.dialogs.DialPadDialog;
import net.dalnovan.iws.ui.dialogs.RemoveMemberDialog;
import net.dalnovan.iws.ui.element.DisposableController;
import net.dalnovan.iws.ui.element.Pair2;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.greenrobot.eventbus.Subscribe;

/**
 * Per-row state; each icon and button field stays null until updateContent or addVideoButton adds
 * that node to a box, and is set back to null when the node is removed, so the null checks double
 * as "is shown" flags.
 */
public class MemberListItemController implements DisposableController {
	
	private static final Logger LOGGER = LogManager.getLogger(MemberListItemController.class);

	/**
	 * Injected from the row layout: the left box holds the RADIO talker bar, avatar and secure
	 * icon; the right box holds the action buttons, video spinner and ICOM talker bar.
	 */
	@FXML private Parent root;
	@FXML private HBox leftIconHbox;
	@FXML private Label endpointLabel;
	@FXML private Circle statusCircle;
	@FXML private HBox rightIconHbox;
	
	/**
	 * Pixel height that avatar and video graphics are fitted to; it is also the spinner's maximum
	 * width and height.
	 */
	private static final int SCALE_SIZE = 20;
	private static final double FILL_PERCENT = 0.6;

	private ApplicationContext mContext;
	private Collaboration mCollaboration;
	private Member mMember;
	/**
	 * Last RADIO-subtype media seen by configureMedia; stays null when the collaboration has none
	 * and keeps its old value if a later list lacks one.
	 */
	private Media mTxMedia;
	/**
	 * Last ICOM-subtype media seen by configureMedia, with the same rules as mTxMedia.
	 */
	private Media mIcomMedia;

	/**
	 * Talker bars lit while a matching call is active; each is null when its bar is not shown.
	 */
	private ImageView mTxAudioBar;
	private ImageView mIcomAudioBar;
	private ImageView mEndpointIcon;
	private Button mRemoveMember;
	private ImageView mSecureIcon;
	private Button mPhoneButton;
	Button mRadioButton;
	private Button mVideoButton;
	
	/**
	 * Blinker taken from the application context; started listeners must be stopped on it, as
	 * dispose does.
	 */
	private Blinker mBlinker;
	/**
	 * Listener blinking the last-talker bar; startBlinker stops any previous one first, so at most
	 * one runs for this row.
	 */
	private BlinkListener mCurrentBlinkListener;
	private BlinkListener mRadioBlinkListener;

	/**
	 * Talker bar images loaded once when the class initialises and shared by every row.
	 */
	static Image audioBarOffImage = new Image(MemberListController.class.getResource("/images/audio/ep_talker_off.png").toString());
	static Image audioBarOnImage = new Image(MemberListController.class.getResource("/images/audio/ep_talker_on.png").toString());
	
	/**
	 * Avatar id behind the current endpoint icon, compared in updateContent so the image is
	 * reloaded only when the avatar changes.
	 */
	private String mPrevIconId = "";
	
	/**
	 * Returns the loaded row box together with the controller FXMLLoader built for it; a layout
	 * that cannot be read surfaces as IllegalArgumentException, and the caller must still call
	 * setup before the row is used.
	 */
	public static Pair2<HBox, MemberListItemController> create() {
		FXMLLoader fxmlLoader = new FXMLLoader(MemberListController.class.getResource("/layout/incident/members/members_list_item.fxml"));
		HBox hbox;
		try {
			hbox = fxmlLoader.load();
			MemberListItemController controller = fxmlLoader.getController();
			return new Pair2<HBox, MemberListItemController>(hbox, controller);
		} catch (IOException e) {
			throw new IllegalArgumentException(e);
		}
	}
	
	@FXML
	private void initialize() {
		mContext = ApplicationContext.getInstance();
		mContext.register(this);
		mBlinker = mContext.getBlinker();
		statusCircle.getStyleClass().add("status-red");
	}
	
	/**
	 * Unregisters from events and stops both blink listeners so the blinker no longer drives this
	 * row after it is discarded.
	 */
	@Override
	public void dispose() {
    mContext.unregister(this);
    if (mCurrentBlinkListener != null) {
    	mBlinker.stopBlink(mCurrentBlinkListener);
    	mCurrentBlinkListener = null;
    }
    if (mRadioBlinkListener != null) {
    	mBlinker.stopBlink(mRadioBlinkListener);
    	mRadioBlinkListener = null;
    }
	}

	/**
	 * The media fields are set before initializeMember because updateContent and both talker
	 * refreshes read mTxMedia and mIcomMedia.
	 */
	public void setup(Collaboration collaboration, Member member) {
		List<Media> mediaList = mContext.getClientSession().getCollaborationsManager().getMedia(collaboration.getUuid()).get();
		mMember = member;
		mCollaboration = collaboration;
		configureMedia(mediaList);
		
		initializeMember(member);
	}

	/**
	 * Media of other subtypes are ignored; with several of one subtype, the last in list order
	 * wins.
	 */
	private void configureMedia(List<Media> mediaList) {
		for (Media media : mediaList) {
			if (media.getSubtype() == Media.Subtype.RADIO) {
				mTxMedia = media;
			} else if (media.getSubtype() == Media.Subtype.ICOM) {
				mIcomMedia = media;
			}
		}
	}

	/**
	 * Example: organization label "Fire" and label "Engine 5" give "Fire: Engine 5"; with a null
	 * organization label the result is "Engine 5". The tooltip shows the full text when the label
	 * is clipped.
	 */
	private void initializeMember(Member member) {
		StringBuilder bs = new StringBuilder();
		if (member.getOrganizationLabel() != null) {
			bs.append(member.getOrganizationLabel()).append(": ");
		}
		bs.append(member.getLabel());
		String label = bs.toString();
		endpointLabel.setText(label);
		endpointLabel.setTooltip(new Tooltip(label));
		// updateContent runs first because it creates the talker bars that refreshTalkers and
		// refreshLastTalker write to.
		updateContent(member.getState());
		refreshPresenceStatus();
		refreshTalkers();
		refreshLastTalker();
	}
	
	/**
	 * For each bar that exists and has its media, the call controller decides whether a call
	 * matches this media and this member; on a match the bar shows the "on" image, otherwise the
	 * "off" image.
	 */
	final void refreshTalkers() {
		if (mTxAudioBar != null && mTxMedia != null) {
			CallController cc = (CallController)mContext.getAppServices();
			if (cc.matchesCall(mTxMedia.getUuid(), mMember.getUuid())) {
				mTxAudioBar.setImage(audioBarOnImage);
			} else {
				mTxAudioBar.setImage(audioBarOffImage);
			}
		}
		if (mIcomAudioBar != null && mIcomMedia != null) {
			CallController cc = (CallController)mContext.getAppServices();
			if (cc.matchesCall(mIcomMedia.getUuid(), mMember.getUuid())) {
				mIcomAudioBar.setImage(audioBarOnImage);
			} else {
				mIcomAudioBar.setImage(audioBarOffImage);
			}
		}
	}

	/**
	 * The controller's endpoint pair holds a media uuid first and a member uuid second. If the
	 * member is someone else this row's blink is cancelled; if it is this member, the bar for
	 * whichever media matches starts blinking. Nothing changes when the controller has no endpoint
	 * for the collaboration.
	 */
	private void refreshLastTalker() {
		CallController cc = (CallController)mContext.getAppServices();
		cc.getEndpoint(mCollaboration.getUuid()).ifPresent(endpoint -> {
			if (!StringUtils.equals(endpoint.getSecond(), mMember.getUuid())) {
				cancelLastTalkerBlinker();
				return;
			}
			if (mTxMedia != null && StringUtils.equals(mTxMedia.getUuid(), endpoint.getFirst())) {
				startBlinker(mTxAudioBar);
			}
			if (mIcomMedia != null && StringUtils.equals(mIcomMedia.getUuid(), endpoint.getFirst())) {
				startBlinker(mIcomAudioBar);
			}
		});
	}

	/**
	 * Any state other than ACCEPTED overrides the presence colour with status-unknown; the class
	 * list is cleared and rebuilt only when the wanted class is missing, so repeated calls with an
	 * unchanged status leave it alone.
	 */
	public void refreshPresenceStatus() {
		String newStyle = ColorStyles.statusStyleClass(mMember.getType(), mMember.getPresence());
		if (mMember.getState() != MemberState.ACCEPTED) {
			newStyle = "status-unknown";
		}
		if (!statusCircle.getStyleClass().contains(newStyle)) {
			statusCircle.getStyleClass().clear();
			statusCircle.getStyleClass().add(newStyle);
		}
	}

	private void addDragListener() {
		root.setOnDragDetected(event -> {
			EntityResponse entityResponse = mContext.getClientSession().getIdentityManager().getEntity(mMember.getUuid());
			if (entityResponse != null && entityResponse.getIdentity() != null 
					&& mCollaboration.getTemplateKey() == CollaborationTemplate.INCIDENT) {
				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug("Dragging detected to move endpoint " + mMember.getLabel());
				}
				Dragboard db = root.startDragAndDrop(TransferMode.LINK);
				db.setContent(EndpointDragSerializer.createMoveContent(mMember.getUuid()));
				db.setDragView(ImageLoader.endpointDragImage(mMember.getLabel(), mMember.getAvatar()));
				event.consume();
			}
		});
	}

	private boolean isSecured(Member member) {
		// Every member is currently treated as secured
		return true;
	}

	/**
	 * Aligns icons, background and buttons with the member and its state; each node is created
	 * only when needed and absent, and removed only when present and no longer needed, so calling
	 * it again adds nothing twice.
	 */
	private void updateContent(MemberState state) {
		// The RADIO talker bar is always shown, at a fixed 14 by 19 size.
		if (mTxAudioBar == null) {
			mTxAudioBar = new ImageView(audioBarOffImage);
			mTxAudioBar.setFitWidth(14);
			mTxAudioBar.setFitHeight(19);
			leftIconHbox.getChildren().add(mTxAudioBar);
		}
		if (mEndpointIcon == null) {
			mPrevIconId = mMember.getAvatar();
			mEndpointIcon = new ImageView(ImageLoader.loadIcon(mMember.getAvatar()));
			leftIconHbox.getChildren().add(mEndpointIcon);
		} else {
			if (!StringUtils.equals(mPrevIconId, mMember.getAvatar())) {
				mPrevIconId = mMember.getAvatar();
				mEndpointIcon.setImage(ImageLoader.loadIcon(mMember.getAvatar()));
			}
		}
		mEndpointIcon.setFitHeight(MemberListItemController.SCALE_SIZE);
		mEndpointIcon.setPreserveRatio(true);
		// The insecure icon is added only when the member is not secured and no icon exists yet,
		// and removed once the member counts as secured.
		if (mSecureIcon == null && !isSecured(mMember)) {
			mSecureIcon = new ImageView(ImageLoader.endpointInsecureIconPath());
			leftIconHbox.getChildren().add(mSecureIcon);
		} else if (mSecureIcon != null && isSecured(mMember)) {
			leftIconHbox.getChildren().remove(mSecureIcon);
			mSecureIcon = null;
		}
		// Rows of members that have not accepted get a blue background; accepted rows are
		// transparent.
		if (MemberState.ACCEPTED == state) {
			root.setStyle("-fx-background-color: transparent");
		} else {
			root.setStyle("-fx-background-color: #0E7BD3");
		}
		// Removal is offered for a member with one of my pending invites or for a RESOURCE member.
		// Buttons inserted at index 0 sit leftmost, so later insertions push this one right.
		boolean removeMember = isPendingMyInvite(state) || isControllable(mMember);
		if (mRemoveMember == null && removeMember) {
			try {
				FXMLLoader loader = new FXMLLoader(getClass().getResource("/layout/incident/members/members_button_remove.fxml"));
				mRemoveMember = (Button)loader.load();
				mRemoveMember.setOnAction(event -> {
					if (LOGGER.isDebugEnabled()) {
						LOGGER.debug("Remove member clicked on " + mMember.getLabel());
					}
					Stage mainStage = AppController.getInstance().getMainStage();
					new RemoveMemberDialog(mainStage, mCollaboration, mMember).show();
				});
				rightIconHbox.getChildren().add(0, mRemoveMember);
			} catch (IOException e) {
				LOGGER.error("error loading remove member button", e);
			}
		} else if (mRemoveMember != null && !removeMember) {
			rightIconHbox.getChildren().remove(mRemoveMember);
			mRemoveMember = null;
		}
		
		// The ICOM bar appears only for IDENTITY members in a collaboration that has ICOM media,
		// and is removed when either condition stops holding.
		boolean icomMonitor = mIcomMedia != null && mMember.getType() == SelectorType.IDENTITY;
		if (mIcomAudioBar == null && icomMonitor) {
			mIcomAudioBar = new ImageView(audioBarOffImage);
			mIcomAudioBar.setFitWidth(14);
			mIcomAudioBar.setFitHeight(19);
			rightIconHbox.getChildren().add(mIcomAudioBar);
		} else if (mIcomAudioBar != null && !icomMonitor) {
			rightIconHbox.getChildren().remove(mIcomAudioBar);
			mIcomAudioBar = null;
		}
		
		// The video button must exist first, because updateVideoIcon returns without doing
		// anything when the button is null.
		addVideoButton();
		updateVideoIcon(mVideoButton, getVideoMedia());
	}

	private void addPhoneButton() {
		if (mPhoneButton == null && hasCapability(mMember, "phone")) {
			try {
				FXMLLoader loader = new FXMLLoader(getClass().getResource("/layout/incident/members/members_button_phone.fxml"));
				mPhoneButton = (Button)loader.load();
				mPhoneButton.setOnAction(event -> {
					if (LOGGER.isDebugEnabled()) {
						LOGGER.debug("Telephone button pressed on " + mMember.getLabel());
					}
					Stage mainStage = AppController.getInstance().getMainStage();
					new DialPadDialog(mainStage, mCollaboration.getUuid(), mMember.getUuid()).show();
				});
				rightIconHbox.getChildren().add(0, mPhoneButton);
			} catch (IOException e) {
				LOGGER.error("Unable to load phone button", e);
			}
		}
		if (mPhoneButton != null) {
			mPhoneButton.setDisable(!amIaMember());
		}
	}
	
	private void addVideoButton() {
		List<Media> videoMedia = getVideoMedia();
		if (mVideoButton != null) {
			mVideoButton.setDisable(!amIaMember());
		}
		if (videoMedia.isEmpty()) {
			rightIconHbox.getChildren().remove(mVideoButton);
			showHideSpinner(false);
			mVideoButton = null;
			return;
		}
		
		if (mVideoButton != null)
			return;
		try {
			FXMLLoader loader = new FXMLLoader(getClass().getResource("/layout/incident/members/members_button_video.fxml"));
			mVideoButton = (Button)loader.load();
			rightIconHbox.getChildren().add(0, mVideoButton);
			// The feeds are re-read at click time so the choice reflects media added or removed
			// since the button was built; the collaboration is marked active first, then several
			// feeds open a menu and a single feed is toggled directly.
			mVideoButton.setOnAction(event -> {
				List<Media> videoMedia2 = getVideoMedia();
				mContext.getPresenceManager().setActiveCollaboration(mCollaboration.getUuid());
				if (videoMedia2.size() > 1) {
					showVideoChoices(videoMedia2);
				} else {
					if (LOGGER.isDebugEnabled()) {
						LOGGER.debug("Video button pressed on " + mMember.getLabel());
					}
					startStopVideo(videoMedia2.get(0));
				}	
			});
		} catch (IOException e) {
			LOGGER.error("Unable to load phone button", e);
		}
	}

	private void addRadioMonitor() {
		if (hasCapability(mMember, "RadioMonitor")) {
			if (mRadioButton == null) {
				try {
					FXMLLoader loader = new FXMLLoader(getClass().getResource("/layout/incident/members/members_button_radio.fxml"));
					mRadioButton = (Button)loader.load();
					mRadioButton.setOnAction(event -> {
						if (LOGGER.isDebugEnabled()) {
							LOGGER.debug("Radio monitor button pressed on " + mMember.getLabel());
						}
						toggleRadioMonitor();
					});
					rightIconHbox.getChildren().add(0, mRadioButton);
				} catch (IOException e) {
					LOGGER.error("Unable to load phone button", e);
				}
			}
			configureRadioMonitorBlinker();
		}
		if (mRadioButton != null) {
			mRadioButton.setDisable(!amIaMember());
		}
	}

	private void configureRadioMonitorBlinker() {
		if (isRadioMonitorOn()) {
			if (mRadioBlinkListener == null) {
				mRadioBlinkListener = new MemberRadioListener(this);
				mBlinker.startDefaultBlink(mRadioBlinkListener, 650);
			}
		} else {
			if (mRadioBlinkListener != null) {
				mBlinker.stopBlink(mRadioBlinkListener);
				mRadioBlinkListener = null;
			}
		}
	}

	private boolean isRadioMonitorOn() {
		return false;
	}

	private void toggleRadioMonitor() {
		if (isRadioMonitorOn()) {
			LOGGER.debug("Attempting to turn OFF radio monitor");
		} else {
			LOGGER.debug("Attempting to turn ON radio monitor");
		}
	}

	/**
	 * Several feeds get the "more" graphic; one feed gets its play or stop graphic; no button or
	 * an empty list changes nothing.
	 */
	private void updateVideoIcon(Button button, List<Media> video) {
		if (button == null || video.size() == 0)
			return;
		if (video.size() > 1) {
			ImageView imageView = new ImageView(new Image("/images/member/video_play_more.png"));
			imageView.setFitHeight(MemberListItemController.SCALE_SIZE);
			imageView.setPreserveRatio(true);
			button.setGraphic(imageView);
		} else {
			updateVideoIcon(button, video.get(0));
		}
	}
	
	/**
	 * The call status arrives asynchronously and the graphic is set on the JavaFX thread. Stop is
	 * shown when the call is not DISCONNECTED and the presence manager is not streaming that URI;
	 * play is shown otherwise.
	 */
	private void updateVideoIcon(Button button, Media video) {
		if (button == null)
			return;
		CallController cc = (CallController)mContext.getAppServices();
		cc.getCallStatus(video.getUri()).observeOn(JavaFxScheduler.platform()).doOnSuccess(status -> {
			ImageView imageView = null;
			if (status != CallStatus.DISCONNECTED && !mContext.getPresenceManager().isStreaming(video.getUri())) {
				imageView = new ImageView(new Image("/images/member/video_stop.png"));
			} else {
				imageView = new ImageView(new Image("/images/member/video_play.png"));
			}
			imageView.setFitHeight(MemberListItemController.SCALE_SIZE);
			imageView.setPreserveRatio(true);
			button.setGraphic(imageView);
		}).subscribe();
	}

	/**
	 * Only an INVITED member can qualify: it does when one of my pending issued invitations names
	 * this member's uuid as invitee.
	 */
	private boolean isPendingMyInvite(MemberState state) {
		if (state == MemberState.INVITED) {
			List<Invitation> inviteList = mContext.getClientSession().getCollaborationsManager().getPendingIssuedInvites();
			for (Invitation invite : inviteList) {
				if (invite.getInviteeUuid().equals(mMember.getUuid())) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * RESOURCE members are the only ones this row treats as controllable.
	 */
	private boolean isControllable(Member member) {
		if (member.getType() == SelectorType.RESOURCE) {
			return true;
		}
		return false;
	}

	private boolean hasCapability(Member member, String string) {
		return true;
	}

	/**
	 * True when this collaboration's uuid is among the session's own collaborations; used to
	 * enable or disable the action buttons.
	 */
	private boolean amIaMember() {
		return Collaboration.contains(mContext.getClientSession().getCollaborationsManager().getMyCollaborations(),
				mCollaboration.getUuid());
	}
	
	/**
	 * Keeps the collaboration's video media owned by this member, newest first: for timestamps 100
	 * and 200, comparing o1=100 with o2=200 gives signum(100)=1, so 200 sorts ahead.
	 */
	private List<Media> getVideoMedia() {
		List<Media> videoMedia = mContext.getClientSession().getCollaborationsManager().getVideoMedia(mCollaboration.getUuid());
		List<Media> memberMediaList = new ArrayList<>();
		for (Media media : videoMedia) {
			if (media.getOwnerUuid().equals(mMember.getUuid())) {
				memberMediaList.add(media);
			}
		}
		memberMediaList.sort((o1, o2) -> (int)Math.signum(o2.getCreateTimestamp() - o1.getCreateTimestamp()));
		return memberMediaList;
	}
	/**
	 * A feed from this client's own device is toggled through local streaming and its icon
	 * refreshed at once. A remote feed is toggled by its call status: a call that is not
	 * DISCONNECTED is stopped and the spinner hidden; otherwise the call is started and the
	 * spinner shown until onVideoFrameStart hides it.
	 */
	private void startStopVideo(Media media) {
		if (media.getDeviceUuid().equals(mContext.getClientSession().getClientAuth().getDeviceUuid())) {
			if (mContext.getPresenceManager().isStreaming(media.getUri())) {
				mContext.getPresenceManager().stopStreaming(media.getUri());
			} else {
				mContext.getPresenceManager().startStreaming(media.getUri());
			}
			updateVideoIcon(mVideoButton, getVideoMedia());
		}else {
			CallController cc = (CallController)mContext.getAppServices();
			cc.getCallStatus(media.getUri()).observeOn(JavaFxScheduler.platform()).doOnSuccess(status -> {
				if (status != CallStatus.DISCONNECTED) {
					cc.stopMedia(media);
					showHideSpinner(false);
				} else {
					cc.startMedia(media);
					showHideSpinner(true);
				}
				updateVideoIcon(mVideoButton, getVideoMedia());
			}).subscribe();
		}	
	}

	/**
	 * The spinner is found by its id "video_spinner": showing adds it at index 0 only if none is
	 * present, and hiding removes the first match, so at most one spinner is shown.
	 */
	private void showHideSpinner(boolean show) {
		if (show) {
			ProgressIndicator spinner = new ProgressIndicator();
			spinner.setId("video_spinner");
			spinner.setMaxHeight(MemberListItemController.SCALE_SIZE);
			spinner.setMaxWidth(MemberListItemController.SCALE_SIZE);
			spinner.setStyle("-fx-progress-color: white;");
			for (int i = 0; i < rightIconHbox.getChildren().size(); i++) {
				if (Objects.equals("video_spinner", rightIconHbox.getChildren().get(i).getId())) {
					return;
				}
			}
			rightIconHbox.getChildren().add(0, spinner);
		} else {
			for (int i = 0; i < rightIconHbox.getChildren().size(); i++) {
				if (Objects.equals("video_spinner", rightIconHbox.getChildren().get(i).getId())) {
					rightIconHbox.getChildren().remove(i);
					break;
				}
			}
		}
	}

	/**
	 * Each menu item carries its own video button, whose graphic reflects that feed's state, and
	 * stores its media as user data for the click handler. If the button layout cannot be loaded,
	 * the item still works without a graphic. The menu opens to the right of the row's video
	 * button.
	 */
	private void showVideoChoices(List<Media> memberMediaList) {
		ContextMenu videoMenu = new ContextMenu();
		for (Media media : memberMediaList) {
			String name = media.getLabel();
			MenuItem mi = new MenuItem(name);
			try {
				FXMLLoader loader = new FXMLLoader(getClass().getResource("/layout/incident/members/members_button_video.fxml"));
				Button btn = (Button)loader.load();
				mi.setGraphic(btn);
				updateVideoIcon(btn, media);
			} catch (IOException e) {
				LOGGER.error("Unable to load video button", e);
			}
			mi.setUserData(media);
			mi.setOnAction(event -> {
				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug("Video button pressed on " + mMember.getLabel());
				}
				startStopVideo((Media) mi.getUserData());
			});
			videoMenu.getItems().add(mi);
		}
		videoMenu.show(mVideoButton, Side.RIGHT, 0, 0);
	}

	/**
	 * The feed list is read on the event thread; the icon is refreshed on the JavaFX thread only
	 * when the event's remote URI is one of this member's feeds, and only while a video button
	 * exists.
	 */
	@Subscribe
	public void onCallState(CallStatusEvent event) {
		if (mVideoButton != null) {
			List<Media> mediaList = getVideoMedia();
			for (Media media : mediaList) {
				if (media.getUri().equals(event.getRemoteUri())) {
					FxUtils.runLater(() -> updateVideoIcon(mVideoButton, getVideoMedia()));
					return;
				}
			}
		}
	}

	/**
	 * Only audio on this row's RADIO or ICOM media matters. A starting talker cancels this row's
	 * blink even when it is another member, and only this member's own events then relight the
	 * bars and the last-talker blink.
	 */
	@Subscribe 
	public void onAudioReceived(AudioReceivedEvent event) {
		FxUtils.runLater(() -> {
			if ((mTxMedia != null && StringUtils.equals(mTxMedia.getUuid(), event.getMediaUuid())) ||
					(mIcomMedia != null && StringUtils.equals(mIcomMedia.getUuid(), event.getMediaUuid()))) {
				if (event.isStarted()) {
					cancelLastTalkerBlinker();
				}
				if (!StringUtils.equals(mMember.getUuid(), event.getMemberUuid())) {
					return;
				}
				refreshTalkers();
				refreshLastTalker();
				return;
			}
		});
	}
	
	/**
	 * Events that carry an error or belong to another collaboration are ignored; matching media
	 * replace the RADIO and ICOM fields on the JavaFX thread without rebuilding the row's nodes.
	 */
	@Subscribe public void onGetMedia(GetCollaborationMediaEvent event) {
		if (event.hasError())
			return;
		if (!event.getCollaborationUuid().equals(mCollaboration.getUuid()))
			return;
		FxUtils.runLater(() -> configureMedia(event.getMedia()));
	}
	
	/**
	 * Once a video starts its icon is refreshed, and the spinner shown by startStopVideo is
	 * removed.
	 */
	@Subscribe public void onVideoFrameStart(CollabVideoEvent event) {
		refreshVideoMedia(event.getCallUri());
		FxUtils.runLater(() -> showHideSpinner(false));
	}
	
	@Subscribe public void onVideoFrameEnd(VideoDialogEvent event) {
		refreshVideoMedia(event.getCallUri());
	}
	
	/**
	 * Refreshes the video icon only when the URI matches one of this member's feeds;
	 * updateVideoIcon itself returns early if the button is gone.
	 */
	private void refreshVideoMedia(String uri) {
		List<Media> mediaList = getVideoMedia();
		for (Media media : mediaList) {
			if (media.getUri().equals(uri)) {
				FxUtils.runLater(() -> updateVideoIcon(mVideoButton, getVideoMedia()));
				return;
			}
		}
	}

	private void cancelLastTalkerBlinker() {
		if (mCurrentBlinkListener != null) {
			mBlinker.stopBlink(mCurrentBlinkListener);
			mCurrentBlinkListener = null;
		}
	}
	
	/**
	 * Stopping the previous listener first keeps a single last-talker blink per row, even when it
	 * moves between the RADIO and ICOM bars.
	 */
	private void startBlinker(ImageView guiComponent) {
		if (mCurrentBlinkListener != null) {
			mBlinker.stopBlink(mCurrentBlinkListener);
			mCurrentBlinkListener = null;
		}
		mCurrentBlinkListener = new MemberAudioListener(this, guiComponent);
		mBlinker.startDefaultBlink(mCurrentBlinkListener, 650);
	}

}
