/*
 * Acts as the per-incident front end for a session, bound to the one incident net id given at
 * construction. Each operation reads incident data through the session's database workers, sends a
 * protocol message through the session, or delegates to the endpoint or media helper built for the
 * same session and net id. Guard methods check arguments, incident type, endpoint kind or runtime
 * locality before the action runs, and failures become IncidentException. Listeners created for
 * video sharing and receiving, or added by callers, are kept in a local list and registered with
 * the session; removeListener takes one out of both.
 */
package net.dalnovan.commons.session;

import java.io.File;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import net.dalnovan.commons.IncidentInstance;
import net.dalnovan.commons.dao.DaoException;
import net.dalnovan.commons.dao.EndpointFilter;
import net.dalnovan.commons.dao.EndpointOrderBy;
import net.dalnovan.commons.data.AudioType;
import net.dalnovan.commons.data.ChannelSelection;
import net.dalnovan.commons.data.Endpoint;
import net.dalnovan.commons.data.Incident;
import net.dalnovan.commons.data.IncidentConduitType;
import net.dalnovan.commons.data.IncidentFile;
import net.dalnovan.commons.data.IncidentMember;
import net.dalnovan.commons.data.TextMessage;
import net.dalnovan.commons.ftp.FileProgress;
import net.dalnovan.commons.listeners.VideoReceiveListener;
import net.dalnovan.commons.listeners.VideoShareListener;
import net.dalnovan.commons.service.ServiceException;
import net.dalnovan.commons.session.listeners.IncidentInstanceMessageListener;
import net.dalnovan.commons.session.listeners.IncidentListenerController;
import net.dalnovan.commons.session.listeners.VideoReceiveMessageListener;
import net.dalnovan.commons.session.listeners.VideoShareMessageListener;
import net.dalnovan.commons.xml.XmlMessageEventListener;
import net.dalnovan.commons.xml.message.ConduitDatagram;
import net.dalnovan.commons.xml.message.ConduitFlowStatus;
import net.dalnovan.commons.xml.message.CreateIncidentNetConduit;
import net.dalnovan.commons.xml.message.DeleteIncidentNetConduit;
import net.dalnovan.commons.xml.message.UpdateIncidentNetConduit;
import net.dalnovan.commons.xml.message.client.FileCancelDownloadRequest;
import net.dalnovan.commons.xml.message.client.FileUnshareRequest;

import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;

/**
 *
 * IncidentInstance implementation bound to a single incident net
 *
 */
class IncidentInstanceImpl implements IncidentInstance, IncidentListenerController {
    /**
     * Conduit name put on the datagram in cancelDownloadFile, so the cancel request travels on the
     * file conduit.
     */
    private static final String FILE = "file";

    /**
     * Incident net this instance is bound to, fixed at construction; it is given to both helpers
     * and used in the lookups and messages built here.
     */
    private String mIncidentNetId;
    private EPSWSession mSession;
    /**
     * Helpers that do the endpoint and media work for this same net; many methods here only
     * validate and then delegate to one of them.
     */
    private IncidentInstanceEndpointManagement mEndpointManagement;
    private IncidentInstanceMediaManagement mMediaManagement;

    /**
     * Listeners handed to the session by this instance, plus the message listener given at
     * construction; addListener and removeListener keep this list and the session's registrations
     * in step.
     */
    private List<XmlMessageEventListener> mListeners = new ArrayList<XmlMessageEventListener>();

    /**
     * Builds both helpers with the same session and net id, so delegated calls act on this
     * incident. The message listener is only recorded in mListeners here; this constructor does
     * not register it with the session.
     */
    public IncidentInstanceImpl(
            EPSWSession session,
            String incidentId,
            IncidentInstanceMessageListener messageListener) {
        super();
        this.mIncidentNetId = incidentId;
        this.mSession = session;
        mListeners.add(messageListener);
        mEndpointManagement = new IncidentInstanceEndpointManagement(
                mSession, mIncidentNetId);
        mMediaManagement = new IncidentInstanceMediaManagement(
                mSession, mIncidentNetId);
    }

    /**
     * Reads the incident fresh from the database on each call; a lookup failure becomes an
     * IncidentException with code 6.
     */
    @Override
    public Incident getIncident() throws IncidentException {
        try {
            return mSession
                    .getDatabase()
                    .getIncidentDatabaseWorker()
                    .findIncident(mIncidentNetId);
        } catch (ServiceException er) {
            throw new IncidentException(
                    "Unable to get an incident associated with this IncidentInstance",
                    er,
                    6);
        }
    }

    @Override
    public List<IncidentMember> getMembers() throws IncidentException {
        // Passes a null filter and null ordering, leaving the helper to decide what an unfiltered,
        // unordered query returns.
        return mEndpointManagement.getMembers(null, null);
    }

    @Override
    public List<IncidentMember> getMembers(
            EndpointFilter endpointFilter,
            EndpointOrderBy orderBy) throws IncidentException {
        return mEndpointManagement.getMembers(endpointFilter, orderBy);
    }

    @Override
    public void removeEndpointFromIncident(String endpointId)
            throws IncidentException {
        mEndpointManagement.removeEndpointFromIncident(endpointId);
    }

    @Override
    public void removeEndpointFromIncident(Endpoint endpoint)
            throws IncidentException {
        // Checks the endpoint and its id for null before the id is read, so a bad argument fails
        // with code 3 rather than a NullPointerException.
        validateEndpoint(endpoint);
        mEndpointManagement.removeEndpointFromIncident(endpoint.getEndpointId());
    }

    @Override
    public void moveMember(String endpointId, String destinationIncidentId)
            throws IncidentException {
        // Only a controllable endpoint of type CHAN may be moved; an unknown endpoint or a failed
        // lookup is rejected before any move is attempted.
        this.validateEndpointIsControllableResource(endpointId);
        mEndpointManagement.moveMember(endpointId, destinationIncidentId);
    }

    @Override
    public void leaveIncident() throws IncidentException {
        mEndpointManagement.leaveIncident();
    }

    @Override
    public void inviteEndpointToIncident(String endpointId)
            throws IncidentException {
        // Invites are only allowed on incidents of type INCIDENT, and the incident is re-read from
        // the database on each invite.
        this.validateIncidentType();
        mEndpointManagement.inviteEndpointToIncident(endpointId);
    }

    @Override
    public void inviteEndpointToIncident(Endpoint endpoint)
            throws IncidentException {
        this.validateEndpoint(endpoint);
        // Endpoint validation runs first, so a null endpoint is reported as such before the
        // database is consulted for the incident type.
        this.validateIncidentType();
        mEndpointManagement.inviteEndpointToIncident(endpoint.getEndpointId());
    }

    @Override
    public void inviteTnicToIncident(String endpointId, String tnic)
            throws IncidentException {
        this.validateIncidentType();
        mEndpointManagement.inviteTnicToIncident(endpointId, tnic);
    }

    @Override
    public void inviteTnicToIncident(Endpoint endpoint, String tnic)
            throws IncidentException {
        this.validateEndpoint(endpoint);
        this.validateIncidentType();
        mEndpointManagement.inviteTnicToIncident(endpoint.getEndpointId(), tnic);
    }

    @Override
    public void sendDtmfDigit(Endpoint endpoint, String digit)
            throws IncidentException {
        mEndpointManagement.sendDtmfDigit(endpoint.getEndpointId(), digit);
    }

    @Override
    public void sendDtmfDigit(String endpointId, String digit)
            throws IncidentException {
        mEndpointManagement.sendDtmfDigit(endpointId, digit);
    }

    @Override
    public void sendRadioMonitorRequest(String endpointId, boolean enabled)
            throws IncidentException {
        mEndpointManagement.sendRadioMonitorRequest(endpointId, enabled);
    }

    @Override
    public TextMessage sendTextMessage(String message)
            throws IncidentException {
        return mMediaManagement.sendTextMessage(message);
    }

    @Override
    public void audioTxTransmission(boolean transmit)
            throws IncidentException {
        // Sets transmit on the radio conduit; audioIcomTransmission does the same for the icom
        // conduit, both going through audioTransmission.
        this.audioTransmission(transmit, "radio");
    }

    @Override
    public void audioIcomTransmission(boolean transmit)
            throws IncidentException {
        this.audioTransmission(transmit, "icom");
    }

    /**
     * The type string becomes the conduit name of the flow-status message the media helper sends.
     */
    protected void audioTransmission(boolean transmit, String type)
            throws IncidentException {
        mMediaManagement.audioTransmission(transmit, type);
    }

    @Override
    public void audioSelect(AudioType type, boolean selected)
            throws IncidentException {
        // Selecting audio for external PTT is refused when the session has a connection server
        // URL, that is, when it is not a local runtime.
        this.validateLocalRuntime();
        mMediaManagement.audioSelect(type, selected);
    }

    @Override
    public void muteTxAudio(boolean mute) throws IncidentException {
        // Muting maps to the receive flag of the radio conduit; the media helper sends the
        // inverted value.
        this.muteAudio(mute, "radio");
    }

    @Override
    public void muteIcomAudio(boolean mute) throws IncidentException {
        this.muteAudio(mute, "icom");
    }

    private void muteAudio(boolean mute, String type)
            throws IncidentException {
        mMediaManagement.muteAudio(mute, type);
    }

    /**
     * Announces this session's video by creating a conduit of type video, named after the
     * session's ivnic, with the SDP as its description, then optionally listens for replies about
     * the share.
     */
    @Override
    public void startVideoTransmission(
            String sdp,
            VideoShareListener callback)
            throws IncidentException {
        // A null SDP is rejected with code 19 before any XML work or message is sent.
        if (sdp == null) {
            throw new IncidentException(
                    "SDP cannot be null when calling startVideoTransmission",
                    19);
        }
        try {

            // The DOM document exists only to make the CDATA node; a ParserConfigurationException
            // here comes from creating the builder.
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document doc = builder.newDocument();

            // getData on the CDATA node returns the same characters, so the description sent
            // equals the SDP string.
            CDATASection cdata = doc.createCDATASection(sdp);
            mSession.sendMessage(new CreateIncidentNetConduit()
                    .setDescription(cdata.getData())
                    .setIncidentNetId(mIncidentNetId)
                    .setName(mSession.getInfo().getIvnic())
                    .setType("video"));

            // The listener is registered only after the create message has been sent, and only
            // when a callback is given; with a null callback nothing is registered for the
            // outcome.
            if (callback != null) {
                VideoShareMessageListener listener
                        = new VideoShareMessageListener(
                        mSession,
                        mIncidentNetId,
                        callback,
                        this);
                // Recorded locally as well as with the session, so removeListener can take it out
                // of both.
                mListeners.add(listener);
                mSession.registerListener(listener);
            }
        } catch (ParserConfigurationException er) {
            throw new IncidentException(
                    "Parser error. Probably bad sdp: " + sdp,
                    er,
                    4);
        } catch (ServiceException er) {
            throw new IncidentException(
                    "Unable to send message",
                    er,
                    4);
        }
    }

    /**
     * Deletes the video conduit by the same ivnic name that startVideoTransmission used to create
     * it.
     */
    @Override
    public void stopVideoTransmission() throws IncidentException {
        try {
            mSession.sendMessage(new DeleteIncidentNetConduit()
                    .setIncidentNetId(mIncidentNetId)
                    .setName(mSession.getInfo().getIvnic()));
        } catch (ServiceException er) {
            throw new IncidentException(
                    "Unable to send a stopVideoTransmission to the server",
                    er,
                    4);
        }
    }

    /**
     * Passes this incident's net id along with the endpoint id, so the channel selection is made
     * in the context of this incident.
     */
    @Override
    public void selectExternalChannel(
            Endpoint endpoint,
            ChannelSelection channelSelection) throws IncidentException {
        mEndpointManagement.selectExternalChannel(
                endpoint.getEndpointId(),
                mIncidentNetId,
                channelSelection);
    }

    /**
     * Reads stored messages from the database for this net; nothing is sent to the server.
     */
    @Override
    public List<TextMessage> getTextMessages() throws IncidentException {
        try {
            List<TextMessage> textMessages = mSession
                    .getDatabase()
                    .getIncidentDatabaseWorker()
                    .findTextMessages(mIncidentNetId);
            return textMessages;
        } catch (DaoException er) {
            throw new IncidentException(
                    "Could not get text messages for: " + mIncidentNetId,
                    er,
                    6);
        }
    }

    @Override
    public List<IncidentFile> getIncidentFiles() throws IncidentException {
        try {
            List<IncidentFile> files = mSession
                    .getDatabase()
                    .getIncidentDatabaseWorker()
                    .findIncidentFiles(mIncidentNetId);
            return files;
        } catch (DaoException er) {
            throw new IncidentException(
                    "couldn't get files for: " + mIncidentNetId,
                    er,
                    6);
        }
    }

    /**
     * Creates the IncidentFile record for an upload, gives it an identifier not yet in the
     * database, and hands the transfer to the FTP manager with this instance as listener
     * controller. The returned object is the same one passed to the FTP manager.
     */
    @Override
    public IncidentFile shareFile(
            File file,
            FileProgress fileProgress) throws IncidentException {

        IncidentFile incidentFile = new IncidentFile();
        String identitifer;
        try {
            //Create a unique identifier
            identitifer = new BigInteger(32, new Random(new Date().getTime())).toString();
            // Regenerates while a file with that identifier already exists, so the id is unused
            // among stored files when the upload starts.
            while (mSession.getDatabase().getIncidentDatabaseWorker()
                    .findIncidentFile(identitifer) != null) {
                identitifer = new BigInteger(32, new Random(new Date().getTime())).toString();
            }

            // The record starts in UPLOADING state, with its title taken from the file name and
            // its source set to this session's endpoint, both as an object and as an id.
            incidentFile.setStatus(IncidentFile.State.UPLOADING);
            incidentFile.setIdentifier(identitifer);
            incidentFile.setIncidentId(mIncidentNetId);
            incidentFile.setTitle(file.getName());
            incidentFile.setSourceEndpoint(
                    mSession.getDatabase()
                            .getEndpointDatabaseWorker()
                            .findEndpoint(
                                    mSession.getSessionData().getEndpointId()));
            incidentFile.setSourceEndpointId(mSession.getSessionData().getEndpointId());

            // Passes this instance as the IncidentListenerController for the transfer, with
            // progress reported to fileProgress.
            mSession.getFtpManager().sendFile(
                    file,
                    fileProgress,
                    incidentFile,
                    this);
        } catch (ServiceException er) {
            throw new IncidentException(
                    "Could not send ShareFile request to the server",
                    er,
                    4);
        }

        // Reached only when the try block completed, so identitifer is always assigned here.
        incidentFile.setIdentifier(identitifer);
        return incidentFile;
    }

    /**
     * Stops any local FTP transfer of the file first, then sends the unshare request for it to the
     * server.
     */
    @Override
    public void unshareFile(IncidentFile file) throws IncidentException {
        try {
            mSession.getFtpManager().interrupt(file);
            mSession.sendMessage(new FileUnshareRequest.Builder(mSession, file).build());
        } catch (ServiceException er) {
            throw new IncidentException(
                    "Could not send unshareFile request to the server",
                    er,
                    4);
        }
    }

    /**
     * Starts the FTP retrieval into destinationFile, reporting progress to fileProgress and
     * passing this instance as listener controller.
     */
    @Override
    public void downloadFile(
            IncidentFile file,
            File destinationFile,
            FileProgress fileProgress) throws IncidentException {
        try {
            mSession.getFtpManager().retrieveFile(
                    file,
                    destinationFile,
                    fileProgress,
                    this);
        } catch (ServiceException er) {
            throw new IncidentException(
                    "Unable to send download file request",
                    er,
                    4);
        }
    }

    /**
     * Interrupts the local transfer, then sends a cancel request wrapped in a datagram on this
     * incident's file conduit.
     */
    @Override
    public void cancelDownloadFile(IncidentFile file) throws IncidentException {
        try {
            mSession.getFtpManager().interrupt(file);

            // The request names the file by its identifier and by the endpoint that shared it,
            // while the datagram's source endpoint is this session's endpoint.
            FileCancelDownloadRequest request = new FileCancelDownloadRequest();
            request.setIdentifier(file.getIdentifier());
            request.setSourceEndpointId(file.getSourceEndpointId());

            ConduitDatagram datagram = new ConduitDatagram()
                    .setIncidentNetId(mIncidentNetId)
                    .setObject(request)
                    .setSourceEndpointId(
                            mSession.getSessionData().getEndpointId())
                    .setConduit(FILE);

            mSession.sendMessage(datagram);
        } catch (ServiceException er) {
            throw new IncidentException(
                    "Unable to send cancel download request to the server",
                    er,
                    4);
        }
    }

    @Override
    public List<UpdateIncidentNetConduit> getConduits()
            throws IncidentException {
        return mEndpointManagement.getConduits();
    }

    @Override
    public UpdateIncidentNetConduit getConduit(IncidentMember member)
            throws IncidentException {
        return mEndpointManagement.getConduit(member);
    }

    @Override
    public List<UpdateIncidentNetConduit> getConduitsWithType(
            IncidentConduitType type) throws IncidentException {
        return mEndpointManagement.getConduitsWithType(type);
    }

    /**
     * Requires a non-null conduit with a name, then requests that conduit by its name.
     */
    @Override
    public void videoRequestStream(
            UpdateIncidentNetConduit conduit,
            VideoReceiveListener callback)
            throws IncidentException {
        this.validateVideoConduit(conduit);
        this.videoRequestStream(conduit.getName(), callback);
    }

    @Override
    public void videoRequestStream(
            IncidentMember member,
            VideoReceiveListener callback)
            throws IncidentException {
        this.validateMember(member);
        // For a member, the member's endpoint id is used as the conduit name.
        this.videoRequestStream(member.getEndpointId(), callback);
    }

    /**
     * When a callback is given, registers a VideoReceiveMessageListener before sending, then asks
     * to receive the conduit by sending flow status with RxEnable true for this session's
     * endpoint.
     */
    private void videoRequestStream(
            String conduitName,
            VideoReceiveListener callback)
            throws IncidentException {
        if (callback != null) {
            VideoReceiveMessageListener listener
                    = new VideoReceiveMessageListener(
                    mSession, callback, mIncidentNetId, conduitName, this);
            mListeners.add(listener);
            mSession.registerListener(listener);
        }
        try {
            mSession.sendMessage(new ConduitFlowStatus()
                    .setIncidentNetId(mIncidentNetId)
                    .setEndpointId(mSession.getSessionData().getEndpointId())
                    .setConduit(conduitName)
                    .setRxEnable(true));
        } catch (ServiceException er) {
            throw new IncidentException(
                    "Unable to send videoRequestStream to EPSW",
                    er,
                    4);
        }

    }

    /**
     * Same checks and conduit naming as videoRequestStream, but sends RxEnable false and registers
     * no listener.
     */
    @Override
    public void videoStopStream(UpdateIncidentNetConduit conduit)
            throws IncidentException {
        this.validateVideoConduit(conduit);
        this.videoStopStream(conduit.getName());
    }

    @Override
    public void videoStopStream(IncidentMember member)
            throws IncidentException {
        this.validateMember(member);
        this.videoStopStream(member.getEndpointId());
    }

    private void videoStopStream(String conduitName)
            throws IncidentException {
        try {
            mSession.sendMessage(new ConduitFlowStatus()
                    .setIncidentNetId(mIncidentNetId)
                    .setEndpointId(mSession.getSessionData().getEndpointId())
                    .setConduit(conduitName)
                    .setRxEnable(false));
        } catch (ServiceException er) {
            throw new IncidentException(
                    "Unable to send videoStopStream to EPSW",
                    er,
                    4);
        }
    }

    /**
     * Throws code 16 when the incident is no longer in the database and code 15 when its type is
     * anything other than INCIDENT; database errors become code 6.
     */
    protected void validateIncidentType()
            throws IncidentException {

        try {
            Incident incident = mSession
                    .getDatabase()
                    .getIncidentDatabaseWorker()
                    .findIncident(mIncidentNetId);
            if (incident == null) {
                throw new IncidentException(
                        "Incident is no longer in database - invalid incident",
                        16);
            } else if (incident.getType() != Incident.Type.INCIDENT) {
                throw new IncidentException(
                        "Incident type is " + incident.getType()
                                + ", try using talkgroup manager instead",
                        15);
            }
        } catch (DaoException er) {
            throw new IncidentException(
                    "Error communicating with database.",
                    er,
                    6);
        }
    }

    /**
     * A video conduit needs a name, because the name is the conduit id sent in the flow-status
     * messages; both null cases give code 14.
     */
    protected void validateVideoConduit(UpdateIncidentNetConduit conduit)
            throws IncidentException {

        if (conduit == null) {
            throw new IncidentException(
                    "UpdateIncidentNetConduit is not valid, reason: null",
                    14);
        } else if (conduit.getName() == null) {
            throw new IncidentException(
                    "UpdateIncidentNetConduit is not valid: " + conduit.toString(),
                    14);
        }
    }

    /**
     * Both null cases give code 17; the endpoint id is required because it is used as the conduit
     * name.
     */
    protected void validateMember(IncidentMember incidentMember)
            throws IncidentException {

        if (incidentMember == null) {
            throw new IncidentException(
                    "IncidentMember is not valid, reason: null",
                    17);
        } else if (incidentMember.getEndpointId() == null) {
            throw new IncidentException(
                    "IncidentMember is not valid: " + incidentMember.toString(),
                    17);
        }
    }

    /**
     * Both null cases give code 3, the same code validateEndpointIsControllableResource uses.
     */
    protected void validateEndpoint(Endpoint endpoint)
            throws IncidentException {
        if (endpoint == null) {
            throw new IncidentException(
                    "Invalid Endpoint, reason: null",
                    3);
        } else if (endpoint.getEndpointId() == null) {
            throw new IncidentException(
                    "Invalid Endpoint, reason: null endpointId",
                    3);
        }
    }

    /**
     * A local EPSW instance is one whose session info has no connection server URL; any non-null
     * URL fails with code 1.
     */
    protected void validateLocalRuntime() throws IncidentException {
        if (mSession.getInfo().getConnectionServerUrl() != null) {
            throw new IncidentException(
                    "Not a local EPSW instance",
                    1);
        }
    }

    protected void validateEndpointIsControllableResource(String endpointId)
            throws IncidentException {
        Endpoint endpoint = null;
        try {
            endpoint = mSession
                    .getDatabase()
                    .getEndpointDatabaseWorker()
                    .findEndpoint(endpointId);
        } catch (DaoException e) {
            // a failed lookup is treated like a missing endpoint below
        }
        // Passes only when the endpoint was found, its type is CHAN and it reports itself
        // controllable; each failure gives the same message and code 3.
        if ((endpoint == null)
                || (!Endpoint.Type.CHAN.equals(endpoint.getType()))
                || (!endpoint.isControllable())) {
            throw new IncidentException(
                    endpointId + " is not a valid resource",
                    3);
        }
    }

    /**
     * Removes the listener from both the local list and the session; a listener not in the list
     * leaves the list unchanged.
     */
    @Override
    public void removeListener(XmlMessageEventListener listener) {
        mListeners.remove(listener);
        mSession.removeListener(listener);
    }

    /**
     * The counterpart of removeListener: the listener is kept locally and registered with the
     * session.
     */
    @Override
    public void addListener(XmlMessageEventListener listener) {
        mListeners.add(listener);
        mSession.registerListener(listener);
    }

    /**
     * Applies the same incident-type check as the other invite overloads, then passes the channel
     * number to the helper.
     */
    @Override
    public void inviteEndpointToIncident(String endpointId, int channel)
            throws IncidentException {
        this.validateIncidentType();
        mEndpointManagement.inviteEndpointToIncident(
                endpointId, channel);
    }
}
