/*
 * Deferred drop action built by the serializer for a move drag. It keeps the incident context and
 * endpoint ids until doDrop passes both to InvitationUtil.moveEndpoint.
 */
package net.dalnovan.iws.ui.controllers.drag;

import net.dalnovan.iws.ui.service.InvitationUtil;
import net.dalnovan.iws_desktop_context.context.IncidentContext;

class ContentMove implements EndpointDragContent
{
    private String[] mEndpoints;
    private IncidentContext mIncidentContext;

    ContentMove(IncidentContext incidentContext, String... endpoints)
    {
        // The varargs array is kept as passed, not copied.
        mEndpoints = endpoints;
        mIncidentContext = incidentContext;
    }

    @Override
    public void doDrop()
    {
        InvitationUtil.moveEndpoint(mIncidentContext, mEndpoints);
    }
}
