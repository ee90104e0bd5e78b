/*
 * Deferred drop action built by the serializer for an invite drag. It keeps the incident context
 * and endpoint ids until doDrop passes both to InvitationUtil.inviteEndpoint.
 */
package net.dalnovan.iws.ui.controllers.drag;

import net.dalnovan.iws.ui.service.InvitationUtil;
import net.dalnovan.iws_desktop_context.context.IncidentContext;

class ContentInvite implements EndpointDragContent
{
    private String[] mEndpointId;
    private IncidentContext mIncidentContext;

    ContentInvite(IncidentContext incidentContext, String... endpointId)
    {
        // The varargs array is kept as passed, not copied.
        mEndpointId = endpointId;
        mIncidentContext = incidentContext;
    }

    @Override
    public void doDrop()
    {
        InvitationUtil.inviteEndpoint(mIncidentContext, mEndpointId);
    }
}
