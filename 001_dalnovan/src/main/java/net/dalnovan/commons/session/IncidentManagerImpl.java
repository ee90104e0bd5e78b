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
import net.dalnovan.commons.xml.message.RejectInvitation;
import net.dalnovan.commons.xml.message.client.Invitation;

/**
 * A dalnovan implementation of incidents.
 * @see {@link IncidentManager}
 */
public class IncidentManagerImpl implements IncidentManager {
    /**
     * Every operation goes through this session, which the package-private constructor sets. The
     * only other state is the listener list below.
     */
    private EPSWSession mSession = null;
    /**
     * Entries are weak so this list alone does not keep a listener reachable. Cleared entries are
     * pruned on add once the list passes 24 entries, and on every remove. Only the synchronized
     * add and remove methods touch it.
     */
    private List<WeakReference<IncidentInstanceMessageListener>> mIncidentListenerHolder = new ArrayList<>(32);

    IncidentManagerImpl(EPSWSession session) {
        mSession = session;
    }

    @Override
    public void acceptInvite(Invitation invitation) throws IncidentException {

        // Throws type 18 for a null invitation, a null incident or a null net id, so the
        // getIncident() chains below cannot hit null.
        validateInvitation(invitation);

        String name = invitation.getIncident().getIncidentNetId();
        try {
            // The incident is identified only by its net id. The endpoint id is fixed text, not
            // taken from the invitation.
            mSession.sendMessage(new AcceptInvitation().setEndpointId("null").setIncidentNetId(name));
        } catch (ServiceException er) {
            // Send failures use type 4 throughout this class, database failures type 6.
            throw new IncidentException("Couldn't send accept invite to: "+name, er, 4);
        }
    }

    @Override
    public void rejectInvite(Invitation invitation) throws IncidentException {
        validateInvitation(invitation);

        String name = invitation.getIncident().getIncidentNetId();
        try {
            mSession.sendMessage(new RejectInvitation().setEndpointId("null").setIncidentNetId(name));
        } catch (ServiceException er) {
            throw new IncidentException("Couldn't send reject invite to: "+name, er, 4);
        }
    }

    @Override
    public void blockInvite(Invitation invitation) throws IncidentException {

        validateInvitation(invitation);

        String name = invitation.getIncident().getIncidentNetId();
        try {
            // Only a team blocks: it sends a reject with reason "Blocked" and records the inviting
            // endpoint as blocked. Any other role falls through to a plain reject.
            if (mSession.getInfo().getRoles().isTeam()) {
                mSession.sendMessage(new RejectInvitation().setEndpointId("null").setIncidentNetId(name).setReason("Blocked"));

                Endpoint endpoint = invitation.getInvitingEndpoint();
                // With no inviting endpoint the reject is still sent, but nothing is recorded as
                // blocked.
                if (endpoint != null) {
                    TalkgroupEndpoint blockEndpoint = new TalkgroupEndpoint().setEndpointId(endpoint.getEndpointId()).setName(endpoint.getName()).setAgency(endpoint.getAgency());
                    mSession.getDatabase().getTalkgroupDatabaseWorker().updateBlockedEndpoint(blockEndpoint);
                }
                // Return here so the plain reject below is not sent a second time.
                return;
            }
            // If we aren't a team then just simply reject the invite.
            rejectInvite(invitation);
        } catch (ServiceException er) {
            // rejectInvite already throws IncidentException, so its failures pass through
            // unwrapped. Only a ServiceException from the team path lands here.
            throw new IncidentException("Couldn't block invite to: "+name, er, 4);
        }
    }

    @Override
    public void createIncident(String incidentName, boolean secure, CreateIncidentListener callback) throws IncidentException {

        // Check to insure we are a commander.
        if (!mSession.getCapableRoles().contains(Role.COMMAND)) {
            // The role is checked before the name, so a caller without COMMAND gets type 11 even
            // for a bad name.
            throw new IncidentException("You must have a role type of COMMAND to create an incident!", 11);
        } else if (incidentName == null || incidentName.equals("") || incidentName.length() > 20) {
            // The name must be 1 to 20 characters, measured before URL encoding. The sent form can
            // be longer than 20.
            throw new IncidentException("Invalid incident name: " + incidentName, 2);
        }

        // The name goes out URL-encoded as UTF-8, e.g. "Flood Ops" is sent as "Flood+Ops".
        try {
            // The message to be sent
            CreateIncidentNet message = null;
            // The listener if there is one
            CreateIncidentMessageListener listener = null;

            // We have a callback
            if (callback != null) {
                // Create the listener and register it
                // so we don't miss anything.
                listener = new CreateIncidentMessageListener(mSession, callback, incidentName);
                // Do this first so we don't miss anything before
                // the message is sent and the listener is created.
                mSession.registerListener(listener);
            }

            // Duplicate check by name. On a match, the listener registered above is removed before
            // type 5 is thrown.
            Incident incident = mSession.getDatabase().getIncidentDatabaseWorker().findIncident(incidentName);
            // Does this incident with the same name already exist?
            if (incident != null) {
                // Remove our listener
                mSession.removeListener(listener);
                throw new IncidentException("Incident name: "+incidentName+" already exists!", 5);
            }

            // Encode the incident name in UTF-8
            String encName = URLEncoder.encode(incidentName, "UTF-8");

            // Add the parameters needed
            message = new CreateIncidentNet().setIncidentNetName(encName).setSecure(secure);

            // Send it.
            mSession.sendMessage((EpswMarshable)message);
        } catch (DaoException er) {
            throw new IncidentException("Error communicating with database.", er, 6);
        } catch (ServiceException er) {
            throw new IncidentException("Unable to send CreateIncidentNet to epsw.", er, 4);
        } catch (UnsupportedEncodingException er) {
            // Every JVM must support UTF-8, so this branch is not expected to run.
            throw new IncidentException("Unable to encode incidentName for "+incidentName, er, 4);
        }
    }

    @Override
    public Incident getIncidentById(String incidentId) throws IncidentException {

        validateIncidentId(incidentId);

        try {
            // Returns null when nothing matches. Only a null or empty id raises type 2.
            Incident incident = mSession.getDatabase().getIncidentDatabaseWorker().findIncident(incidentId);
            return incident;
        } catch (DaoException er) {
            throw new IncidentException("Couldn't find incident: "+incidentId, er, 6);
        }
    }

    @Override
    public List<IncidentMember> getIncidentMembers(String incidentId) throws IncidentException {

        validateIncidentId(incidentId);

        try {
            // Find the incident members
            List<IncidentMember> members = mSession.getDatabase().getIncidentDatabaseWorker().findIncidentMembers(incidentId, null, null);
            return members;
        } catch (DaoException er) {
            throw new IncidentException("Couldn't find IncidentMembers: "+incidentId, er, 6);
        }
    }


    @Override
    public List<Incident> getAllIncidents() throws IncidentException {

        try {
            return mSession.getDatabase().getIncidentDatabaseWorker().getAllIncidents();
        } catch (DaoException er) {
            throw new IncidentException("Couldn't get incidents.", er, 6);
        }
    }

    @Override
    public List<Incident> getIncidents(String endpointId) throws IncidentException {

        // A null or empty endpoint id raises type 3 before any database call.
        validateEndpointId(endpointId);

        try {
            return mSession.getDatabase().getIncidentDatabaseWorker().findIncidentsByMember(endpointId);
        } catch (DaoException er) {
            throw new IncidentException("Couldn't get incident for endpoint: "+endpointId, er, 6);
        }
    }

    @Override
    public IncidentMember getIncidentMember(String endpointId, String incidentId) throws IncidentException {

        validateEndpointId(endpointId);
        validateIncidentId(incidentId);

        try {
            IncidentMember member = mSession.getDatabase().getIncidentDatabaseWorker().findIncidentMember(endpointId, incidentId);
            return member;
        } catch (DaoException er) {
            throw new IncidentException("Couldn't get IncidentMember: "+endpointId+" in " +incidentId, er, 6);
        }
    }

    @Override
    public IncidentInstance getIncidentInstance(String incidentNetId, IncidentInstanceListener callback) throws IncidentException {

        validateIncidentId(incidentNetId);

        // Make sure it exists in the database
        try {
            // Existence is checked first, so an unknown id fails with type 7 before any listener
            // is registered. That exception is not a DaoException, so it passes the catch below
            // unchanged.
            Incident incident = mSession.getDatabase().getIncidentDatabaseWorker().findIncident(incidentNetId);
            if (incident == null) {
                throw new IncidentException("Incident: "+incidentNetId+" does not exist", 7);
            }
        } catch (DaoException er) {
            throw new IncidentException("Could not get an incident Instance for: "+incidentNetId, er, 6);
        }

        // The listener.
        IncidentInstanceMessageListener listener = null;

        // Without a callback nothing is registered, and the instance gets a null listener.
        if (callback != null) {
            // Set up the callback listeners.
            listener = new IncidentInstanceMessageListener(mSession, incidentNetId, callback);
            // Registers with the session as well. removeIncidentInstanceListener is the only path
            // here that unregisters it.
            addWeakIncidentInstanceMessageListener(listener);
        }

        // Return the object.
        return new IncidentInstanceImpl(mSession, incidentNetId, listener);
    }

    @Override
    public IncidentInstance getIncidentInstance(Incident incident, IncidentInstanceListener callback) throws IncidentException {

        if (incident == null) {
            throw new IncidentException("Unable to getIncidentInstance, reason: incident == null", 2);
        }

        String incidentNetId = incident.getIncidentNetId();

        // A null net id on the incident fails validation with type 2.
        return getIncidentInstance(incidentNetId, callback);
    }

    @Override
    public void removeIncidentInstanceListener(IncidentInstanceListener listener) {
        // Matches by the caller's IncidentInstanceListener, not the wrapper, via isListener.
        removeWeakIncidentInstanceMessageListener(listener);
    }

    @Override
    public void addIncidentCallback(IncidentListener callback) {
        // Basically just a passthrough
        mSession.addIncidentCallback(callback);
    }

    @Override
    public void removeIncidentCallback(IncidentListener callback) {
        // Basically just a passthrough
        mSession.removeIncidentCallback(callback);
    }

    /**
     * This method creates a list of WeakReference to IncidentInstanceMessageListeners
     * The reason the list is a WeakReference is for the garbage collector.
     * @param listener The listener
     */
    private void addWeakIncidentInstanceMessageListener(IncidentInstanceMessageListener listener) {

        synchronized (this) {
            mIncidentListenerHolder.add(new WeakReference<IncidentInstanceMessageListener>(listener));

            // Get rid of entries that are null for good hygiene
            if (mIncidentListenerHolder.size() > 24) {
                // Pruning only past 24 entries keeps adds cheap. For example, the 25th add scans the
                // list and drops cleared references.
                mIncidentListenerHolder.removeIf(item -> (item.get() == null));
            }
        }
        // Registered outside this lock: the message thread holds the listener registry's lock while
        // it calls in here, so holding both in the other order deadlocks.
        mSession.registerListener(listener);
    }

    /**
     * Removes any {@link IncidentInstanceMessageListener} weak references that contain
     * the listener matching the parameter and unregisters them from the session.
     * In the process it will also remove weak references that have been cleared.
     * NOTE: On clean up of removing, the thread will lock until the cleanup is finished.
     * @param listener The listener.
     */
    private void removeWeakIncidentInstanceMessageListener(IncidentInstanceListener listener) {

        List<IncidentInstanceMessageListener> removed = new ArrayList<IncidentInstanceMessageListener>();
        synchronized (this) {
            Iterator<WeakReference<IncidentInstanceMessageListener>> iterator = mIncidentListenerHolder.iterator();
            while (iterator.hasNext()) {

                WeakReference<IncidentInstanceMessageListener> reference = iterator.next();

                IncidentInstanceMessageListener test = reference.get();

                // If the reference is nothing
                // or if the test listener passed in is a match for the listener
                if (test == null) {
                    // Null, so remove it.
                    iterator.remove();
                    // A cleared reference cannot match, so move on.
                    continue;
                } else if (test.isListener(listener)) {
                    // Match found, so remove it.
                    removed.add(test);
                    // No break: the same callback can be passed to several getIncidentInstance calls,
                    // and every wrapper of it is unregistered.
                    iterator.remove();
                }
            }
        }
        // Unregistered outside this lock, for the same reason as in addWeakIncidentInstanceMessageListener.
        for (IncidentInstanceMessageListener item : removed)
            mSession.removeListener(item);
    }

    protected void validateEndpointId(String endpointId) throws IncidentException {
        // Type 3 for a null or empty endpoint id.
        if (endpointId == null || endpointId.equals("")) throw new IncidentException("Invalid endpointId name: '"+endpointId+"'", 3);
    }

    protected void validateIncidentId(String incidentId) throws IncidentException {
        // Type 2 for a null or empty incident id.
        if (incidentId == null || incidentId.equals("")) throw new IncidentException("Invalid incident name: '"+incidentId+"'", 2);
    }

    protected void validateInvitation(Invitation invitation) throws IncidentException {
        // Type 18. The net id may be empty; only null is rejected.
        if (invitation == null || invitation.getIncident() == null || invitation.getIncident().getIncidentNetId() == null) throw new IncidentException("Invalid invitation '"+invitation+"'", 18);
    }
}
