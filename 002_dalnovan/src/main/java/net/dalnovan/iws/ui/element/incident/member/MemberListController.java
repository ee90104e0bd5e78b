/*
 * Shows the members of one collaboration in a JavaFX list whose height follows the member count,
 * and keeps it current from event notifications. create loads the layout, which runs initialize,
 * and then calls setup to store the collaboration and fill the list. Every event handler ends in
 * refreshMembers, deferred through FxUtils.runLater, which re-reads members and media from the
 * client session, applies the member filter and sorts relative to the local user's identity. The
 * observable list mData is shared by the ListView and its cells, and dispose unregisters the
 * controller and releases the cells.
 */
package net.dalnovan.iws.ui.element.incident.member;

import java.io.IOException;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import javafx.beans.binding.Bindings;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.layout.HBox;

import net.dalnovan.eii.client.ClientSession;
import net.dalnovan.eii.client.data.Collaboration;
import net.dalnovan.eii.client.data.Identity;
import net.dalnovan.eii.client.data.Media;
import net.dalnovan.eii.client.data.Member;
import net.dalnovan.eii.client.data.PushAction;
import net.dalnovan.eii.client.data.PushCategory;
import net.dalnovan.eii.client.data.SelectorType;
import net.dalnovan.eii.client.event.GetEntityEvent;
import net.dalnovan.eii.client.event.GetIdentityEvent;
import net.dalnovan.eii.client.event.PushNotificationEvent;
import net.dalnovan.eii.client.event.collaboration.GetCollaborationMediaEvent;
import net.dalnovan.eii.client.event.collaboration.GetCollaborationMembersEvent;
import net.dalnovan.eii.client.event.invite.GetIssuedInvitesEvent;
import net.dalnovan.eii.client.http.rest.data.EntityResponse;
import net.dalnovan.iws.app.ApplicationContext;
import net.dalnovan.iws.events.LogoutEvent2;
import net.dalnovan.iws.ui.FxUtils;
import net.dalnovan.iws.ui.element.Pair2;
import net.dalnovan.iws.ui.element.incident.ExpandBarContentController;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.greenrobot.eventbus.Subscribe;

public class MemberListController implements ExpandBarContentController {
	final static Logger LOGGER = LogManager.getLogger(MemberListController.class);
	private static final double LIST_CELL_HEIGHT = 24.0;
	private final ObservableList<Member> mData = FXCollections.observableArrayList();
	@FXML private ListView<Member> memberVBox;
	private MemberCellFactory mMemberCellFactory;
	Collaboration mCollaboration;
	private ApplicationContext mContext;
	private Identity mMe;
	/**
	 * The default filter accepts every member; setMemberFilter rejects null, so refreshMembers can
	 * call the filter without a check.
	 */
	private MemberFilter mMemberFilter = (member, list) -> true;

	public static Pair2<Parent,MemberListController> create(Collaboration collaboration) throws IOException {
		FXMLLoader loader = new FXMLLoader(MemberListController.class.getResource("/layout/incident/members/members_list.fxml"));
		Parent parent = loader.load();
		MemberListController controller = loader.getController();
		// setup runs after load, so initialize has already built the list and registered before
		// the first refresh.
		controller.setup(collaboration);
		return new Pair2<>(parent, controller);
	}

	@FXML
	public void initialize() {
		mContext = ApplicationContext.getInstance();
		memberVBox.setUserData(this);
		memberVBox.setOnMouseClicked(event -> mContext.getPresenceManager().openCollaboration(mCollaboration.getUuid()));
		mMemberCellFactory = new MemberCellFactory(this);
		memberVBox.setCellFactory(mMemberCellFactory);
		memberVBox.setItems(mData);
		memberVBox.setFixedCellSize(LIST_CELL_HEIGHT);
		// The height is rows times the fixed cell height plus 2, so 3 members give 3 × 24 + 2 = 74
		// and the list neither scrolls nor shows blank rows; this depends on setFixedCellSize
		// above.
		memberVBox.prefHeightProperty().bind(Bindings.size(mData).multiply(LIST_CELL_HEIGHT).add(2));
		// Registration happens before setup assigns mCollaboration, which is why each handler
		// first checks it for null.
		mContext.register(this);

		EntityResponse entityResponse = mContext.getClientSession().getIdentityManager().getEntity(mContext.getWorldUuid2());
		// Caches the local identity if it is already known; otherwise mMe stays null and
		// onIdentity waits for it.
		if(entityResponse != null) {
			mMe = entityResponse.getIdentity().orElse(null);
		}
		// The matching GetIssuedInvitesEvent is handled by onPendingInvites, which refreshes the
		// list.
		mContext.getClientSession().getCollaborationsManager().getPendingIssuedInvites();
	}

	public void setup(Collaboration collaboration) {
		mCollaboration = collaboration;
		refreshMembers();
	}

	public void setMemberFilter(MemberFilter memberFilter) {
		if(memberFilter == null) {
			throw new NullPointerException("member filter must not be null");
		}
		// The new filter takes effect on the next refresh; the current rows are not re-filtered
		// here.
		mMemberFilter = memberFilter;
	}

	@Override
	public void dispose() {
		// Unregistering first stops handlers from scheduling refreshes of a disposed list; then
		// the rows are emptied and the cells' item controllers released.
		mContext.unregister(this);
		mData.clear();
		mMemberCellFactory.disposeCells();
	}

	@Override
	public void setDisabled(boolean disabled) {}

	@Subscribe
	public void onPushNotification(PushNotificationEvent e) {
		if (mCollaboration == null) return;
		PushAction action = e.getPushNotification().getAction();
		PushCategory category = e.getPushNotification().getCategory();
		String detailsCollaborationUuid = e.getPushNotification().getDetails().getCollaborationUuid();
		// Selector updates are not matched against this collaboration's uuid: after loading the
		// selector's children, members are requested again, and the resulting
		// GetCollaborationMembersEvent refreshes the list through onGetMembers.
		if(category == PushCategory.SELECTOR && action == PushAction.UPDATE) {
			mContext.getClientSession().getSelectorsManager().getChildren(e.getPushNotification().getDetails().getSelectorUuid(), SelectorType.UNKNOWN).get();
			mContext.getClientSession().getCollaborationsManager().getCollaborationMembers(mCollaboration.getUuid());
		} else if(Objects.equals(detailsCollaborationUuid, mCollaboration.getUuid())) {
			if(category == PushCategory.COLLAB_MEMBER) {
				// A membership change can alter pending invites, so those are re-requested besides
				// refreshing the rows.
				mContext.getClientSession().getCollaborationsManager().getPendingIssuedInvites();
				FxUtils.runLater(this::refreshMembers);
			} else if(category == PushCategory.COLLAB_MEDIA && action == PushAction.REMOVE) {
				FxUtils.runLater(this::refreshMembers);
			}
		}
	}

	@Subscribe
	public void onGetMembers(GetCollaborationMembersEvent e) {
		if (e.hasError()) return;
		if(mCollaboration != null && mCollaboration.getUuid().equals(e.getCollaborationUuid())) {
			FxUtils.runLater(this::refreshMembers);
		}
	}

	@Subscribe
	public void onMedia(GetCollaborationMediaEvent e) {
		if (e.hasError()) return;
		if (mCollaboration != null && e.getCollaborationUuid().equals(mCollaboration.getUuid())) {
			FxUtils.runLater(this::refreshMembers);
		}
	}

	@Subscribe
	public void onPendingInvites(GetIssuedInvitesEvent e) {
		if (e.hasError()) return;
		// Issued invites are not matched to a collaboration, so any successful response refreshes
		// this list.
		if (mCollaboration != null) {
			FxUtils.runLater(this::refreshMembers);
		}
	}

	@Subscribe
	public void onEntity(GetEntityEvent e) {
		if (e.hasError()) return;
		if (mCollaboration == null) return;

		Identity identity = e.getResponse().getIdentity().orElse(null);
		if(identity == null || identity.getUuid() == null) return;

		// Refresh only when the updated identity belongs to a listed member
		FxUtils.runLater(() -> {
			// mData is scanned inside the deferred task, where it is also replaced; the break
			// ensures at most one refresh is scheduled even if several rows match.
			for(Member member : mData) {
				if(identity.getUuid().equals(member.getUuid())) {
					FxUtils.runLater(this::refreshMembers);
					break;
				}
			}
		});
	}

	@Subscribe
	public void onIdentity(GetIdentityEvent e) {
		if (e.hasError()) return;
		if (mCollaboration == null) return;
		// Once the local identity is known this handler does nothing; it only covers an identity
		// missing at initialize, and the refresh it triggers is what stores mMe.
		if (mMe != null) return;
		Identity identity = e.getIdentity();
		if (identity.getUuid().equals(mContext.getWorldUuid2())) {
			FxUtils.runLater(this::refreshMembers);
		}
	}

	@Subscribe
	public void onLogout(LogoutEvent2 e) {
		dispose();
	}

	private void refreshMembers() {
		ClientSession clientSession = mContext.getActiveClientSession();
		// Without a valid, app-active session the current rows are left unchanged.
		if(clientSession == null || !clientSession.isValid() || !clientSession.isAppActive()) {
			return;
		}

		EntityResponse entityResponse = mContext.getClientSession().getIdentityManager().getEntity(mContext.getWorldUuid2());
		// Until the local identity is available the refresh is skipped and old rows stay, because
		// sorting needs that identity.
		if(entityResponse == null) {
			return;
		}
		Optional<Identity> identity = entityResponse.getIdentity();
		if(identity.isEmpty()) {
			return;
		}
		mMe = identity.get();

		if (LOGGER.isTraceEnabled()) LOGGER.trace("Refreshing members list for: " + mCollaboration.getLabel());
		List<Member> members = mContext.getClientSession().getCollaborationsManager().getCollaborationMembers(mCollaboration.getUuid()).get();
		List<Media> media = mContext.getClientSession().getCollaborationsManager().getMedia(mCollaboration.getUuid()).get();
		// The filter receives the collaboration's media list with each member, so it can decide on
		// media as well as on the member itself.
		members = members.stream().filter(member -> mMemberFilter.accept(member, media)).collect(Collectors.toList());
		// The filtered copy is sorted relative to mMe, then setAll replaces all rows in a single
		// change.
		members.sort(new MemberComparator(mMe));
		mData.setAll(members);
	}

	/**
	 * Renders one member per row, loading one item widget per cell on first use and rebinding it
	 * to each member the cell shows.
	 */
	static class MemberListCell extends ListCell<Member> {

		private final Collaboration mCollaboration;
		private Pair2<HBox, MemberListItemController> widget;

		public MemberListCell(Collaboration collaboration) {
			mCollaboration = collaboration;
		}

		@Override
		protected void updateItem(Member member, boolean empty) {
			super.updateItem(member, empty);
			if (empty) {
				// Blank rows drop the graphic but keep the widget, so a later non-empty update
				// reuses it.
				setGraphic(null);
			} else {
				if (widget == null) {
					try {
						widget = MemberListItemController.create();
					} catch(Exception e) {
						LOGGER.error("Unable to create MemberListItemController");
						// On load failure the cell shows no graphic, and creation is tried again
						// on its next non-empty update.
						return;
					}
				}
				widget.getSecond().setup(mCollaboration, member);
				setGraphic(widget.getFirst());
			}
		}

		public void dispose() {
			// Cells whose widget was never created have no item controller to release.
			if(widget != null) {
				widget.getSecond().dispose();
			}
		}
	}
}
