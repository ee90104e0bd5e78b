/*
 * Handles incident work for one EPSW session. Invitation replies and incident creation become
 * outgoing messages sent through the session, and lookups go to the session's incident database
 * worker. Each public method checks its arguments first, then wraps DAO, service or encoding
 * failures in an IncidentException with a numeric code. Callbacks for incident instances are
 * wrapped in message listeners that are registered with the session and also tracked here through
 * weak references, so removeIncidentInstanceListener can find and unregister them later.
 * Incident-wide callbacks are handed straight to the session.
 */
package net.dalnovan.commons.session;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.dalnovan.commons.IncidentInstance;
import net.dalnovan.commons.IncidentManager;
import net.dalnovan.commons.Role;
import net.dalnovan.commons.dao.DaoException;
import net.dalnovan.commons.data.Endpoint;
import net.dalnovan.commons.data.Incident;
import net.dalnovan.commons.data.IncidentMember;
import net.dalnovan.commons.http.message.TalkgroupEndpoint;
import net.dalnovan.commons.listeners.CreateIncidentListener;
import net.dalnovan.commons.listeners.IncidentInstanceListener;
import net.dalnovan.commons.listeners.IncidentListener;
import net.dalnovan.commons.service.ServiceException;
import net.dalnovan.commons.session.listeners.CreateIncidentMessageListener;
import net.dalnovan.commons.session.listeners.IncidentInstanceMessageListener;
import net.dalnovan.commons.xml.marshall.EpswMarshable;
import net.dalnovan.commons.xml.message.AcceptInvitation;
import net.dalnovan.commons.xml.message.CreateIncidentNet;
import net.dalnovan.commons.xml.message.IgnoreInvitation;
import net.dalnovan.commons.xml.message.RejectInvitation;
import net.dalnovan.commons.xml.message.client.Invitation;

public class IncidentManagerImpl implements IncidentManager {
    private final EPSWSession mSession;
    /**
     * Holds weak references, so a listener referenced only here can be garbage collected. Cleared
     * entries are dropped on an add once the list passes 24 entries, and on every remove pass.
     * Guarded by this object's monitor.
     */
    private final List<WeakReference<IncidentInstanceMessageListener>> mIncidentListenerHolder = new ArrayList<>(32);

    IncidentManagerImpl(EPSWSession session) {
        mSession = session;
    }

    @Override
    public void acceptInvite(Invitation invitation) throws IncidentException {
        // Runs validateInvitation first so the getIncident().getIncidentNetId() chain below cannot
        // meet a null incident or id. A send failure becomes code 4.
        validateInvitation(invitation);
        try {
            mSession.sendMessage(new AcceptInvitation()
                    .setEndpointId("null")
                    .setIncidentNetId(invitation.getIncident().getIncidentNetId())
            );
        }catch (ServiceException er){
            throw new IncidentException("Couldn't send accept invite to: "+invitation.getIncident().getIncidentNetId(),er,4);
        }
    }

    @Override
    public void rejectInvite(Invitation invitation) throws IncidentException {
        validateInvitation(invitation);
        try {
            // Mirrors acceptInvite but sends RejectInvitation. blockInvite reuses this method for
            // roles other than team.
            mSession.sendMessage(new RejectInvitation()
                    .setEndpointId("null")
                    .setIncidentNetId(invitation.getIncident().getIncidentNetId())
            );
        }catch (ServiceException er){
            throw new IncidentException("Couldn't send reject invite to: "+invitation.getIncident().getIncidentNetId(),er,4);
        }
    }

    @Override
    public void ignoreInvite(Invitation invitation) throws IncidentException {
        validateInvitation(invitation);

        // Unlike accept and reject, this message carries the session's own endpoint URI.
        final IgnoreInvitation msg = new IgnoreInvitation()
                .setEndpointId(mSession.getInfo().getEndpointURI())
                .setIncidentNetId(invitation.getIncident().getIncidentNetId());

        // If the message needs a newer protocol version than the session speaks, nothing is sent
        // and the call returns without error. For example, supportedVersion 7 against session
        // version 6 skips the send.
        if (msg.supportedVersion() > mSession.getEpswVersionAsInt())
            return;

        try {
            mSession.sendMessage(msg);
        }
        catch (ServiceException e) {
            throw new IncidentException("Couldn't send ignore invite to: " +
                    invitation.getIncident().getIncidentNetId(), e, 4);
        }
    }

    @Override
    public void blockInvite(Invitation invitation) throws IncidentException {
        validateInvitation(invitation);
        try {
            // A team role gets a rejection tagged "Blocked" plus a local record of the inviter as
            // blocked. Other roles fall through to an ordinary rejectInvite, which raises its own
            // IncidentException on failure.
            if (mSession.getInfo().getRoles().isTeam()) {
                mSession.sendMessage(
                        new RejectInvitation()
                                .setEndpointId("null")
                                .setIncidentNetId(invitation.getIncident().getIncidentNetId())
                                .setReason("Blocked")
                );

                Endpoint endpoint = invitation.getInvitingEndpoint();
                // An invitation with no inviting endpoint is still rejected, but nothing is stored
                // as blocked.
                if (endpoint != null) {
                    TalkgroupEndpoint talkgroupEndpoint = new TalkgroupEndpoint()
                            .setEndpointId(endpoint.getEndpointId())
                            .setName(endpoint.getName())
                            .setAgency(endpoint.getAgency())
                    ;
                    mSession.getDatabase().getTalkgroupDatabaseWorker().updateBlockedEndpoint(talkgroupEndpoint);
                }
            }
            else {
                rejectInvite(invitation);
            }
        }catch (ServiceException er){
            throw new IncidentException("Couldn't block invite to: "+invitation.getIncident().getIncidentNetId(),er,4);
        }
    }

    @Override
    public void createIncident(String incidentName, boolean secure, boolean autoMap, CreateIncidentListener callback) throws IncidentException{
        // Checks the roles the session is capable of, not a role passed in. Failure gives code 11.
        if(!mSession.getCapableRoles().contains(Role.COMMAND))
            throw new IncidentException("You must have a role type of COMMAND to create an incident!",11);

        // Names must be 1 to 20 characters, measured before URL encoding. A 21-character name
        // fails with code 2, while a 20-character name can still go out longer once encoded.
        if(incidentName==null || incidentName.equals("") || incidentName.length() > 20){
            throw new IncidentException("Invalid incident name: " + incidentName,2);
        }

        try {
            // The reply listener is registered before the duplicate check and before sending, so
            // an answer that arrives right after sendMessage can already reach the callback.
            CreateIncidentMessageListener mListener=null;
            if (callback != null) {
                mListener = new CreateIncidentMessageListener(mSession, callback, incidentName);
                mSession.registerListener(mListener);
            }

            Incident incident = mSession.getDatabase().getIncidentDatabaseWorker().findIncident(incidentName);
            // A name already in the local incident database aborts with code 5. The listener just
            // registered is removed first so it does not linger.
            if (incident != null) {
                mSession.removeListener(mListener);
                throw new IncidentException("Incident name: " + incidentName + " already exists!",
                        5);
            } else {
                // The name is sent URL-encoded as UTF-8. For example, "Fire 2" goes out as
                // "Fire+2".
                Incident message = new CreateIncidentNet()
                        .setIncidentNetName(URLEncoder.encode(incidentName, "UTF-8"))
                        .setSecure(secure);
                // autoMap is set only when the session's protocol version is 6 or higher, so older
                // peers get the message without it.
                if (mSession.getEpswVersionAsInt() >= 6)
                    message.setAutoMap(autoMap);

                // The builder is held as an Incident, so it is cast to EpswMarshable for sending.
                mSession.sendMessage((EpswMarshable) message);
            }
        }catch (DaoException er){
            throw new IncidentException("Error communicating with database.",er,6);
        }catch(ServiceException er){
            throw new IncidentException("Unable to send CreateIncidentNet to epsw.",er,4);
        }
        catch(UnsupportedEncodingException er){
            throw new IncidentException("Unable to encode incidentName for "+incidentName,er,4);
        }
    }


    @Override
    public Incident getIncidentById(String incidentId) throws IncidentException {
        // The lookups share one pattern: reject a null or empty id, query the incident database
        // worker, and turn a DaoException into code 6.
        validateIncidentId(incidentId);
        try {
            return mSession.getDatabase().getIncidentDatabaseWorker().findIncident(incidentId);
        } catch (DaoException er) {
            throw new IncidentException("Couldn't find incident: "+incidentId,er,6);
        }
    }

    @Override
    public List<IncidentMember> getIncidentMembers(String incidentId) throws IncidentException {
        validateIncidentId(incidentId);
        try {
            // Passes null for both further filters of findIncidentMembers.
            return mSession.getDatabase().getIncidentDatabaseWorker().findIncidentMembers(incidentId,null,null);
        } catch (DaoException er) {
            throw new IncidentException("Couldn't find IncidentMembers: "+incidentId,er,6);
        }
    }

    @Override
    public List<Incident> getAllIncidents()throws IncidentException{
        try {
            return  mSession.getDatabase().getIncidentDatabaseWorker().getAllIncidents();
        } catch (DaoException er) {
            throw new IncidentException("Couldn't get incidents.",er,6);
        }
    }

    @Override
    public List<Incident> getIncidents(String endpointId) throws IncidentException {
        validateEndpointId(endpointId);
        try {
            return mSession.getDatabase().getIncidentDatabaseWorker().findIncidentsByMember(endpointId);
        } catch (DaoException er) {
            throw new IncidentException("Couldn't get incident for endpoint: "+endpointId,er,6);
        }
    }

    @Override
    public List<Incident> getAllIncidents(String endpointId, IncidentMember.Status status) throws IncidentException {
        // The arguments reach the database worker unchecked here, unlike in getIncidents(String).
        try {
            return mSession.getDatabase().getIncidentDatabaseWorker().getAllIncidents(endpointId, status);
        } catch (DaoException er) {
            throw new IncidentException("Couldn't get incidents.",er,6);
        }
    }

    @Override
    public List<Incident> getAllIncidentsWithout(String endpointId) throws IncidentException {
        try {
            return mSession.getDatabase().getIncidentDatabaseWorker().getAllIncidentsWithout(endpointId);
        } catch (DaoException er) {
            throw new IncidentException("Couldn't get incidents.",er,6);
        }
    }

    @Override
    public IncidentMember getIncidentMember(String endpointId, String incidentId)throws IncidentException {
        validateEndpointId(endpointId);
        validateIncidentId(incidentId);
        try {
            return mSession.getDatabase().getIncidentDatabaseWorker().findIncidentMember(endpointId, incidentId);
        } catch (DaoException er) {
            throw new IncidentException("Couldn't get IncidentMember: "+endpointId+" in "+incidentId,er,6);
        }
    }

    @Override
    public IncidentInstance getIncidentInstance(String incidentNetId, IncidentInstanceListener callback) throws IncidentException {
        validateIncidentId(incidentNetId);
        try{
            // Existence is checked before any listener is built. An unknown id (code 7) or a
            // database error (code 6) therefore leaves no listener registered.
            Incident incident = mSession.getDatabase().getIncidentDatabaseWorker().findIncident(incidentNetId);
            if(incident == null)
                throw new IncidentException("Incident: "+incidentNetId+" does not exist",7);
        } catch (DaoException er) {
            throw new IncidentException("Could not get an incident Instance for: "+ incidentNetId,er,6);
        }
        IncidentInstanceMessageListener mListener = null;
        // Without a callback, the instance gets a null listener and nothing is tracked or
        // registered.
        if(callback!=null){
            mListener = new IncidentInstanceMessageListener(mSession, incidentNetId, callback);
            addWeakIncidentInstanceMessageListener(mListener);
        }
        return new IncidentInstanceImpl(mSession, incidentNetId, mListener);
    }

    @Override
    public IncidentInstance getIncidentInstance(Incident incident, IncidentInstanceListener callback) throws IncidentException {
        if(incident == null)
            throw new IncidentException("Unable to getIncidentInstance, reason: incident == null",2);
        // Delegates by the incident's net id, so the same existence check and listener handling
        // apply.
        return getIncidentInstance(incident.getIncidentNetId(),callback);
    }

    @Override
    public void removeIncidentInstanceListener(IncidentInstanceListener listener) {
        // Matches on the caller's IncidentInstanceListener rather than on a wrapper, because
        // callers never see the IncidentInstanceMessageListener built for them.
        removeWeakIncidentInstanceMessageListener(listener);
    }

    @Override
    public void addIncidentCallback(IncidentListener callback) {
        mSession.addIncidentCallback(callback);
    }
    @Override
    public void removeIncidentCallback(IncidentListener callback) {
        mSession.removeIncidentCallback(callback);
    }
    /**
     * Records the wrapper weakly under this object's lock, then registers it with the session.
     */
    private void addWeakIncidentInstanceMessageListener(IncidentInstanceMessageListener listener) {
        synchronized (this) {
            // Pruning runs only once the list exceeds 24 entries. For example, the 25th add drops
            // every entry whose listener was collected; below that size, cleared references stay
            // until a remove pass.
            mIncidentListenerHolder.add(new WeakReference<>(listener));

            // Prune collected references once the holder grows
            if (mIncidentListenerHolder.size() > 24)
                mIncidentListenerHolder.removeIf(item -> item.get() == null);
        }
        // Registered outside this lock: the message thread holds the listener registry's lock while it
        // calls in here, so holding both in the other order deadlocks.
        mSession.registerListener(listener);
    }

    private void removeWeakIncidentInstanceMessageListener(IncidentInstanceListener listener) {
        final List<IncidentInstanceMessageListener> removed = new ArrayList<>();
        synchronized (this) {
            final Iterator<WeakReference<IncidentInstanceMessageListener>> iterator = mIncidentListenerHolder.iterator();

            // One pass both drops cleared references and collects every wrapper around the given
            // listener, so a callback registered several times is removed from all of its
            // wrappers.
            while (iterator.hasNext()) {
                final WeakReference<IncidentInstanceMessageListener> reference = iterator.next();
                final IncidentInstanceMessageListener test = reference.get();
                if (test == null) {
                    iterator.remove();
                } else if (test.isListener(listener)) {
                    removed.add(test);
                    iterator.remove();
                }
            }
        }
        // Unregistered outside this lock, for the same reason as in addWeakIncidentInstanceMessageListener.
        for (IncidentInstanceMessageListener item : removed)
            mSession.removeListener(item);
    }


    /**
     * Null or empty ids are rejected, with code 3 for endpoints and code 2 for incidents.
     * validateInvitation (code 18) also requires the incident and its net id, so callers can
     * dereference them without null checks.
     */
    protected void validateEndpointId(String endpointId)throws IncidentException{
        if(endpointId==null || endpointId.equals(""))
            throw new IncidentException("Invalid endpointId name: '"+ endpointId +"'",3);
    }
    protected void validateIncidentId(String incidentId)throws IncidentException{
        if(incidentId==null || incidentId.equals(""))
            throw new IncidentException("Invalid incident name: '"+ incidentId +"'",2);
    }
    protected void validateInvitation(Invitation invite) throws IncidentException{
        if(invite==null || invite.getIncident() ==null || invite.getIncident().getIncidentNetId() == null)
            throw new IncidentException("Invalid invitation '"+invite+"'",18);
    }

}
