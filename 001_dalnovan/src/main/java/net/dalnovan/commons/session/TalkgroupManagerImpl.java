/*
 * Keeps a local store of talkgroups, their members and blocked endpoints in step with a remote TIM
 * service, and lets a team or dispatch user manage ad hoc talkgroups. init fills the store from
 * the service, and the read methods then answer only from that store. Each change method first
 * validates its arguments synchronously and throws SessionException to the caller. It then submits
 * a task to a shared pool that calls the service before writing the store. The task reports its
 * outcome through the optional TalkgroupCompletionListener. shutdown stops that pool, so no change
 * method should be called afterwards.
 */
package net.dalnovan.commons.session;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.dalnovan.commons.TalkgroupManager;
import net.dalnovan.commons.dao.BlockedEndpointOrderBy;
import net.dalnovan.commons.dao.DaoException;
import net.dalnovan.commons.dao.TalkgroupEndpointOrderBy;
import net.dalnovan.commons.dao.TalkgroupOrderBy;
import net.dalnovan.commons.data.Endpoint;
import net.dalnovan.commons.data.Incident;
import net.dalnovan.commons.data.NavigationNode;
import net.dalnovan.commons.data.Talkgroup;
import net.dalnovan.commons.data.TalkgroupDatabaseWorker;
import net.dalnovan.commons.http.message.TalkgroupEndpoint;
import net.dalnovan.commons.http.message.TalkgroupMetadata;
import net.dalnovan.commons.service.ServiceException;
import net.dalnovan.commons.service.TimConnection;

class TalkgroupManagerImpl implements TalkgroupManager {
	private EPSWSession mSession;
	/**
	 * Five worker threads run submitted tasks concurrently, so two operations submitted back to
	 * back have no guaranteed order of completion or of their listener callbacks.
	 */
	private ExecutorService mExecutor = Executors.newFixedThreadPool(5);

	TalkgroupManagerImpl(EPSWSession session) {
		mSession = session;
	}

	protected void init() throws ServiceException {
		try {
			// The talkgroups created by this endpoint come first; every MANAGED talkgroup is then
			// appended to that same returned list. A name that appears in both lists is fetched
			// and written once for each appearance.
			List<String> talkgroups = mSession.getApiConnection().getTimConnection().
					getTalkgroupsByCreator(mSession.getSessionData().getEndpointId());
			talkgroups.addAll(mSession.getApiConnection().getTimConnection()
					.getAllTalkgroupsWithType("MANAGED"));

			// Talkgroups and members are stored before blocked endpoints, and any failure,
			// including a runtime one, aborts the rest and is rethrown as a ServiceException;
			// whatever was already written stays in the store.
			updateTalkgroupDatabase(talkgroups);

			List<TalkgroupEndpoint> blockedEndpoints = mSession.getApiConnection().getTimConnection().
					getBlockedEndpoints(mSession.getSessionData().getEndpointId());

			for(TalkgroupEndpoint endpoint : blockedEndpoints) {
				mSession.getDatabase().getTalkgroupDatabaseWorker().updateBlockedEndpoint(endpoint);
			}
		} catch (Exception e) {
			throw new ServiceException("Error initializing TIM interface for adhoc management", e);
		}
	}

	protected void shutdown(){
		// shutdownNow interrupts running tasks and discards queued ones, so the listeners of
		// discarded tasks are never called.
		mExecutor.shutdownNow();
	}

	/**
	 * For each name this fetches the metadata, writes the talkgroup row and then one row per
	 * member, which costs two service calls per talkgroup. The first ServiceException stops the
	 * loop, and the talkgroups handled before it remain stored.
	 */
	private void updateTalkgroupDatabase(List<String> talkgroups) throws ServiceException {
    	TalkgroupDatabaseWorker worker = mSession.getDatabase().getTalkgroupDatabaseWorker();

		for(String talkgroupName :  talkgroups) {
			TalkgroupMetadata talkgroupMetadata = mSession.getApiConnection().getTimConnection().
					getMetadataForTalkgroup(talkgroupName);

			Talkgroup talkgroup = new Talkgroup()
					.setName(talkgroupName)
					.setActive(talkgroupMetadata.getActive())
					.setCreator(talkgroupMetadata.getCreator())
					.setType(talkgroupMetadata.getType());

			worker.updateTalkgroup(talkgroup);

			List<TalkgroupEndpoint> endpoints = mSession.getApiConnection().getTimConnection().getMembersInTalkgroup(talkgroupName);

			for(TalkgroupEndpoint endpoint : endpoints) {
				worker.updateEndpoint(talkgroupName, endpoint);
			}
		}
	}

	/**
	 * A listener that throws is reported to the error controller at level 3 and swallowed, so the
	 * worker thread survives. Unlike sendOnFailure, this does not check the controller for null.
	 */
	private void sendOnSuccess(TalkgroupCompletionListener listener) {
		if(listener != null) {
			try {
				listener.onSuccess();
			} catch (Exception er) {
				String message = "Critical Error in TalkgroupCompletionListener onSuccess - skipping!";
				mSession.getErrorController().onError(3, message, new ServiceException(er));
			}
		}
	}

	private void sendOnFailure(TalkgroupCompletionListener listener, SessionException exception) {
		if(listener != null) {
			try {
				listener.onFailure(exception);
			} catch (Exception er) {
				String message = "Critical Error in TalkgroupCompletionListener onFailure - skipping!";
				// The error controller is used only when present; otherwise the listener's
				// exception is dropped silently.
				if(mSession.getErrorController() != null) {
					mSession.getErrorController().onError(3, message, new ServiceException(er));
				}
			}
		}
	}

	public List<Talkgroup> getAdhocTalkgroups(TalkgroupOrderBy orderBy) throws DaoException {
    	return mSession.getDatabase().getTalkgroupDatabaseWorker().getAdhocTalkgroups(orderBy);
	}
    
	public List<Talkgroup> getManagedTalkgroups(TalkgroupOrderBy orderBy) throws DaoException {
    	return mSession.getDatabase().getTalkgroupDatabaseWorker().
    			getManagedTalkgroupsEndpointIsPartOf(mSession.getSessionData().getEndpointId(), orderBy);
	}

	public List<Talkgroup> getAllTalkgroups(TalkgroupOrderBy orderBy) throws DaoException {
    	return mSession.getDatabase().getTalkgroupDatabaseWorker().getTalkgroups(orderBy);
	}

	/**
	 * Each talkgroup-scoped query reads only the local store, keyed by talkgroup name. The
	 * talkgroup must be non-null, because getName() is called without validation.
	 */
	public List<NavigationNode> getOnlineAgenciesInTalkgroup(Talkgroup talkgroup, TalkgroupEndpointOrderBy orderBy) throws DaoException {
    	return mSession.getDatabase().getTalkgroupDatabaseWorker().getOnlineAgenciesInTalkgroup(talkgroup.getName(), orderBy);
	}

	public List<Endpoint> getOnlineEndpointsInTalkgroup(Talkgroup talkgroup, TalkgroupEndpointOrderBy orderBy) throws DaoException {
    	return mSession.getDatabase().getTalkgroupDatabaseWorker().getOnlineEndpointsInTalkgroup(talkgroup.getName(), orderBy);
	}

	public List<Endpoint> getOnlineEndpointsInAgencyInTalkgroup(Talkgroup talkgroup, String agency, TalkgroupEndpointOrderBy orderBy)
			throws DaoException {
    	return mSession.getDatabase().getTalkgroupDatabaseWorker().getOnlineEndpointsInAgencyInTalkgroup(talkgroup.getName(), agency, orderBy);
	}

	public List<Endpoint> getAllEndpointsInTalkgroup(Talkgroup talkgroup, TalkgroupEndpointOrderBy orderBy) throws DaoException {
    	return mSession.getDatabase().getTalkgroupDatabaseWorker().getAllEndpointsInTalkgroup(talkgroup.getName(), orderBy);
	}

	public List<NavigationNode> getAllAgenciesInTalkgroup(Talkgroup talkgroup, TalkgroupEndpointOrderBy orderBy) throws DaoException {
    	return mSession.getDatabase().getTalkgroupDatabaseWorker().getAllAgenciesInTalkgroup(talkgroup.getName(), orderBy);
	}

	public List<Endpoint> getAllEndpointsInAgencyInTalkgroup(Talkgroup talkgroup, String agency, TalkgroupEndpointOrderBy orderBy)
			throws DaoException {
    	return mSession.getDatabase().getTalkgroupDatabaseWorker().getAllEndpointsInAgencyInTalkgroup(talkgroup.getName(), agency, orderBy);
	}

	/**
	 * There is no team-role check here. The task clears the stored managed talkgroups before it
	 * fetches new ones, so if the fetch fails the store holds no managed talkgroups until a later
	 * refresh succeeds. Any exception is caught and reported with code 8.
	 */
	public void refreshManagedTalkgroups(final TalkgroupCompletionListener listener) throws SessionException {
		mExecutor.submit(new Runnable() {
			@Override
			public void run() {
				try {
	    			mSession.getDatabase().getTalkgroupDatabaseWorker().clearManagedTalkgroups();
					List<String> talkgroups = mSession.getApiConnection().getTimConnection().getAllTalkgroupsWithType("MANAGED");
			    	updateTalkgroupDatabase(talkgroups);
					sendOnSuccess(listener);
				} catch (Exception er) {
					sendOnFailure(listener,  new SessionException("Error refreshing managed talkgroups!", er, 8));
				}
			}
		});
	}

	public void createAdhoc(final String adhocName, final TalkgroupCompletionListener listener) throws SessionException {
		validateTeamSession();

 		// The name must start with a letter or digit, and the rest may add letters, digits,
 		// underscore, dot, hyphen or space. For example, "Team 1.b" passes, while "_team" and ""
 		// fail with code 10 before anything is submitted.
 		if (adhocName == null || adhocName.isEmpty() || (adhocName.matches("^[a-z0-9A-Z]+[_.a-z0-9A-Z- ]*$") == false)) {
			throw new SessionException("Invalid talkgroup name: " + adhocName, 10);
		}

		mExecutor.submit(new Runnable() {
			@Override
			public void run() {
		    	try {
		    		String id = mSession.getSessionData().getEndpointId();
		    		TimConnection timConnection = mSession.getApiConnection().getTimConnection();
		    		// The creator becomes the first member with the flag false, and the local row
		    		// is stored inactive, as the string "false". Only a ServiceException reaches
		    		// the listener; any other exception ends in the Future that submit returns,
		    		// which is discarded, so no callback is made.
		    		timConnection.createTalkgroup(id, "ADHOC", adhocName);
		    		timConnection.addTalkgroupMember(id, adhocName, false);
		    		Talkgroup talkgroup = new Talkgroup().setName(adhocName).setType(Incident.Type.TALKGROUP_ADHOC).
		    				setCreator(mSession.getSessionData().getEndpointId()).setActive("false");
		    		mSession.getDatabase().getTalkgroupDatabaseWorker().updateTalkgroup(talkgroup);
		    		TalkgroupEndpoint endpoint = new TalkgroupEndpoint()
		    				.setEndpointId(mSession.getSessionData().getEndpointId())
		    				.setAgency(mSession.getSessionData().getAgency())
		    				.setName(mSession.getSessionData().getName());
		    		mSession.getDatabase().getTalkgroupDatabaseWorker().updateEndpoint(
		    				adhocName, endpoint);
		    		sendOnSuccess(listener);
		    	} catch (ServiceException er) {
					sendOnFailure(listener,  new SessionException("Unable to create " + adhocName, er, 8));
		    	}
			}
		});
	}

	public void deleteAdhoc(final Talkgroup talkgroup, final TalkgroupCompletionListener listener) throws SessionException {
		// Validation runs on the caller's thread, in the order role, null, ownership, so these
		// failures throw to the caller instead of reaching the listener.
		validateTeamSession();
		validateTalkgroup(talkgroup);
		validateTalkgroupOwnership(talkgroup.getName());

		mExecutor.submit(new Runnable() {
			@Override
			public void run() {
				try {
					// The service delete comes first, so a ServiceException leaves the local row
					// in place.
					mSession.getApiConnection().getTimConnection().deleteTalkgroup(talkgroup.getName());
					mSession.getDatabase().getTalkgroupDatabaseWorker().deleteTalkgroup(talkgroup.getName());
					sendOnSuccess(listener);
				} catch (ServiceException er) {
					sendOnFailure(listener,  new SessionException("Couldn't delete " + talkgroup.getName(), er, 8));
				}
			}
		});
	}

	public void takeAllAdhocOffline(TalkgroupCompletionListener listener) throws SessionException {
		validateTeamSession();

		mExecutor.submit(new Runnable() {
			@Override
			public void run() {
				try {
					// The service call is keyed by this endpoint's id. Afterwards every ad hoc
					// talkgroup in the local store is marked inactive, in unspecified order
					// because the orderBy is null.
					mSession.getApiConnection().getTimConnection().
							takeAllTalkgroupsOffline(mSession.getSessionData().getEndpointId());
					List<Talkgroup> talkgroups = mSession.getDatabase().getTalkgroupDatabaseWorker().getAdhocTalkgroups(null);
					for(Talkgroup talkgroup : talkgroups) {
						talkgroup.setActive("false");
						mSession.getDatabase().getTalkgroupDatabaseWorker().updateTalkgroup(talkgroup);
					}
					sendOnSuccess(listener);
				} catch (ServiceException er) {
					sendOnFailure(listener,  new SessionException("Unable to take all talkgroups offline", er, 8));
				}
			}
		});
	}

	public void takeAdhocOffline(final Talkgroup talkgroup, final TalkgroupCompletionListener listener) throws SessionException {
		validateTeamSession();
		validateTalkgroup(talkgroup);
		validateTalkgroupOwnership(talkgroup.getName());

		mExecutor.submit(new Runnable() {
			@Override
			public void run() {
				try {
					mSession.getApiConnection().getTimConnection().
							takeSpecificTalkgroupOffline(talkgroup.getName());
					// setActive returns the same Talkgroup, so the caller's object is changed as
					// well as the stored row. takeAdhocOnline does the same with "true".
					mSession.getDatabase().getTalkgroupDatabaseWorker().updateTalkgroup(talkgroup.setActive("false"));
					sendOnSuccess(listener);
				} catch (ServiceException er) {
					sendOnFailure(listener,  new SessionException("Unable to take " + talkgroup.getName() + " offline", er, 8));
				}
			}
		});
	}

	public void takeAdhocOnline(final Talkgroup talkgroup, final TalkgroupCompletionListener listener) throws SessionException {
		validateTeamSession();
		validateTalkgroup(talkgroup);
		validateTalkgroupOwnership(talkgroup.getName());

		mExecutor.submit(new Runnable() {
			@Override
			public void run() {
				try {
					mSession.getApiConnection().getTimConnection().
							takeSpecificTalkgroupOnline(talkgroup.getName());
					mSession.getDatabase().getTalkgroupDatabaseWorker().updateTalkgroup(talkgroup.setActive("true"));
					sendOnSuccess(listener);
				} catch (ServiceException er) {
					sendOnFailure(listener,  new SessionException("Unable to put " + talkgroup.getName() + " online", er, 8));
				}
			}
		});
	}

	@Override
	public void addMember(Endpoint endpoint, Talkgroup talkgroup, TalkgroupCompletionListener listener) throws SessionException {
		validateTalkgroup(talkgroup);
		validateTalkgroupOwnership(talkgroup.getName());
		addMember(endpoint, talkgroup.getName(), listener);
	}

	@Override
	public void addMember(Endpoint endpoint, Incident incident, TalkgroupCompletionListener listener) throws SessionException {
		validateTalkgroup(incident);
		validateTalkgroupOwnership(incident.getIncidentNetName());
		addMember(endpoint, incident.getIncidentNetName(), listener);
	}

	private void addMember(final Endpoint endpoint, final String incidentName, final TalkgroupCompletionListener listener) throws SessionException {
		validateTeamSession();
		validateEndpoint(endpoint);

		mExecutor.submit(new Runnable() {
			@Override
			public void run() {
				try {
					// The third argument is false only for IWS endpoints; getType() must be
					// non-null. The endpoint is written locally only after the service accepts it.
					mSession.getApiConnection().getTimConnection().
							addTalkgroupMember(endpoint.getEndpointId(), incidentName, !endpoint.getType().equals(Endpoint.Type.IWS));
					TalkgroupEndpoint talkgroupEndpoint = new TalkgroupEndpoint()
		    				.setEndpointId(endpoint.getEndpointId())
		    				.setAgency(endpoint.getAgency())
		    				.setName(endpoint.getName());
					mSession.getDatabase().getTalkgroupDatabaseWorker().
							updateEndpoint(incidentName, talkgroupEndpoint);
					sendOnSuccess(listener);
				} catch (ServiceException er) {
					sendOnFailure(listener,  new SessionException("Unable to add member to " + incidentName, er, 8));
				}
			}
		});
	}

	@Override
	public void addMembers(final List<Endpoint> endpoints, final Talkgroup talkgroup, final TalkgroupCompletionListener listener) throws SessionException {
		validateTeamSession();
		validateTalkgroup(talkgroup);
		validateTalkgroupOwnership(talkgroup.getName());

		mExecutor.submit(new Runnable() {
			@Override
			public void run() {
				try {
					// Each endpoint is added on the service and then stored before the next one.
					// The first ServiceException stops the loop, so the members added before it
					// stay in place both remotely and locally.
					for(Endpoint endpoint : endpoints) {
						if(endpoint != null) {
							mSession.getApiConnection().getTimConnection().
									addTalkgroupMember(endpoint.getEndpointId(), talkgroup.getName(), !endpoint.getType().equals(Endpoint.Type.IWS));
							TalkgroupEndpoint talkgroupEndpoint = new TalkgroupEndpoint()
				    				.setEndpointId(endpoint.getEndpointId())
				    				.setAgency(endpoint.getAgency())
				    				.setName(endpoint.getName());
							mSession.getDatabase().getTalkgroupDatabaseWorker().
									updateEndpoint(talkgroup.getName(), talkgroupEndpoint);
						}
					}
					sendOnSuccess(listener);
				} catch (ServiceException er) {
					sendOnFailure(listener,  new SessionException("Unable to add members to " + talkgroup.getName(), er, 8));
				}
			}
		});
	}

	/**
	 * Both public overloads reject a null endpoint, reduce it to its id and share the private
	 * method, which then checks role, talkgroup and ownership.
	 */
	public void removeMember(Talkgroup talkgroup, TalkgroupEndpoint endpoint, TalkgroupCompletionListener listener) throws SessionException {
		validateEndpoint(endpoint);
		removeMember(talkgroup, endpoint.getEndpointId(), listener);
	}

	public void removeMember(Talkgroup talkgroup, Endpoint endpoint, TalkgroupCompletionListener listener) throws SessionException {
		validateEndpoint(endpoint);
		removeMember(talkgroup, endpoint.getEndpointId(), listener);
	}

	private void removeMember(final Talkgroup talkgroup, final String endpointId, final TalkgroupCompletionListener listener) throws SessionException {
		validateTeamSession();
		validateTalkgroup(talkgroup);
		validateTalkgroupOwnership(talkgroup.getName());

		mExecutor.submit(new Runnable() {
			@Override
			public void run() {
				try {
					// Removal on the service precedes the local delete, so a failure leaves the
					// stored membership unchanged. The failure message reads "... online" even
					// though this is a removal.
					mSession.getApiConnection().getTimConnection().removeTalkgroupMember(endpointId, talkgroup.getName());
					mSession.getDatabase().getTalkgroupDatabaseWorker().deleteTalkgroupEndpoint(talkgroup.getName(), endpointId);
					sendOnSuccess(listener);
				} catch (ServiceException er) {
					sendOnFailure(listener,
							new SessionException("Unable to remove " + endpointId + " from " + talkgroup.getName() + " online", er, 8));
				}
			}
		});
	}

	public List<Endpoint> findBlockedEndpoints(BlockedEndpointOrderBy orderBy) throws DaoException {
		return mSession.getDatabase().getTalkgroupDatabaseWorker().getBlockedEndpoints(orderBy);
	}
	
	/**
	 * Only the role is checked here, not ownership. The unblock is keyed by the pair of this
	 * endpoint's id and the target's id, and the local blocked entry is deleted only after the
	 * service succeeds.
	 */
	public void unBlockEndpoint(final Endpoint endpoint, final TalkgroupCompletionListener listener) throws SessionException {
		validateTeamSession();
		validateEndpoint(endpoint);

		mExecutor.submit(new Runnable() {
			@Override
			public void run() {
				try {
					mSession.getApiConnection().getTimConnection().
							unblockMember(mSession.getSessionData().getEndpointId(), endpoint.getEndpointId());
					mSession.getDatabase().getTalkgroupDatabaseWorker().
							deleteBlockedEndpoint(endpoint.getEndpointId());
					sendOnSuccess(listener);
				} catch (ServiceException er) {
					sendOnFailure(listener,  new SessionException("Problem unblocking " + endpoint.getEndpointId(), er, 8));
				}
			}
		});
	}

	/**
	 * Either the team or the dispatch role is enough. A null session yields code 1 and a missing
	 * role yields code 11.
	 */
	protected void validateTeamSession() throws SessionException {
		if(mSession == null) {
			throw new SessionException("Session is currently null", 1);
		} else if (!(mSession.getInfo().getRoles().isTeam() || mSession.getInfo().getRoles().isDispatch())) {
			throw new SessionException("You must be @Team to use this manager", 11);
		}
	}

	/**
	 * Ownership is decided from the local store alone, so a talkgroup that init or a refresh has
	 * not yet stored fails with code 7 even if it exists remotely. It passes only when the stored
	 * creator equals this session's endpoint id; a null creator fails with code 9.
	 */
	protected void validateTalkgroupOwnership(String talkgroupName) throws SessionException {
		Talkgroup talkgroup = null;
		try {
			talkgroup = mSession.getDatabase().getTalkgroupDatabaseWorker().getTalkgroup(talkgroupName);
		} catch (DaoException er) {
			// A store failure is wrapped with code 6, which keeps it apart from a missing
			// talkgroup (7) and a wrong owner (9).
			throw new SessionException("Problem validating talkgroup!", er, 6);
		}
		
		if(talkgroup == null) {
			throw new SessionException("Talkgroup does not exists!", 7);
		} else if (!mSession.getSessionData().getEndpointId().equals(talkgroup.getCreator())) {
			throw new SessionException("You do not control this talkgroup!", 9);
		}
	}
	
	protected void validateEndpoint(Endpoint endpoint) throws SessionException {
		if(endpoint == null) {
			throw new SessionException("Endpoint is null", 3);
		}
	}

	protected void validateEndpoint(TalkgroupEndpoint endpoint) throws SessionException {
		if(endpoint == null) {
			throw new SessionException("TalkgroupEndpoint is null", 3);
		}
	}

	/**
	 * Code 9 is also used when ownership fails, so the code alone does not tell a null talkgroup
	 * from one this endpoint does not control.
	 */
	protected void validateTalkgroup(Talkgroup talkgroup) throws SessionException {
		if(talkgroup == null) {
			throw new SessionException("Talkgroup is null", 9);
		}
	}

	/**
	 * The Incident overload gives the same message and code as the Talkgroup overload, so callers
	 * cannot tell which kind of argument was null.
	 */
	protected void validateTalkgroup(Incident incident) throws SessionException {
		if(incident == null) {
			throw new SessionException("Talkgroup is null", 9);
		}
	}

}
