/*
 * Coordinates video rendering and notification state for calls, driven by EventBus events it
 * subscribes to in its constructor. It keeps three shared structures: renderers by call URI, the
 * render IDs whose dialog is open, and per-collaboration lists of other users' video media with a
 * delivered flag. A VideoMediaActiveEvent must first create a renderer for a call URI; only then
 * do startStreaming, stopStreaming, updateVideoState and isStreaming act on that URI. Removal,
 * call-end and push events close the dialog through closeVideo, and it posts VideoStateEvent,
 * CollabVideoEvent, VideoDialogEvent and CollabUpdatedEvent for the interface to react to.
 */
package net.dalnovan.iws.video;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import net.dalnovan.client.pjsipwrapper.event.CallStatusEvent;
import net.dalnovan.client.pjsipwrapper.event.VideoMediaActiveEvent;
import net.dalnovan.eii.client.data.Collaboration;
import net.dalnovan.eii.client.data.Media;
import net.dalnovan.eii.client.data.PushAction;
import net.dalnovan.eii.client.data.PushCategory;
import net.dalnovan.eii.client.data.PushNotification;
import net.dalnovan.eii.client.data.PushNotification.Details;
import net.dalnovan.eii.client.event.PushNotificationEvent;
import net.dalnovan.eii.client.event.collaboration.GetCollaborationMediaEvent;
import net.dalnovan.eii.client.event.media.VideoMediaRemovedEvent;
import net.dalnovan.eii.client.http.rest.data.DeliveryType;
import net.dalnovan.iws.app.ApplicationContext;
import net.dalnovan.iws.app.CallController;
import net.dalnovan.iws.app.SipCallManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class VideoSessionManager {

	private final static Logger logger = LogManager.getLogger(VideoSessionManager.class);

	private final ApplicationContext app;
	private final EventBus eventBus;
	
	/**
	 * Source of render IDs; see onVideoStarted for the wrap-around rule.
	 */
	private final AtomicInteger renderCounter = new AtomicInteger(0);

	// call URI -> renderer
	private final Map<String, VideoFrameRenderer> renderersByUri;
	// renderIds whose dialog is currently open
	private final Set<Integer> openedMediaIds = ConcurrentHashMap.newKeySet();
	/**
	 * Holds every bound renderer until the video consumer's unbind callback removes it,
	 * independent of renderersByUri, which closeVideo and reconnects clear earlier.
	 */
	private final Set<VideoFrameRenderer> renderers = ConcurrentHashMap.newKeySet();

	// tracked video media per collaboration
	private final Map<String, List<VideoMediaEntry>> pendingByCollab = new ConcurrentHashMap<>();
	
	private final CallController mediaStore;

	public VideoSessionManager(ApplicationContext app, EventBus eventBus, SipCallManager mediaStore) {
		this.app = app;
		this.renderersByUri = new ConcurrentHashMap<>();
		this.eventBus = eventBus;
		this.mediaStore = mediaStore;
		// Registration happens here, so subscriber methods may receive events as soon as
		// construction finishes.
		eventBus.register(this);
	}

	/**
	 * Updates the renderer's visibility and posts a VideoStateEvent.
	 */
	public final void updateVideoState(Collaboration collaboration, int renderId, String callUri, boolean visible) {
		VideoFrameRenderer renderer;
		// With no renderer for the URI, visibility is not stored, but the event is still posted.
		if ((renderer = renderersByUri.get(callUri)) != null) {
			renderer.setVisible(visible);
		}
		eventBus.post(new VideoStateEvent(collaboration, renderId, callUri, visible));
	}

	public final void setVideoCollapsed(Collaboration collaboration, int renderId, String callUri, boolean visible) {
		updateVideoState(collaboration, renderId, callUri, visible);
	}

	public final void collapseVideo(Collaboration collaboration, int renderId, String callUri, boolean visible) {
		updateVideoState(collaboration, renderId, callUri, visible);
	}

	public final Optional<VideoFrameRenderer> findVideoState(String callUri) {
		return findRenderer(callUri);
	}

	public final Optional<VideoFrameRenderer> findRenderer(String callUri) {
		if (callUri == null) {
			return Optional.empty();
		}
		return Optional.ofNullable(renderersByUri.get(callUri));
	}

	/**
	 * Opens a dialog for an active video stream.
	 */
	public final void startStreaming(String callUri) {
		VideoFrameRenderer renderer;
		if ((renderer = renderersByUri.get(callUri)) == null) {
			return;
		}
		Collaboration collab;
		// A missing renderer or an unknown collaboration makes this a silent no-op.
		if ((collab = app.getClientSession().getCollaborationsManager().getCollaboration(renderer.getCollaborationUuid(), new DeliveryType[0])) == null) {
			return;
		}
		// The ID is added before the state event is posted, so listeners handling that event
		// already see isStreaming return true.
		openedMediaIds.add(renderer.getRenderId());
		updateVideoState(collab, renderer.getRenderId(), renderer.getCallUri(), false);
	}
	
	public final void stopStreaming(String callUri) {
		VideoFrameRenderer renderer;
		if ((renderer = renderersByUri.get(callUri)) == null) {
			return;
		}
		Collaboration collab;
		if ((collab = app.getClientSession().getCollaborationsManager().getCollaboration(renderer.getCollaborationUuid(), new DeliveryType[0])) == null) {
			return;
		}
		// After the stream goes to the collaboration view, isStreaming returns false for this URI.
		openedMediaIds.remove(renderer.getRenderId());
		// Posting the same event type as onVideoStarted lets the collaboration view take the
		// stream back.
		eventBus.post(new CollabVideoEvent(renderer.getRenderId(), renderer.getCallUri(), renderer.getMediaUuid(), collab));
	}

	public final void stopLocalMedia(String callUri) {
		stopStreaming(callUri);
	}

	/**
	 * Returns true if the dialog for the given renderer is currently open.
	 */
	public final boolean isStreaming(String callUri) {
		VideoFrameRenderer renderer;
		// Returns false both for unknown URIs and after closeVideo has removed the renderer.
		if ((renderer = renderersByUri.get(callUri)) != null) {
			return openedMediaIds.contains(renderer.getRenderId());
		}
		return false;
	}

	/**
	 * Marks all tracked video media entries for the given collaboration as delivered and
	 * posts a CollabUpdatedEvent.
	 */
	public final synchronized void markVideoSeen(String collabUuid) {
		List<VideoMediaEntry> entries;
		// Unknown collaborations post nothing; an empty list still posts the update event.
		if ((entries = pendingByCollab.get(collabUuid)) == null) {
			return;
		}
		// Synchronized with onGetCollabMedia because the lists are plain ArrayLists mutated there.
		for (VideoMediaEntry entry : entries) {
			entry.markDelivered();
		}
		eventBus.post(new CollabUpdatedEvent(collabUuid));
	}

	public final void openCollaboration(String collabUuid) {
		markVideoSeen(collabUuid);
	}

	public final void setActiveCollaboration(String collabUuid) {
		markVideoSeen(collabUuid);
	}

	/**
	 * Returns the number of tracked video media entries that are not yet delivered
	 * for the given collaboration.
	 */
	public final synchronized int countUndelivered(String collabUuid) {
		// Example: entries delivered, pending, pending give 2; an untracked collaboration gives 0.
		List<VideoMediaEntry> entries;
		if ((entries = pendingByCollab.get(collabUuid)) == null) {
			return 0;
		}
		int count = 0;
		for (VideoMediaEntry entry : entries) {
			if (!entry.isDelivered()) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Returns true if there is any tracked video media with undelivered status.
	 */
	public final boolean hasUnseenVideo(String collabUuid) {
		return hasUndelivered(collabUuid);
	}

	public final synchronized boolean hasUndelivered(String collabUuid) {
		return countUndelivered(collabUuid) > 0;
	}
	
	/**
	 * Updates tracked media when collaboration media is fetched.
	 */
	@Subscribe
	public synchronized void onGetCollabMedia(GetCollaborationMediaEvent event) {
		// Errors leave the tracked list unchanged and post no update.
		if (event.getError() != null) {
			return;
		}

		List<VideoMediaEntry> list;
		// Creates an empty list even when the event contains no video, so the collaboration
		// becomes tracked.
		list = pendingByCollab.computeIfAbsent(event.getCollaborationUuid(), k -> new ArrayList<>());

		// Add new VIDEO_STREAM entries seen in this event
		for (Media m : event.getMedia()) {
			// Only video streams owned by someone other than the current user are tracked;
			// repeated fetches do not duplicate an entry, and new entries start undelivered.
			if (m.getMediaType() == Media.Type.VIDEO_STREAM) {
				if (!app.getClientSession().getUserUuid().equals(m.getOwnerUuid())) {
					boolean exists = false;
					for (VideoMediaEntry entry : list) {
						if (entry.getMediaUuid().equals(m.getUuid())) {
							exists = true;
							break;
						}
					}
					if (!exists) {
						list.add(new VideoMediaEntry(m.getUuid()));
					}
				}
			}
		}

		// Remove entries whose media is no longer in the collaboration
		list.removeIf(entry -> {
			boolean found = false;
			for (Media m : event.getMedia()) {
				if (m.getUuid().equals(entry.getMediaUuid())) {
					found = true;
					break;
				}
			}
			return !found;
		});

		eventBus.post(new CollabUpdatedEvent(event.getCollaborationUuid()));
	}

	@Subscribe
	public void onVideoStarted(VideoMediaActiveEvent event) {
		VideoFrameRenderer renderer;
		
		// A known URI without a rebind only updates the size, and the renderer's next capture
		// resizes its frame; a rebind falls through and replaces the renderer.
		if ((renderer = renderersByUri.get(event.getCallUri())) != null && !event.isRebindRequired())
		{
			logger.info("Render size updated: "+event.getWidth()+"x"+event.getHeight());
			renderer.setSize(event.getWidth(), event.getHeight());
			return;
		}
		
		Media media;
		// The media is looked up with the call URI as the key.
		if ((media = ((CallController) app.getAppServices()).getMediaByUuid(event.getCallUri())) == null) {
			return;
		}

		Collaboration collaboration;
		if ((collaboration = app.getClientSession().getCollaborationsManager().getCollaboration(media.getCollaborationUuid(), new DeliveryType[0])) == null) {
			return;
		}

		int renderId;
		// IDs run 1, 2, and so on up to Integer.MAX_VALUE - 2; the next step yields MAX_VALUE - 1
		// mod (MAX_VALUE - 1) = 0, and counting restarts.
		renderId = renderCounter.updateAndGet(i -> (i + 1) % (Integer.MAX_VALUE - 1));
		VideoFrameRenderer newRenderer = new VideoFrameRenderer(renderId, event.getCallUri(), media, collaboration.getUuid(), event.getWidth(), event.getHeight(), ((CallController) ApplicationContext.getInstance().getAppServices()).getSharedBuffer());
		renderers.add(newRenderer);

		// The unbind callback drops the renderer from the set when the consumer releases it.
		event.getVideoConsumer().bindVideoView(newRenderer, () -> renderers.remove(newRenderer));

		// The map entry is written after binding and before posting, so handlers of the event can
		// find the renderer by URI.
		renderersByUri.put(event.getCallUri(), newRenderer);
		eventBus.post(new CollabVideoEvent(renderId, event.getCallUri(), media.getUuid(), collaboration));
	}

	@Subscribe
	public void onVideoRemoved(VideoMediaRemovedEvent event) {
		if (!event.hasError()) {
			closeVideo(event.getCallUri(), true);
		}
	}

	@Subscribe
	public void onCallStatus(CallStatusEvent event) {
		switch (event.getStatus()) {
			case DISCONNECTED:
			case ERROR:
				// closed=false marks a call that ended, as opposed to media that was removed.
				closeVideo(event.getRemoteUri(), false);
				break;
			case RECONNECTING:
				// Only the lookup entry is dropped, with no dialog event and no change to open
				// IDs, so the next VideoMediaActiveEvent builds a fresh renderer.
				renderersByUri.remove(event.getRemoteUri());
				break;
			default:
				// do nothing
				break;
		}
	}
	
	@Subscribe
	public void onPushNotification(PushNotificationEvent event) {
		PushNotification pushNotification;
		
		// Only removals of collaboration media are handled; every other push is ignored.
		if ((pushNotification = event.getPushNotification()).getCategory() == PushCategory.COLLAB_MEDIA
				&& pushNotification.getAction() == PushAction.REMOVE) {
			
			Details details;
			details = pushNotification.getDetails();
			Media media;
			if ((media = mediaStore.findMedia(details.getMediaUuid())) != null 
					&& media.getUri() != null) {
				// The dialog is closed before the media is stopped, and media without a URI is
				// skipped entirely.
				closeVideo(media.getUri(), true);
				mediaStore.stopMedia(media);
			}
			
		}
	}

	private void closeVideo(String callUri, boolean closed) {
		VideoFrameRenderer renderer;
		// Removing the entry first makes a repeated close for the same URI a no-op, for example a
		// removal event followed by a push notification.
		if ((renderer = renderersByUri.remove(callUri)) == null) {
			return;
		}
		if (logger.isDebugEnabled()) {
			logger.debug("Closing video dialog for: " + callUri);
		}
		openedMediaIds.remove(renderer.getRenderId());
		eventBus.post(new VideoDialogEvent(renderer.getRenderId(), renderer.getCallUri(), renderer.getMedia(), renderer.getCollaborationUuid(), closed));
	}
}
