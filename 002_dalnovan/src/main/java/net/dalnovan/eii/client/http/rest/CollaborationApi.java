/*
 * Callback contract for the collaboration endpoints: listing, creating and fetching
 * collaborations, reading and managing invitations and members, removing resources and fetching
 * templates. Each method reports through a Result carrying either an Error or a value instead of
 * returning one. In the default implementation the DeliveryType arguments become deviceUuid and
 * deliveryMethod query parameters, which are left out when no types are passed.
 */
package net.dalnovan.eii.client.http.rest;

import java.util.List;

import net.dalnovan.eii.client.data.Collaboration;
import net.dalnovan.eii.client.data.CollaborationTemplate;
import net.dalnovan.eii.client.data.Invitation;
import net.dalnovan.eii.client.data.Member;
import net.dalnovan.eii.client.event.invite.ResourceChannel;
import net.dalnovan.eii.client.http.Result;
import net.dalnovan.eii.client.http.rest.data.CollaborationCreateRequest;
import net.dalnovan.eii.client.http.rest.data.CollaborationTemplateResponse;
import net.dalnovan.eii.client.http.rest.data.DeliveryType;
import net.dalnovan.eii.client.http.rest.data.GetInvitationResponse;

@SuppressWarnings("unused")
public interface CollaborationApi {

    void getMine(Result<net.dalnovan.eii.client.http.Error, List<Collaboration>> result, DeliveryType... methods);

    void create(CollaborationCreateRequest definition, Result<net.dalnovan.eii.client.http.Error, Collaboration> result, DeliveryType... methods);

    void get(String collaborationUuid, Result<net.dalnovan.eii.client.http.Error, Collaboration> result, DeliveryType... methods);

    void getInvitation(String invitationUuid, Result<net.dalnovan.eii.client.http.Error, GetInvitationResponse> result);

    void getPendingInvites(Result<net.dalnovan.eii.client.http.Error, List<Invitation>> result);

    /**
     * telephone goes into the invite request alongside the channel; the default implementation
     * accepts either a 200 or a 201 reply.
     */
    void invite(String collaborationUuid, String identityUuid, ResourceChannel channel, String telephone, Result<net.dalnovan.eii.client.http.Error, Invitation> result);

    void uninvite(String collaborationUuid, String inviteUuid, Result<net.dalnovan.eii.client.http.Error, Boolean> result);

    void getMembers(String collaborationUuid, Result<net.dalnovan.eii.client.http.Error, List<Member>> result);

    void removeMe(String collaborationUuid, Result<net.dalnovan.eii.client.http.Error, Boolean> result);

    /**
     * The Boolean is true only on success; the default implementation expects 202 here rather than
     * 200.
     */
    void removeResource(String collaborationUuid, String memberUuid, Result<net.dalnovan.eii.client.http.Error, Boolean> result);

    void getLimitedCollaborations(Result<net.dalnovan.eii.client.http.Error, List<Collaboration>> result);

    void getTemplate(CollaborationTemplate template, Result<net.dalnovan.eii.client.http.Error, CollaborationTemplateResponse> result);

}
