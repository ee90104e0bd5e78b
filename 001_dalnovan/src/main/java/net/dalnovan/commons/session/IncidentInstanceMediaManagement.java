/*
 * Sends the media messages for one incident net on behalf of a session: text datagrams,
 * flow-status changes for transmit and receive on named audio conduits, and associate or
 * disassociate control messages for external PTT. Each method builds one message from the net id
 * and, where needed, this session's endpoint id, sends it through the session, and turns send
 * failures into IncidentException. sendTextMessage also stores the message in the local database
 * before sending.
 */
package net.dalnovan.commons.session;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;

import net.dalnovan.commons.data.AudioType;
import net.dalnovan.commons.data.TextMessage;
import net.dalnovan.commons.service.ServiceException;
import net.dalnovan.commons.xml.marshall.EpswMarshable;
import net.dalnovan.commons.xml.message.ConduitAssociateControl;
import net.dalnovan.commons.xml.message.ConduitDatagram;
import net.dalnovan.commons.xml.message.ConduitDisassociateControl;
import net.dalnovan.commons.xml.message.ConduitFlowStatus;

/**
 *
 * IncidentInstanceImpl media management helper
 * 
 */
class IncidentInstanceMediaManagement {

    private EPSWSession mSession;
    private String mIncidentNetId;

    public IncidentInstanceMediaManagement(
            EPSWSession session,
            String incidentNetId) {
        this.mSession = session;
        this.mIncidentNetId = incidentNetId;
    }

    /**
     * Returns the locally built TextMessage stamped with the current time, not anything sent back
     * by the server.
     */
    public TextMessage sendTextMessage(String message)
            throws IncidentException {

        try {

            ConduitDatagram datagram = new ConduitDatagram()
                    .setDatagram(message)
                    .setConduit("textmsg")
                    .setSourceEndpointId(
                    mSession.getSessionData().getEndpointId())
                    .setIncidentNetId(mIncidentNetId);

            // The record keeps the plain text together with the sender's agency and name from
            // session data.
            TextMessage textMessage = new TextMessage()
                    .setIncidentNetId(datagram.getIncidentNetId())
                    .setSourceEndpointId(mSession.getSessionData().getEndpointId())
                    .setIncidentNetId(mIncidentNetId)
                    .setMessage(message)
                    .setSourceAgency(mSession.getSessionData().getAgency())
                    .setSourceEndpointName(mSession.getSessionData().getName())
                    .setTimestamp(new Date());

            // Stored before the send, so a send failure still leaves the message in the local
            // database while the caller gets an exception.
            mSession.getDatabase()
                    .getIncidentDatabaseWorker()
                    .updateTextMessage(textMessage);

            // UTF-8 URL encoding replaces the plain payload set above; for example "hi there &
            // bye" is sent as "hi+there+%26+bye".
            String encodedMessage = URLEncoder.encode(message, "UTF-8");
            datagram.setDatagram(encodedMessage);
            mSession.sendMessage(datagram);
            return textMessage;
        } catch (ServiceException er) {
            throw new IncidentException(
                    "Unable to send text message to: " + mIncidentNetId,
                    er,
                    4);
        } catch (UnsupportedEncodingException er) {
            throw new IncidentException(
                    "UTF-8 encoding is not supported!",
                    er,
                    4);
        }
    }

    /**
     * transmit maps straight to TxEnable on the named conduit; for example true with radio sends
     * TxEnable true for the radio conduit.
     */
    public void audioTransmission(boolean transmit, String type)
            throws IncidentException {
        try {
            ConduitFlowStatus conduitFlowStatus = new ConduitFlowStatus();
            conduitFlowStatus.setEndpointId(mSession.getSessionData().getEndpointId());
            conduitFlowStatus.setIncidentNetId(mIncidentNetId);
            conduitFlowStatus.setTxEnable(transmit);
            conduitFlowStatus.setConduit(type);
            mSession.sendMessage(conduitFlowStatus);
        } catch (ServiceException er) {
            throw new IncidentException(
                    "Coudn't send " + type + " audio to " + mIncidentNetId,
                    er,
                    4);
        }
    }

    /**
     * ICOM maps to conduit icom and TX to radio; any other value, null included, fails with code
     * 14 before a message is built.
     */
    public void audioSelect(AudioType type, boolean selected)
            throws IncidentException {

        String conduitType;
        if (AudioType.ICOM.equals(type)) {
            conduitType = "icom";
        } else if (AudioType.TX.equals(type)) {
            conduitType = "radio";
        } else {
            throw new IncidentException(
                    "Unkown audio type: " + type + " for audioSelect",
                    14);

        }
        EpswMarshable message;
        // true sends an associate message binding the ExternalPTT control to the conduit, and
        // false sends the matching disassociate message.
        if (selected) {
            message = new ConduitAssociateControl()
                    .setConduit(conduitType)
                    .setIncidentNetId(mIncidentNetId)
                    .setControl("ExternalPTT");
        } else {
            message = new ConduitDisassociateControl()
                    .setConduit(conduitType)
                    .setIncidentNetId(mIncidentNetId)
                    .setControl("ExternalPTT");
        }

        try {
            mSession.sendMessage(message);
        } catch (ServiceException er) {
            throw new IncidentException(
                    "Unable to send audioSelect message to EPSW",
                    er,
                    4);
        }
    }

    /**
     * The flag is inverted: mute true sends RxEnable false, and mute false sends RxEnable true.
     */
    public void muteAudio(boolean mute, String type)
            throws IncidentException {
        try {
            ConduitFlowStatus flowStatus = new ConduitFlowStatus();
            flowStatus.setEndpointId(mSession.getSessionData().getEndpointId());
            flowStatus.setIncidentNetId(mIncidentNetId);
            flowStatus.setConduit(type);
            flowStatus.setRxEnable(!mute);
            mSession.sendMessage(flowStatus);
        } catch (ServiceException er) {
            throw new IncidentException(
                    "Unable to mute (" + mute + ") " + type + " for " + mIncidentNetId,
                    er,
                    4);
        }
    }
}
