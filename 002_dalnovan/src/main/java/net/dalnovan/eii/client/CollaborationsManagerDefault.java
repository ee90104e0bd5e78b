/*
 * Keeps a local data store of collaborations, invitations, members, media, datagrams and file
 * transfers in step with a REST service, and reports each outcome by posting events through the
 * environment. Most public getters return what the store holds right now. When the matching cache
 * state says a fetch is due, they also schedule an asynchronous REST call whose handler updates
 * the store and posts an event, so fresh data arrives later through that event or a repeat call.
 * Repeated calls for the same data while a request is pending are held back by cache tokens or by
 * string keys registered in the network-state tracker. Presence contexts are re-synced whenever
 * the stored set of collaborations changes.
 */
package net.dalnovan.eii.client;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import net.dalnovan.eii.client.data.AuthenticatedMemberPolicy;
import net.dalnovan.eii.client.data.Collaboration;
import net.dalnovan.eii.client.data.CollaborationTemplate;
import net.dalnovan.eii.client.data.Datagram;
import net.dalnovan.eii.client.data.FileDescriptor;
import net.dalnovan.eii.client.data.FileState;
import net.dalnovan.eii.client.data.Geolocation;
import net.dalnovan.eii.client.data.Identity;
import net.dalnovan.eii.client.data.Invitation;
import net.dalnovan.eii.client.data.Media;
import net.dalnovan.eii.client.data.MediaSsrc;
import net.dalnovan.eii.client.data.Member;
import net.dalnovan.eii.client.data.Policy;
import net.dalnovan.eii.client.data.SecurityContext;
import net.dalnovan.eii.client.event.GetDeviceUuidsEvent;
import net.dalnovan.eii.client.event.collaboration.CollaborationEventAction;
import net.dalnovan.eii.client.event.collaboration.CreateCollaborationEvent;
import net.dalnovan.eii.client.event.collaboration.GetCollaborationEvent;
import net.dalnovan.eii.client.event.collaboration.GetCollaborationMediaEvent;
import net.dalnovan.eii.client.event.collaboration.GetCollaborationMembersEvent;
import net.dalnovan.eii.client.event.collaboration.GetLimitedCollaborationsEvent;
import net.dalnovan.eii.client.event.collaboration.GetMyCollaborationsEvent;
import net.dalnovan.eii.client.event.collaboration.LeaveCollaborationEvent;
import net.dalnovan.eii.client.event.collaboration.RemoveEntityEvent;
import net.dalnovan.eii.client.event.invite.AcceptInvitationEvent;
import net.dalnovan.eii.client.event.invite.DeclineInvitationEvent;
import net.dalnovan.eii.client.event.invite.GetIssuedInvitesEvent;
import net.dalnovan.eii.client.event.invite.GetReceivedInvitesEvent;
import net.dalnovan.eii.client.event.invite.InvitationNotSupportedEvent;
import net.dalnovan.eii.client.event.invite.InviteEntityEvent;
import net.dalnovan.eii.client.event.invite.IssuedInviteMissingGuestDetails;
import net.dalnovan.eii.client.event.invite.IssuedInviteRemovedEvent;
import net.dalnovan.eii.client.event.invite.ReceiptInvitationEvent;
import net.dalnovan.eii.client.event.invite.RequestInvitationChannelEvent;
import net.dalnovan.eii.client.event.invite.RequestInvitationTelephoneEvent;
import net.dalnovan.eii.client.event.invite.ResourceChannel;
import net.dalnovan.eii.client.event.invite.UninviteEntityEvent;
import net.dalnovan.eii.client.event.media.DatagramPostedEvent;
import net.dalnovan.eii.client.event.media.FileDownloadedEvent;
import net.dalnovan.eii.client.event.media.FileSharedEvent;
import net.dalnovan.eii.client.event.media.FileUnsharedEvent;
import net.dalnovan.eii.client.event.media.FileUpdateEvent;
import net.dalnovan.eii.client.event.media.GetDatagramsEvent;
import net.dalnovan.eii.client.event.media.GetMediaSsrcEvent;
import net.dalnovan.eii.client.event.media.VideoMediaCreatedEvent;
import net.dalnovan.eii.client.event.media.VideoMediaRemovedEvent;
import net.dalnovan.eii.client.http.ClientAuth;
import net.dalnovan.eii.client.http.rest.FileTransferState;
import net.dalnovan.eii.client.http.rest.FileUploadData;
import net.dalnovan.eii.client.http.rest.data.CollaborationCreateRequest;
import net.dalnovan.eii.client.http.rest.data.DeliveryType;
import net.dalnovan.eii.client.http.rest.data.EntityResponse;
import net.dalnovan.eii.client.http.rest.data.FileDescriptorRequest;
import net.dalnovan.eii.client.http.rest.data.GetInvitationResponse;
import net.dalnovan.eii.client.http.rest.data.InviteResponseRequest;
import net.dalnovan.eii.client.http.rest.data.PresenceGetContextResponse;
import net.dalnovan.eii.client.http.rest.data.SsrcDevice;
import net.dalnovan.eii.client.http.rest.data.SsrcEntity;
import net.dalnovan.eii.client.http.rest.data.SsrcMapResponse;
import net.dalnovan.eii.client.http.rest.data.Uuid2TopicSubReq;
import net.dalnovan.eii.client.scheduler.Scheduler;
import net.dalnovan.eii.client.store.CacheNetworkState;
import net.dalnovan.eii.client.store.CacheState;
import net.dalnovan.eii.client.store.CacheStateCursor;
import net.dalnovan.eii.client.store.DataStore;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements CollaborationsManager over the services of one session bundle; every dependency is
 * final and fixed at construction.
 */
final public class CollaborationsManagerDefault implements CollaborationsManager {

  private static final Logger LOG = LoggerFactory.getLogger(CollaborationsManagerDefault.class);

  private final Environment mEnvironment;
  private final RestService mRestService;
  /**
   * Local cache whose lists the getters return immediately; REST handlers write into it.
   */
  private final DataStore mDataStore;
  /**
   * Tracks, per data set, whether a fetch is due, and records keyed network calls that are in
   * flight so the same call is not started twice.
   */
  private final CacheNetworkState mCacheNetworkState;
  private final ClientAuth mClientAuth;
  private final Scheduler mScheduler;
  private final CollaborationEventAction mCollabEventAction;

  public CollaborationsManagerDefault(final SessionBundle sessionBundle) {
    mEnvironment = sessionBundle.getEnvironment();
    mRestService = sessionBundle.getRestService();
    mDataStore = sessionBundle.getDataStore();
    mCacheNetworkState = sessionBundle.getCacheNetworkState();
    mClientAuth = sessionBundle.getClientAuth();
    mScheduler = sessionBundle.getScheduler();
    mCollabEventAction = sessionBundle.getCollaborationEventAction();
  }

  /**
   * Rebuilds the collaboration contexts of the presence response held by client auth from every
   * stored collaboration. Does nothing until such a response exists. Handlers call it after each
   * change to stored collaborations so that presence matches the store.
   */
  void syncCollaborationPresenceContext() {
    PresenceGetContextResponse res = mClientAuth.getPresenceGetContextResponse();
    if (res == null) { return; }

    res.refreshCollaborationContexts(mDataStore.getAllCollaborations());
  }

  /**
   * Builds a fresh presence context from only the given collaborations and publishes it with the
   * current geolocation. On failure it only logs a warning. On success it resets the last-fetch
   * time of the presence entry for each collaboration and posts a device-uuid request event.
   */
  void publishPresenceForCollab(List<Collaboration> collaborations) {
    PresenceGetContextResponse req = new PresenceGetContextResponse();
    req.refreshCollaborationContexts(collaborations);

    mRestService.presence().publish(req, mEnvironment.getGeolocation(), (e, s) -> {
      if (e != null) {
        LOG.warn("Failed to publish presence on joining new collab: " + e.getCode());
      } else {
        for (Collaboration c : collaborations) {
          // Presence entries are keyed by the user's world uuid, read from the decoded id token,
          // together with the collaboration uuid.
          mDataStore.getPresence(mClientAuth.getToken().getIdTokenDecoded().getWorldUuid(), c.getUuid())
                    .resetLastFetch();
        }
        mEnvironment.postEvent(new GetDeviceUuidsEvent(null, new ArrayList<>(0)));
      }
    });
  }

  /**
   * Works in two REST stages. It first resolves the template key to a template uuid; if that
   * fails, it posts a CreateCollaborationEvent with no collaboration and stops. Otherwise it
   * builds a create request with the label, geolocation and a security context holding a single
   * AuthenticatedMemberPolicy carrying the secure flag. It then sends that request with the given
   * delivery methods.
   */
  @Override
  public void createCollaboration(final CollaborationTemplate templateKey,
                                  final String label,
                                  final boolean secure,
                                  final Geolocation geolocation,
                                  final DeliveryType... methods) {
    mRestService.collaboration().getTemplate(templateKey, (error, templateResp) -> {
      if (error != null) {
        mEnvironment.postEvent(new CreateCollaborationEvent(null, error, templateKey));
      } else {
        final ArrayList<Policy> policies = new ArrayList<>();
        policies.add(new AuthenticatedMemberPolicy(secure));
        String templateUuid = templateResp.getCollaborationTemplate().getTemplateUuid();
        final CollaborationCreateRequest ccr = new CollaborationCreateRequest(templateUuid, label,
            new SecurityContext(policies), geolocation);
        mRestService.collaboration().create(ccr,
                                            (e, r) -> handleCreateCollaboration(e, r, templateKey),
                                            methods);
      }
    });
  }

  /**
   * On success the new collaboration is set to MEMBER before it is stored, then presence contexts
   * are re-synced and presence is published for this one collaboration. The event is posted in
   * both outcomes and carries whichever of collaboration or error is set.
   */
  private void handleCreateCollaboration(final net.dalnovan.eii.client.http.Error error,
                                         final Collaboration collaboration,
                                         final CollaborationTemplate template) {
    if (collaboration != null) {
      collaboration.setState(Collaboration.State.MEMBER);
      mDataStore.addCollaboration(collaboration);
      syncCollaborationPresenceContext();

      List<Collaboration> collabs = new ArrayList<>(1);
      collabs.add(collaboration);
      publishPresenceForCollab(collabs);
    }
    mEnvironment.postEvent(new CreateCollaborationEvent(collaboration, error, template));
  }

  /**
   * Returns the stored list at once. If the cache state needs a fetch, it schedules getMine; the
   * handler runs inside cacheToken.complete, and the error it returns is handed back to the token.
   */
  @Override
  public List<Collaboration> getMyCollaborations(final DeliveryType... methods) {
    mCacheNetworkState.getMyCollaborations()
                      .onNeedsFetch(mScheduler,
                          cacheToken -> mRestService.collaboration()
                                                    .getMine((e, r) -> cacheToken.complete(() -> handleGetMyCollaborations(e, r)), methods));
    return mDataStore.getMyCollaborations();
  }

  /**
   * Diffs the previously stored list against the fetched one using contains, so Collaboration
   * equality decides the matches. Example: stored {A,B}, fetched {B,C}. C is new. A's datagrams
   * and datagram cursor are removed and a LeaveCollaborationEvent for A is posted. The store
   * becomes {B,C}, and presence is published for C only. A failed fetch skips all of this but
   * still posts the event with the current stored list.
   */
  private net.dalnovan.eii.client.http.Error handleGetMyCollaborations(net.dalnovan.eii.client.http.Error error,
                                                                        List<Collaboration> collaborations) {
    if (collaborations != null) {
      // Collect collabs that were not known before
      List<Collaboration> newCollabs = new ArrayList<>(collaborations.size());
      // Read before setMyCollaborations replaces the list, so it still holds the previous set.
      List<Collaboration> oldCollabs = mDataStore.getMyCollaborations();
      for (Collaboration collaboration : collaborations) {
        if (!oldCollabs.contains(collaboration)) {
          newCollabs.add(collaboration);
        }
      }

      // clean up collabs that are no longer available
      for (Collaboration collaboration : oldCollabs) {
        if (!collaborations.contains(collaboration)) {
          mDataStore.removeDatagrams(collaboration.getUuid());
          mCacheNetworkState.deleteDatagram(collaboration.getUuid());
          mEnvironment.postEvent(new LeaveCollaborationEvent(collaboration.getUuid(), true, error));
        }
      }

      // Replaced before the presence sync so the sync sees the new set.
      mDataStore.setMyCollaborations(collaborations);
      syncCollaborationPresenceContext();

      if (newCollabs.size() > 0) { // if not already registered right after create
        publishPresenceForCollab(newCollabs);
      }

      // Runs only for collaborations that were absent from the previous stored list.
      newCollabs.forEach(mCollabEventAction::notify);
    }
    mEnvironment.postEvent(new GetMyCollaborationsEvent(mDataStore.getMyCollaborations(), error));
    return error;
  }

  /**
   * Returns the stored collaboration or null. When it is null, it starts one REST get under the
   * key "getcollab:<uuid>" and skips the call while that key is in flight, so repeated lookups
   * during the wait send only one request.
   */
  @Override
  public Collaboration getCollaboration(final String uuid, final DeliveryType... methods) {
    final Collaboration collaboration = mDataStore.getCollaboration(uuid);
    final String key = "getcollab:"+uuid;
    if (collaboration == null && !mCacheNetworkState.isNetworkCall(key)) {
      mCacheNetworkState.addNetworkCall(key);
      mRestService.collaboration().get(uuid, (e, c) -> {
        // The key is released before the handler runs, so a retry scheduled by the handler can
        // start a new request.
        mCacheNetworkState.removeNetworkCall(key);
        handleGetCollaboration(e, c, uuid, methods);
      }, methods);
    }
    return collaboration;
  }

  /**
   * On success it stores the collaboration, re-syncs presence and recomputes the invited list,
   * passing the current received invites as both current and previous. On a 403 it drops the local
   * copy. The event is always posted. A negative error code schedules getCollaboration again after
   * 3 seconds; that retry sends a request only if the store still lacks the collaboration.
   */
  private void handleGetCollaboration(final net.dalnovan.eii.client.http.Error error,
                                      final Collaboration collaboration,
                                      final String collaborationUuid,
                                      final DeliveryType... methods) {
    if (collaboration != null) {
      mDataStore.addCollaboration(collaboration);
      syncCollaborationPresenceContext();

      // This call may also schedule a received-invite fetch if one is due.
      List<Invitation> previousInvitation = getPendingReceivedInvites();
      syncInvitations(previousInvitation, previousInvitation);
    }
    else if (error.getCode() == 403) {
      mDataStore.removeCollaboration(collaborationUuid);
    }

    mEnvironment.postEvent(new GetCollaborationEvent(collaboration, error));

    if (error != null && error.getCode() < 0) {
      mScheduler.run(3, TimeUnit.SECONDS, () -> getCollaboration(collaborationUuid, methods));
    }
  }

  /**
   * Each invitation's collaboration is looked up through getCollaboration, and those found and not
   * in MEMBER state form the invited list, which replaces the stored one. Collaborations not yet
   * stored return null here but trigger a fetch; that fetch's handler calls this method again, so
   * the list fills in as the fetches complete.
   */
  private void syncInvitations(List<Invitation> currentInvitation,
                               List<Invitation> previousInvitation) {
    final List<Collaboration> invited = new ArrayList<>();

    for (Invitation inv : currentInvitation) {
      // Called with no delivery methods, so any fetch uses an empty varargs array.
      final Collaboration collab = getCollaboration(inv.getCollaborationUuid());
      if (collab != null && collab.getState() != Collaboration.State.MEMBER) {
        invited.add(collab);
      }
    }

    mDataStore.setInvitedCollaborations(invited);
    mEnvironment.postEvent(new GetReceivedInvitesEvent(currentInvitation, previousInvitation, null));
  }

  /**
   * Same scheme as getMyCollaborations, but no delivery methods are passed to the REST call.
   */
  @Override
  public List<Collaboration> getLimitedControl(final DeliveryType... methods) {
    mCacheNetworkState.getLimitedCollaborations()
                      .onNeedsFetch(mScheduler,
                          cacheToken -> mRestService.collaboration()
                                                    .getLimitedCollaborations((e, r) -> cacheToken.complete(() -> handleGetLimitedControl(e, r))));
    return mDataStore.getLimitedCollaborations();
  }

  /**
   * On success it replaces the stored limited list and re-syncs presence. The event carries only
   * collaborations with no received invitation for the same uuid. Example: limited {X,Y} with an
   * invite for Y gives [X]. On failure notifyCollabs stays null and the event carries null plus
   * the error.
   */
  private net.dalnovan.eii.client.http.Error handleGetLimitedControl(final net.dalnovan.eii.client.http.Error error,
                                                                      final List<Collaboration> collaborations) {
    List<Collaboration> notifyCollabs = null;
    if (collaborations != null) {
      mDataStore.setLimitedCollaborations(collaborations);
      syncCollaborationPresenceContext();

      notifyCollabs = collaborations.stream().filter(c -> {
        // Scans every received invite for each collaboration, so the cost grows as collaborations
        // times invites.
        for (Invitation i : mDataStore.getReceivedInvites()) {
          if (i.getCollaborationUuid().equals(c.getUuid())) return false;
        }
        return true;
      }).collect(Collectors.toList());
    }

    mEnvironment.postEvent(new GetLimitedCollaborationsEvent(notifyCollabs, error));

    return error;
  }

  /**
   * Triggers the received-invite, own and limited fetches, each only if due, then returns the
   * combined stored list as it stands. Results of these fetches arrive later through their events.
   */
  @Override
  public List<Collaboration> getAllCollaborations(final DeliveryType... methods) {
    // Fetch invites
    getPendingReceivedInvites();

    // mine
    getMyCollaborations(methods);

    // limited control
    getLimitedControl(methods);

    return mDataStore.getAllCollaborations();
  }

  /**
   * Returns stored issued invitations and schedules getPendingInvites when the issued-invite cache
   * needs a fetch.
   */
  @Override
  public List<Invitation> getPendingIssuedInvites() {
    mCacheNetworkState.getIssuedInvites()
                      .onNeedsFetch(mScheduler,
                          cacheToken -> mRestService.collaboration()
                                                    .getPendingInvites((error, result) -> cacheToken.complete(() -> handleGetPendingIssuedInvites(error, result))));
    return mDataStore.getIssuedInvitations();
  }

  /**
   * Finds invitations that were stored before but are missing from the new list, matched by uuid.
   * Example: stored {i1,i2}, fetched {i2}, so i1 is fetched on its own. Each such lookup logs
   * errors, runs the reject check and, if that check handles nothing, posts
   * IssuedInviteRemovedEvent. The store is replaced right after these lookups are started, before
   * their callbacks run.
   */
  private net.dalnovan.eii.client.http.Error handleGetPendingIssuedInvites(net.dalnovan.eii.client.http.Error error,
                                                                            List<Invitation> invitations) {
    if (invitations != null) {
      List<Invitation> oldInvs = mDataStore.getIssuedInvitations();

      List<Invitation> fetch = new ArrayList<>(oldInvs.size());
      for (Invitation old : oldInvs) {
        boolean has = false;
        for (Invitation n : invitations) {
          if (old.getUuid().equals(n.getUuid())) {
            has = true;
            break;
          }
        }
        if (!has) {
          fetch.add(old);
        }
      }

      for (Invitation i : fetch) {
        mRestService.collaboration().getInvitation(i.getUuid(), (error1, result) -> {
          if (error1 != null) {
            LOG.error("Failed to fetch invitation state: {}", error1.getCode());
            return;
          }

          if (!checkInvitationReject(result)) {
            mEnvironment.postEvent(new IssuedInviteRemovedEvent(result));
          }
        });
      }

      mDataStore.setIssuedInvites(invitations);
    }

    // Posted on failure too, with a null list.
    mEnvironment.postEvent(new GetIssuedInvitesEvent(invitations, error));

    return error;
  }

  // hacky way to check invitation reject
  private boolean checkInvitationReject(GetInvitationResponse result) {
    if (result.getInvitation().getMessageCode() == 485) {
      fetchEntityAndInvite(result.getInvitation().getCollaborationUuid(),
                           result.getInvitation().getInviteeUuid(),
                           false);
      return true;
    }
    else if (result.getInvitation().getMessageCode() == 41200) {
      mDataStore.removeInvitation(result.getInvitation().getUuid());
      mEnvironment.postEvent(new IssuedInviteMissingGuestDetails(result));
      return true;
    }
    return false;
  }

  // Used by hack to check invite rejection
  private void fetchEntityAndInvite(String collabUuid, String entityUuid, boolean firstAttempt) {
    mRestService.entity().get(entityUuid, (error, result) -> {
      if (error != null || result == null) {
        return;
      }
      handleFetchResourceAndInvite(collabUuid, result, firstAttempt);
    });
  }

  /**
   * Picks how to invite from the identity's capabilities, in this order. Multichannel with at
   * least one channel posts a channel request whose callback invites on the chosen channel. Phone
   * posts a telephone request whose callback invites with the chosen number. A uuid containing
   * "resource" posts InvitationNotSupportedEvent, but only when this is not the first attempt.
   * Otherwise a first attempt sends a plain invite. A re-check of a non-resource entity without
   * capabilities does nothing.
   */
  private void handleFetchResourceAndInvite(String collabUuid, EntityResponse response, boolean firstAttempt) {
    // An entity without identity gets an Identity built from null, so the capability checks below
    // still run on an object.
    Identity identity = response.getIdentity().orElse(new Identity(null));
    boolean hasCapabilities = identity.getCapabilities() != null;

    // May be null if the collaboration is not in the store; the events carry it as is.
    Collaboration collab = mDataStore.getCollaboration(collabUuid);
    if (hasCapabilities
            && identity.getCapabilities().contains("multichannel") && identity.getChannels().size() > 0) {
      mEnvironment.postEvent(new RequestInvitationChannelEvent(collab, response, item -> inviteEntity(collabUuid, response.getUuid(), item, null)));
    }
    else if (hasCapabilities && identity.getCapabilities().contains("phone")) {
      // A null number choice becomes an empty string before the invite is sent.
      mEnvironment.postEvent(new RequestInvitationTelephoneEvent(collab, response, item -> inviteEntity(collabUuid, response.getUuid(), null, item == null ? "" : item)));
    }
    else if (response.getUuid().contains("resource") && !firstAttempt) {
      mEnvironment.postEvent(new InvitationNotSupportedEvent(response));
    }
    else if (firstAttempt) {
      inviteEntity(collabUuid, response.getUuid(), null, null);
    }
  }

  /**
   * Same cached-fetch scheme, but it uses the invite service rather than the collaboration
   * service.
   */
  @Override
  public List<Invitation> getPendingReceivedInvites() {
    mCacheNetworkState.getReceivedInvites()
                      .onNeedsFetch(mScheduler,
                          cacheToken -> mRestService.invite()
                                                    .getMine((error, result) -> cacheToken.complete(() -> handleGetPendingReceivedInvites(error, result))));
    return mDataStore.getReceivedInvites();
  }

  /**
   * On success it keeps the old list for the event, then replaces the store. It registers as
   * auto-map the collaboration uuids of invitations that have a non-null collaboration uuid and an
   * autoMap flag of true, with null counting as false. It then recomputes the invited list. On
   * failure it posts only an event with null lists and the error.
   */
  private net.dalnovan.eii.client.http.Error handleGetPendingReceivedInvites(final net.dalnovan.eii.client.http.Error error,
                                                                              final List<Invitation> invitations) {
    if (invitations != null) {
      List<Invitation> previousInvitation = mDataStore.getReceivedInvites();
      mDataStore.setReceivedInvites(invitations);

      mCollabEventAction.registerCollabAsAutoMap(invitations.stream()
                                                            .filter(inv -> inv.getCollaborationUuid() != null
                                                                    && Optional.ofNullable(inv.getAutoMap())
                                                                               .orElse(false))
                                                            .map(Invitation::getCollaborationUuid)
                                                            .collect(Collectors.toList()));

      syncInvitations(invitations, previousInvitation);
    }
    else {
      mEnvironment.postEvent(new GetReceivedInvitesEvent(null, null, error));
    }
    return error;
  }

  /**
   * Marks the invitation ACCEPTING and posts a pending AcceptInvitationEvent with false and no
   * error before the request is sent. The request carries this device's uuid, and completion posts
   * a second event with the outcome.
   */
  @Override
  public void acceptInvitation(final String invitationUuid,
                               final String collaborationUuid,
                               final String message) {
    final InviteResponseRequest request = new InviteResponseRequest(invitationUuid, message, mClientAuth.getDeviceUuid());
    mDataStore.setInvitationAction(invitationUuid, Invitation.Action.ACCEPTING);
    mEnvironment.postEvent(new AcceptInvitationEvent(invitationUuid, false, null));
    mRestService.invite().accept(request, collaborationUuid, (error, result) -> handleAcceptInvitation(error, result, invitationUuid));
  }

  @Override
  public void acceptInvitation(Invitation invitation, String message) {
    acceptInvitation(invitation.getUuid(), invitation.getCollaborationUuid(), message);
  }

  /**
   * Any non-null result, even false, removes the invitation from the store. The event reports
   * false when no result came back.
   */
  private void handleAcceptInvitation(final net.dalnovan.eii.client.http.Error error,
                                      final Boolean result,
                                      final String invitationUuid) {
    boolean res=false;
    if (result != null) {
      res= result;
      mDataStore.removeInvitation(invitationUuid);
    }
    mEnvironment.postEvent(new AcceptInvitationEvent(invitationUuid, res, error));
  }

  /**
   * Mirrors acceptInvitation, marking the invitation REJECTING and sending a decline.
   */
  @Override
  public void declineInvitation(final String invitationUuid,
                                final String collaborationUuid,
                                final String message) {
    final InviteResponseRequest request = new InviteResponseRequest(invitationUuid, message, mClientAuth.getDeviceUuid());
    mDataStore.setInvitationAction(invitationUuid, Invitation.Action.REJECTING);
    mEnvironment.postEvent(new DeclineInvitationEvent(invitationUuid, false, null));
    mRestService.invite().decline(request, collaborationUuid, (error, result) -> handleDeclineInvitation(error, result, invitationUuid));
  }

  @Override
  public void declineInvitation(Invitation invitation, String message) {
    declineInvitation(invitation.getUuid(), invitation.getCollaborationUuid(), message);
  }

  /**
   * Same handling as for accept: a non-null result removes the invitation, and the event reports
   * false when none came back.
   */
  private void handleDeclineInvitation(final net.dalnovan.eii.client.http.Error error,
                                       final Boolean result,
                                       final String invitationUuid) {
    boolean res=false;
    if (result != null) {
      res=result;
      mDataStore.removeInvitation(invitationUuid);
    }
    mEnvironment.postEvent(new DeclineInvitationEvent(invitationUuid, res, error));
  }

  @Override
  public void invitationReadReceipt(Invitation invitation) {
    mRestService.invite().receipt(invitation.getUuid(), invitation.getCollaborationUuid(),
                                  (error, result) -> handleInviteReceiveReceipt(invitation.getUuid(), error, result));
  }

  /**
   * On a result it invalidates the received-invite cache so the next getPendingReceivedInvites
   * refetches. An error without a result is only logged. The event is always posted.
   */
  private void handleInviteReceiveReceipt(String invitationUuid,
                                          net.dalnovan.eii.client.http.Error error,
                                          Boolean value) {
    boolean res=false;
    if (value != null) {
      res= value;
      mCacheNetworkState.getReceivedInvites().invalidate();
    }
    else if (error != null) {
      if (LOG.isErrorEnabled()) {
        LOG.error("Unable to receipt invitation: " + error.getMessage());
      }
    }
    mEnvironment.postEvent(new ReceiptInvitationEvent(invitationUuid, res, error));
  }

  /**
   * Validates the delivery types and builds a key from the uuid and types, skipping the call while
   * that key is in flight. It resolves the uuid's topic, then subscribes to it. The key is
   * released when the topic lookup yields null or when the subscribe completes, whether it
   * succeeded or not, so later calls can subscribe again.
   */
  @Override
  public void subscribeCollaboration(List<DeliveryType> deliveryTypes, final String collaborationUuid) {
    Utils.validateDeliveryType(deliveryTypes);
    final String key = Utils.createSubscribeKey(collaborationUuid, deliveryTypes, true);
    if (!mCacheNetworkState.isNetworkCall(key)) {
      mCacheNetworkState.addNetworkCall(key);

      mRestService.topic().getTopic(collaborationUuid, (error1, topic) -> {
        if (topic == null) {
          mCacheNetworkState.removeNetworkCall(key);
        }
        else {
          mRestService.topic().subscribe(topic, deliveryTypes, (e, r) -> mCacheNetworkState.removeNetworkCall(key));
        }
      });
    }
  }

  /**
   * Does nothing while client auth is unpublished. It sends one batch unsubscribe covering the
   * collaboration and each of its stored media, and ignores the result.
   */
  @Override
  public void unsubscribeCollaboration(List<DeliveryType> methods, final String collaborationUuid) {
    if (mClientAuth.isUnpublished()) { return; }

    final List<Uuid2TopicSubReq.Uuid2Topic> subs = new ArrayList<>();
    prepareSubscription(subs, methods, collaborationUuid);

    final Uuid2TopicSubReq batchRequest = new Uuid2TopicSubReq();
    batchRequest.setSubscriptions(subs);
    mRestService.topic().unsubscribe(batchRequest, (e, r) -> {});
  }

  /**
   * Same keyed topic-then-subscribe scheme as subscribeCollaboration, run only while client auth
   * is not unpublished.
   */
  @Override
  public void subscribeMedia(List<DeliveryType> deliveryTypes, final String mediaUuid) {
    if (!mClientAuth.isUnpublished()) {
      Utils.validateDeliveryType(deliveryTypes);
      final String key = Utils.createSubscribeKey(mediaUuid, deliveryTypes, true);
      if (!mCacheNetworkState.isNetworkCall(key)) {
        mCacheNetworkState.addNetworkCall(key);

        mRestService.topic().getTopic(mediaUuid, (error, topic) -> {
          if (topic == null) {
            mCacheNetworkState.removeNetworkCall(key);
          }
          else {
            mRestService.topic().subscribe(topic, deliveryTypes, (e, r) -> mCacheNetworkState.removeNetworkCall(key));
          }
        });
      }
    }
  }

  /**
   * Batches every stored collaboration and its stored media into one unsubscribe request. With no
   * collaborations, the request is sent with an empty list.
   */
  @Override
  public void unsubscribeAll(List<DeliveryType> deliveryTypes) {
    if (mClientAuth.isUnpublished()) { return; }

    final List<Uuid2TopicSubReq.Uuid2Topic> subs = new ArrayList<>();
    for (Collaboration c : mDataStore.getAllCollaborations()) {
      prepareSubscription(subs, deliveryTypes, c.getUuid());
    }

    final Uuid2TopicSubReq batchRequest = new Uuid2TopicSubReq();
    batchRequest.setSubscriptions(subs);
    mRestService.topic().unsubscribe(batchRequest, (e,r) -> { });
  }

  /**
   * Appends one entry for the collaboration, then one per stored media item, each with this
   * device's uuid and the same delivery methods. Media that have not been fetched into the store
   * yet are not included.
   */
  private void prepareSubscription(final List<Uuid2TopicSubReq.Uuid2Topic> subs,
                                   final List<DeliveryType> methods,
                                   final String collaborationUuid) {
    Utils.validateDeliveryType(methods);

    final Uuid2TopicSubReq.Uuid2Topic collabSub = new Uuid2TopicSubReq.Uuid2Topic();
    collabSub.setUuid(collaborationUuid);
    collabSub.setDeviceUuid(mClientAuth.getDeviceUuid());
    collabSub.setDeliveryMethod(methods);
    subs.add(collabSub);

    for (Media m : mDataStore.getCollaborationMedia(collaborationUuid)) {
      final Uuid2TopicSubReq.Uuid2Topic mediaSub = new Uuid2TopicSubReq.Uuid2Topic();
      mediaSub.setUuid(m.getUuid());
      mediaSub.setDeviceUuid(mClientAuth.getDeviceUuid());
      mediaSub.setDeliveryMethod(methods);
      subs.add(mediaSub);
    }
  }

  /**
   * Uuids containing "resource" go through an entity lookup so that a channel or phone number can
   * be chosen; all others are invited directly.
   */
  @Override
  public void inviteEntity(final String collaborationUuid, final String entityUuid) {
    if (entityUuid.contains("resource")) {
      fetchEntityAndInvite(collaborationUuid, entityUuid, true);
    }
    else {
      inviteEntity(collaborationUuid, entityUuid, null, null);
    }
  }

  /**
   * Channel and telephone number are both null for a plain invitation.
   */
  private void inviteEntity(final String collaborationUuid,
                            final String entityUuid,
                            final ResourceChannel channel,
                            final String telephoneNumber) {
    mRestService.collaboration().invite(collaborationUuid, entityUuid, channel, telephoneNumber, this::handleInviteEntity);
  }

  /**
   * On success it marks the invitation ISSUED, appends it to the store and invalidates the
   * issued-invite cache. It then runs the reject check on it, so a 485 or 41200 code is acted on
   * at once. InviteEntityEvent is still posted with the invitation afterward.
   */
  private void handleInviteEntity(final net.dalnovan.eii.client.http.Error error,
                                  final Invitation invitation) {
    if (invitation != null) {
      invitation.setType(Invitation.Type.ISSUED);
      mDataStore.appendIssuedInvitation(invitation);
      mCacheNetworkState.getIssuedInvites().invalidate();
      checkInvitationReject(new GetInvitationResponse(invitation));
    }
    mEnvironment.postEvent(new InviteEntityEvent(invitation, error));
  }

  @Override
  public void uninviteEntity(final String collaborationUuid, final String invitationUuid) {
    mRestService.collaboration().uninvite(collaborationUuid, invitationUuid, (error, result) -> handleUninviteEntity(error, result, invitationUuid));
  }

  /**
   * A non-null result invalidates the issued-invite cache; the store is left for the next
   * issued-invite fetch to replace.
   */
  private void handleUninviteEntity(final net.dalnovan.eii.client.http.Error error,
                                    final Boolean result,
                                    final String invitationUuid) {
    if (result != null) {
      mCacheNetworkState.getIssuedInvites().invalidate();
    }
    mEnvironment.postEvent(new UninviteEntityEvent(invitationUuid, error));
  }

  @Override
  public void leaveCollaboration(final String collaborationUuid) {
    mRestService.collaboration().removeMe(collaborationUuid, (error, result) -> handleLeaveCollaboration(collaborationUuid, error, result));
  }

  /**
   * Any non-null result invalidates the own-collaborations cache. A true result also drops the
   * collaboration's media and datagrams from the store and clears their cache entries. The
   * collaboration entry itself stays until the next own-collaborations fetch replaces the list.
   */
  private void handleLeaveCollaboration(final String collaborationUuid,
                                        final net.dalnovan.eii.client.http.Error error,
                                        final Boolean result) {
    boolean res=false;
    if (result != null) {
      res= result;
      mCacheNetworkState.getMyCollaborations().invalidate();
      if (res) {
        mDataStore.removeAllCollaborationMedia(collaborationUuid);
        mCacheNetworkState.getMedia(collaborationUuid).invalidate();
        mDataStore.removeDatagrams(collaborationUuid);
        mCacheNetworkState.deleteDatagram(collaborationUuid);
      }
    }
    mEnvironment.postEvent(new LeaveCollaborationEvent(collaborationUuid, res, error));
  }

  /**
   * Clears cached per-collaboration data and removes every stored collaboration, then marks the
   * own, limited and received-invite lists for refetch.
   */
  @Override
  public void invalidateAll() {
    final List<Collaboration> collabs = mDataStore.getAllCollaborations();
    invalidateCollaborations(collabs);

    mCacheNetworkState.getMyCollaborations().invalidate();
    mCacheNetworkState.getLimitedCollaborations().invalidate();
    mCacheNetworkState.getReceivedInvites().invalidate();
  }

  /**
   * Same as invalidateAll, restricted to limited-control collaborations and their list cache.
   */
  @Override
  public void invalidateLimited() {
    final List<Collaboration> collabs = mDataStore.getLimitedCollaborations();
    invalidateCollaborations(collabs);

    mCacheNetworkState.getLimitedCollaborations().invalidate();
  }

  /**
   * For each collaboration: removes its media from the store, invalidates its media cache, its
   * events and text-message datagram cursors and its members cache, then removes the collaboration
   * itself.
   */
  private void invalidateCollaborations(List<Collaboration> collaborations) {
    for (Collaboration collab : collaborations) {
      mDataStore.removeAllCollaborationMedia(collab.getUuid());
      mCacheNetworkState.getMedia(collab.getUuid()).invalidate();
      mCacheNetworkState.getDatagram(collab.getUuid(), Media.Subtype.EVENTS).invalidate();
      mCacheNetworkState.getDatagram(collab.getUuid(), Media.Subtype.TXTMSG).invalidate();
      mCacheNetworkState.getMembers(collab.getUuid()).invalidate();
      mDataStore.removeCollaboration(collab.getUuid());
    }
  }

  @Override
  public void removeEntity(final String collaborationUuid, final String entityId) {
    mRestService.collaboration().removeResource(collaborationUuid, entityId, (error, result) -> handleRemoveEntity(error, result, collaborationUuid, entityId));
  }

  /**
   * A non-null result invalidates the members cache so the next getCollaborationMembers refetches.
   * The event reports false when no result came back.
   */
  private void handleRemoveEntity(final net.dalnovan.eii.client.http.Error error,
                                  final Boolean result,
                                  final String collabUuid,
                                  final String entityUuid) {
    boolean res=false;
    if (result != null) {
      res=result;
      mCacheNetworkState.getMembers(collabUuid).invalidate();
    }
    mEnvironment.postEvent(new RemoveEntityEvent(entityUuid, res, error));
  }

  /**
   * Returns a Stash that pairs the stored members with their cache state, so callers can see
   * whether a fetch is pending. The fetch completes the token with the handler and with a second
   * action that posts GetCollaborationMembersEvent.
   */
  @Override
  public Stash<List<Member>> getCollaborationMembers(final String collaborationUuid) {
    CacheState cacheState = mCacheNetworkState.getMembers(collaborationUuid);
    cacheState.onNeedsFetch(mScheduler, cacheToken -> mRestService.collaboration().getMembers(collaborationUuid,
                                                                                               (error, result) -> cacheToken.complete(() -> handleGetCollaborationMembers(collaborationUuid, error, result),
                                                                                                                                      () -> mEnvironment.postEvent(new GetCollaborationMembersEvent(collaborationUuid, result, error)))));
    return new Stash<>(mDataStore.getCollaborationMembers(collaborationUuid), cacheState);
  }

  /**
   * Stores the fetched members; on a 403 it drops the collaboration from the store. The error is
   * returned to the cache token.
   */
  private net.dalnovan.eii.client.http.Error handleGetCollaborationMembers(final String collaborationUuid,
                                                                            final net.dalnovan.eii.client.http.Error error,
                                                                            final List<Member> members) {
    if (members != null) {
      mDataStore.setCollabMembers(collaborationUuid, members);
    }
    else if (error.getCode() == 403) {
      mDataStore.removeCollaboration(collaborationUuid);
    }
    return error;
  }

  /**
   * The descriptor request uses the file's length as its size. The upload data wraps the file, and
   * the transfer continues in stage 1 once the descriptor has been created.
   */
  @Override
  public void uploadFile(final String collaborationUuid,
                         final String shareName,
                         final String contentType,
                         final File source) {
    final FileDescriptorRequest fdr = new FileDescriptorRequest(contentType, shareName, source.length());
    final FileUploadData data = FileUploadData.fromFile(source);
    mRestService.file().createDescriptor(fdr, collaborationUuid, (error, fileDescriptor) -> handleUploadFileStage1(error, fileDescriptor, data));
  }

  /**
   * The caller supplies size and path. If the descriptor cannot be created, stage 1 closes the
   * supplied stream.
   */
  @Override
  public void uploadFile(final String collaborationUuid,
                         final String shareName,
                         final String contentType,
                         final String path,
                         final long size,
                         final InputStream in) {
    final FileDescriptorRequest fdr = new FileDescriptorRequest(contentType, shareName, size);
    final FileUploadData data = FileUploadData.fromInputStream(shareName, path, size, in);
    mRestService.file().createDescriptor(fdr, collaborationUuid, (error, fileDescriptor) -> handleUploadFileStage1(error, fileDescriptor, data));
  }

  /**
   * On a descriptor error it closes the source stream, logging any close failure, and posts
   * FileSharedEvent with no media. Otherwise it builds a FileMedia in UPLOADING state from the
   * descriptor, using its file uuid as the media uuid. That media is stored and announced before
   * the upload starts. Each progress callback updates its percent and posts a FileUpdateEvent.
   */
  private void handleUploadFileStage1(final net.dalnovan.eii.client.http.Error error,
                                      final FileDescriptor fd,
                                      final FileUploadData source) {
    if (error != null) {
      try {
        InputStream in = source.inputStream();
        if (in != null) {
          in.close();
        }
      } catch (IOException e) {
        LOG.error("Failed to close file input stream on failed upload");
      }
      mEnvironment.postEvent(new FileSharedEvent((FileMedia) null, error));
      return;
    }

    final FileMedia fileMedia = new FileMedia.Builder().setLabel(fd.getName())
                                                       .setLocalFilePath(source.getPath())
                                                       .setFileState(FileState.UPLOADING)
                                                       .setCollabUuid(fd.getCollaborationUuid())
                                                       .setMediaUuid(fd.getFileUuid())
                                                       .setSize(source.length())
                                                       .setOwnerIdentityUuid(mClientAuth.getToken().getIdTokenDecoded().getWorldUuid())
                                                       .setCreateTimestamp(System.currentTimeMillis())
                                                       .setCancel(false)
                                                       .createFileMedia();
    mDataStore.updateFileMedia(fileMedia);
    mEnvironment.postEvent(new FileUpdateEvent(fileMedia));
    mRestService.file().upload(fileMedia,
                               fd.getContentType(),
                               source,
                               percent -> {
                                 fileMedia.setPercent(percent);
                                 mEnvironment.postEvent(new FileUpdateEvent(fileMedia, percent));
                               },
                               (er, fileTransferState) -> handleUploadFileStage2(er, fileTransferState, fileMedia));
  }

  /**
   * On an error it unshares the file, which removes the remote descriptor and the local entry, and
   * posts FileSharedEvent with the error. Otherwise the transfer state is mapped with UPLOADED as
   * the success state. A non-SUCCESS state without an error still posts FileSharedEvent with a
   * null error.
   */
  private void handleUploadFileStage2(final net.dalnovan.eii.client.http.Error error,
                                      final FileTransferState fileTransferState,
                                      final FileMedia fileMedia) {
    if (error != null) {
      if (LOG.isWarnEnabled()) {
        LOG.warn("Unable to share file [Stage2] with response: " + error.getCode(),
                 error.getException());
      }
      unshareFile(fileMedia);
      mEnvironment.postEvent(new FileSharedEvent(fileMedia, error));
      return;
    }

    configureFileTransferState(fileMedia, fileTransferState, FileState.UPLOADED);
    mEnvironment.postEvent(new FileUpdateEvent(fileMedia));
    mEnvironment.postEvent(new FileSharedEvent(fileMedia, null));
  }

  /**
   * Removes the local media entry and posts FileUnsharedEvent whatever the remote outcome; a
   * remote error is only logged and then forwarded in the event.
   */
  @Override
  public void unshareFile(final FileMedia fileMedia) {
    mRestService.file().unshare(fileMedia.getCollaborationUuid(), fileMedia.getMediaUuid(), (error, bool) -> {
      if (error != null) {
        if (LOG.isErrorEnabled()) {
          LOG.error("Unable to remove a shared file: " + error);
        }
      }

      mDataStore.removeCollaborationMedia(fileMedia.getCollaborationUuid(), fileMedia.getMediaUuid());
      mEnvironment.postEvent(new FileUnsharedEvent(fileMedia.getCollaborationUuid(), fileMedia.getMediaUuid(), error));
    });
  }

  /**
   * Sets DOWNLOADING, clears the canceled flag and announces this before the request. On
   * completion, whatever the outcome, it records the destination's absolute path as the local file
   * and maps the state with DOWNLOADED. It then posts an update followed by FileDownloadedEvent
   * carrying any error.
   */
  @Override
  public void downloadFile(FileMedia media, File destinationFile) {
    media.setFileState(FileState.DOWNLOADING);
    media.setCanceled(false);
    mEnvironment.postEvent(new FileUpdateEvent(media));

    mRestService.file().download(media, destinationFile, percent -> {
      media.setPercent(percent);
      mEnvironment.postEvent(new FileUpdateEvent(media, percent));
    }, (error, fileTransferState) -> {
      media.setLocalFile(destinationFile.getAbsolutePath());
      configureFileTransferState(media, fileTransferState, FileState.DOWNLOADED);
      mEnvironment.postEvent(new FileUpdateEvent(media));

      mEnvironment.postEvent(new FileDownloadedEvent(media, error));
    });
  }

  /**
   * Maps a transfer outcome to a file state: SUCCESS gives successState; ERROR or a null state
   * give AVAILABLE_PREVIOUS_FAILURE; CANCELED gives AVAILABLE_PREVIOUS_CANCELED; any other value
   * logs a warning and gives AVAILABLE.
   */
  private void configureFileTransferState(final FileMedia fileMedia,
                                          final FileTransferState actualState,
                                          final FileState successState) {
    final FileState fileState;
    if (actualState == null) {
      fileState = FileState.AVAILABLE_PREVIOUS_FAILURE;
    } else {
      switch (actualState) {
        case SUCCESS:
          fileState = successState;
          break;

        case ERROR:
          fileState = FileState.AVAILABLE_PREVIOUS_FAILURE;
          break;

        case CANCELED:
          fileState = FileState.AVAILABLE_PREVIOUS_CANCELED;
          break;

        default:
          if (LOG.isWarnEnabled()) {
            LOG.warn("Unknown FileTransferState: " + actualState);
          }
          fileState = FileState.AVAILABLE;
          break;
      }
    }
    fileMedia.setFileState(fileState);
  }

  @Override
  public void postTextMessage(final String collaborationUuid, final String message) {
    // Defaults to plain text in utf-8.
    postTextMessage(collaborationUuid, message, "text/plain", "utf-8");
  }

  /**
   * Looks up the TXTMSG datagram media through getMedia. If none is stored yet, the message is not
   * sent and no event is posted.
   */
  @Override
  public void postTextMessage(final String collaborationUuid,
                              final String message,
                              final String mimeType,
                              final String encoding) {
    final Media media = getTextDatagramMedia(collaborationUuid);
    if (media != null) {
      final Datagram datagram = new Datagram(media.getUuid(), null, message, mimeType, encoding);
      mRestService.datagram().add(datagram,
                                  (error, uuid) -> mEnvironment.postEvent(new DatagramPostedEvent(collaborationUuid, uuid, error)));
    }
  }

  @Override
  public List<Datagram> getTextMessages(final String collaborationUuid) {
    return getDatagrams(collaborationUuid, Media.Subtype.TXTMSG);
  }

  @Override
  public List<Datagram> getEventLogItems(final String collaborationUuid) {
    return getDatagrams(collaborationUuid, Media.Subtype.EVENTS);
  }

  /**
   * Any subtype other than TXTMSG uses the EVENTS media. The cursor is per collaboration and
   * subtype. When a fetch is due: with no media, the token completes with a 404 "No media" error;
   * an empty cursor fetches from time 0; otherwise it fetches from the cursor's newest bound.
   * Returns the stored datagrams immediately.
   */
  private List<Datagram> getDatagrams(final String collaborationUuid, Media.Subtype key) {
    // Resolved now, at call time, and captured by the scheduled fetch.
    final Media media = key == Media.Subtype.TXTMSG ?
                        getTextDatagramMedia(collaborationUuid) : getEventsDatagramMedia(collaborationUuid);
    final CacheStateCursor data = mCacheNetworkState.getDatagram(collaborationUuid, key);
    data.onNeedsFetch(mScheduler,
        cacheToken -> {
          if (media == null) {
            cacheToken.complete(() -> new net.dalnovan.eii.client.http.Error("No media", 404));
            return;
          }

          if (data.isEmpty()) {
            mRestService.datagram().getSince(media.getUuid(), 0L, (error, list) -> cacheToken.complete(() -> handleGetMessages(collaborationUuid, 0L, key, error, list)));
          } else {
            long startTime = data.getNewestBound();
            mRestService.datagram().getSince(media.getUuid(), startTime, (error, result) -> cacheToken.complete(() -> handleGetMessages(collaborationUuid, startTime, key, error, result)));
          }
        });

    return mDataStore.getDatagrams(collaborationUuid, key);
  }

  /**
   * The newest bound becomes the create timestamp of the list's last element. For an empty list it
   * is now minus 10 seconds; for example, a fetch at 1,000,000 ms sets 990,000, so the next fetch
   * asks again for the last 10 seconds. The oldest bound becomes the requested start. A failed
   * fetch posts no event and only returns the error.
   */
  private net.dalnovan.eii.client.http.Error handleGetMessages(final String collabUuid,
                                                                final long start,
                                                                final Media.Subtype key,
                                                                final net.dalnovan.eii.client.http.Error error,
                                                                final List<Datagram> datagrams) {
    final CacheStateCursor data = mCacheNetworkState.getDatagram(collabUuid, key);
    if (datagrams != null) {
      long endTime;
      if (datagrams.size() > 0) {
        endTime = datagrams.get(datagrams.size() - 1).getCreateTimestamp();
      } else {
        endTime = System.currentTimeMillis() - 10_000L;
      }
      data.setNewestBound(endTime);
      data.setOldestBound(start);
      mDataStore.setDatagrams(collabUuid, datagrams, key);
      mEnvironment.postEvent(new GetDatagramsEvent(datagrams, collabUuid, key, error));
    }
    return error;
  }

  /**
   * Only forwards the result in an event; the stored media list changes through a later getMedia
   * fetch.
   */
  @Override
  public void createVideoMedia(String collaborationUuid, String label, DeliveryType... methods) {
    mRestService.video().createVideoMedia(collaborationUuid, label,
                                          (error, result) -> mEnvironment.postEvent(new VideoMediaCreatedEvent(collaborationUuid, result, error)),
                                          methods);
  }

  /**
   * The media's URI is read from the store before deletion, so the event can still carry it after
   * a true result has removed the entry.
   */
  @Override
  public void removeVideoMedia(String collaborationUuid, String mediaUuid) {
    List<Media> medias = mDataStore.getCollaborationMedia(collaborationUuid);
    String finalCallUri = Media.returnOnFound(medias, mediaUuid, Media::getUri);

    mRestService.video().deleteVideoMedia(collaborationUuid, mediaUuid,
                                          ((error, result) -> {
                                            if (result != null && result) {
                                              mDataStore.removeCollaborationMedia(collaborationUuid, mediaUuid);
                                            }
                                            mEnvironment.postEvent(new VideoMediaRemovedEvent(collaborationUuid, mediaUuid, finalCallUri, error));
                                          }));
  }

  @Override
  public void invalidateMedia(String collaborationUuid) {
    mCacheNetworkState.getMedia(collaborationUuid).invalidate();
  }

  /**
   * Only the user's own collaborations are served. The lambda runs through
   * Collaboration.returnOnFound against that list, schedules the media fetch if due and returns
   * the stored media. When no list comes back, an empty list is returned and no fetch is started.
   * The Stash carries the media cache state.
   */
  @Override
  public Stash<List<Media>> getMedia(String collaborationUuid, DeliveryType... methods) {
    List<Media> list = Collaboration.returnOnFound(mDataStore.getMyCollaborations(), collaborationUuid, c -> {

      mCacheNetworkState.getMedia(collaborationUuid).onNeedsFetch(mScheduler, cacheToken -> mRestService
              .media().getFromCollaboration(collaborationUuid, (error, result) -> {
                cacheToken.complete(() -> handleGetMedia(collaborationUuid, error, result));
              }, methods));
      return mDataStore.getCollaborationMedia(collaborationUuid);
    });

    return new Stash<>(list == null ? new ArrayList<>() : list, mCacheNetworkState.getMedia(collaborationUuid));
  }

  /**
   * Drops FILE_SHARE entries whose URI is null, empty or whitespace before storing. The event is
   * posted in both outcomes with the filtered list or null.
   */
  private net.dalnovan.eii.client.http.Error handleGetMedia(final String collaborationUuid,
                                                             final net.dalnovan.eii.client.http.Error error,
                                                             final List<Media> media) {
    if (media!=null) {
      // Drop file shares that have no URI
      media.removeIf(m -> (m.getMediaType() == Media.Type.FILE_SHARE && StringUtils.isBlank(m.getUri())));
      mDataStore.setCollaborationMedia(collaborationUuid, media);
    }
    mEnvironment.postEvent(new GetCollaborationMediaEvent(collaborationUuid, media, error));

    return error;
  }

  /**
   * Linear search of getMedia's current list, which may also schedule a fetch; returns null when
   * the uuid is not present.
   */
  @Override
  public Media getMediaItem(String collaborationUuid, String mediaUuid) {
    List<Media> mediaList = getMedia(collaborationUuid).get();
    for (Media media : mediaList) {
      if (media.getUuid().equals(mediaUuid)) {
        return media;
      }
    }
    return null;
  }

  /**
   * Returns the first AUDIO_STREAM media with RADIO subtype, or null.
   */
  @Override
  public Media getTxMedia(String collaborationUuid) {
    List<Media> mediaList = getMedia(collaborationUuid).get();
    for (Media media : mediaList) {
      if (Media.Type.AUDIO_STREAM == media.getMediaType()
              && Media.Subtype.RADIO == media.getSubtype()) {
        return media;
      }
    }
    return null;
  }

  /**
   * Returns the first AUDIO_STREAM media with ICOM subtype, or null.
   */
  @Override
  public Media getIcomMedia(String collaborationUuid) {
    List<Media> mediaList = getMedia(collaborationUuid).get();
    for (Media media : mediaList) {
      if (Media.Type.AUDIO_STREAM == media.getMediaType()
              && Media.Subtype.ICOM == media.getSubtype()) {
        return media;
      }
    }
    return null;
  }

  @Override
  public Optional<Media> getMediaByUri(String mediaUri) {
    return mDataStore.getMediaByUri(mediaUri);
  }

  /**
   * getMedia is called only to schedule a media fetch if due; the result is read from the store's
   * file media.
   */
  @Override
  public List<FileMedia> getFileMedia(String collaborationUuid) {
    getMedia(collaborationUuid);
    return mDataStore.getFileMedia(collaborationUuid);
  }

  /**
   * Reads only the store and never schedules a fetch.
   */
  @Override
  public FileMedia getFileMedia(String collaborationUuid, String mediaUuid) {
    return mDataStore.getFileMedia(collaborationUuid, mediaUuid);
  }

  /**
   * Returns the first DATAGRAM media with TXTMSG subtype, or null.
   */
  @Override
  public Media getTextDatagramMedia(String collaborationUuid) {
    List<Media> mediaList = getMedia(collaborationUuid).get();
    for (Media media : mediaList) {
      if (Media.Type.DATAGRAM == media.getMediaType()
              && Media.Subtype.TXTMSG == media.getSubtype()) {
        return media;
      }
    }
    return null;
  }

  /**
   * Returns the first DATAGRAM media with EVENTS subtype, or null.
   */
  @Override
  public Media getEventsDatagramMedia(String collaborationUuid) {
    List<Media> mediaList = getMedia(collaborationUuid).get();
    for (Media media : mediaList) {
      if (Media.Type.DATAGRAM == media.getMediaType()
              && Media.Subtype.EVENTS == media.getSubtype()) {
        return media;
      }
    }
    return null;
  }

  /**
   * Collects every VIDEO_STREAM media in list order; returns an empty list when there are none.
   */
  @Override
  public List<Media> getVideoMedia(String collaborationUuid) {
    List<Media> mediaList = getMedia(collaborationUuid).get();
    List<Media> list = new ArrayList<>();
    for (Media media : mediaList) {
      if (Media.Type.VIDEO_STREAM == media.getMediaType()) {
        list.add(media);
      }
    }
    return list;
  }

  /**
   * With force set, the cache entry is invalidated first, so a fetch is always scheduled. Returns
   * the stored list as it was before that fetch.
   */
  @Override
  public List<MediaSsrc> getMediaSsrc(final String mediaUuid, boolean force) {
    if (force) {
      mCacheNetworkState.getMediaSsrc(mediaUuid).invalidate();
    }
    mCacheNetworkState.getMediaSsrc(mediaUuid).onNeedsFetch(mScheduler, cacheToken -> {
          mRestService.ssrc().getSsrc(mediaUuid, (error, result) -> cacheToken.complete(() -> handleGetMediaSsrc(mediaUuid, error, result)));
        });
    return mDataStore.getCollaborationMediaSsrc(mediaUuid);
  }

  /**
   * Flattens entities into one MediaSsrc per device. Example: entity E1 with ssrcs 11 and 12 and
   * E2 with 21 gives [(E1,11),(E1,12),(E2,21)]. The event is posted only when this list differs,
   * by List.equals and so in order too, from the stored one. Failed fetches post nothing.
   */
  private net.dalnovan.eii.client.http.Error handleGetMediaSsrc(final String mediaUuid,
                                                                 final net.dalnovan.eii.client.http.Error error,
                                                                 final SsrcMapResponse res) {
    List<MediaSsrc> mediaSsrcs = null;
    boolean publishEvent = false;
    if (res != null) {
      mediaSsrcs = new ArrayList<>();
      for (SsrcEntity entity : res.getSsrc()) {
        for (SsrcDevice device : entity.getDeviceList()) {
          mediaSsrcs.add(new MediaSsrc(entity.getEntityUuid(), device.getSsrc()));
        }
      }

      publishEvent = !mDataStore.getCollaborationMediaSsrc(mediaUuid).equals(mediaSsrcs);
      mDataStore.setCollaborationMediaSsrc(mediaUuid, mediaSsrcs);
    }
    if (publishEvent) {
      mEnvironment.postEvent(new GetMediaSsrcEvent(mediaUuid, mediaSsrcs, error));
    }
    return error;
  }

  /**
   * Schedules a received-invite fetch if due, then finds the stored invitation for the
   * collaboration whose invitee is the current user's world uuid.
   */
  @Override
  public Invitation getInvitation(String collaborationUuid) {
    getPendingReceivedInvites();
    return mDataStore.getInvitationInvitee(collaborationUuid, mClientAuth.getToken().getIdTokenDecoded().getWorldUuid());
  }

  /**
   * Schedules an issued-invite fetch if due, then finds the stored invitation for the
   * collaboration and the given invitee.
   */
  @Override
  public Invitation getInvitation(String collaborationUuid, String identityUuid) {
    getPendingIssuedInvites();
    return mDataStore.getInvitationInvitee(collaborationUuid, identityUuid);
  }
}
