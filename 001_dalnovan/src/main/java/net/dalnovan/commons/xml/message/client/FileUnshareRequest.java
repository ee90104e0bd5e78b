/*
 * File message for withdrawing a share, reporting the FileUnshareRequest type. Its nested Builder
 * turns a session and an IncidentFile into a ConduitDatagram that is ready to send, carrying a
 * request that holds only the file's identifier. The session supplies the source endpoint and the
 * file supplies the incident net id.
 */
package net.dalnovan.commons.xml.message.client;

import net.dalnovan.commons.EPSession;
import net.dalnovan.commons.data.IncidentFile;
import net.dalnovan.commons.xml.MessageType;
import net.dalnovan.commons.xml.message.BaseFile;
import net.dalnovan.commons.xml.message.ConduitDatagram;

public class FileUnshareRequest extends BaseFile {
    @Override
    public MessageType getMessageType() {
        return MessageType.FileUnshareRequest;
    }

    @Override
    public String toString() {
        return "FileUnshareRequest{" + super.toString() + "}";
    }

    /**
     * Holds its inputs until build; build dereferences both, so a null session or file surfaces
     * there as a NullPointerException, not in the constructor.
     */
    public static class Builder {
        private EPSession mSession;
        private IncidentFile mFile;
        /**
         * Conduit name that every datagram from this builder is tagged with.
         */
        private static final String FILE = "file";
        public Builder(EPSession session, IncidentFile file) {
            mSession = session;
            mFile = file;
        }
        /**
         * Builds a fresh request on each call, so repeated calls give separate datagrams; only the
         * identifier is copied onto the request, while routing data goes on the datagram.
         */
        public ConduitDatagram build() {
            FileUnshareRequest request = new FileUnshareRequest();
            request.setIdentifier(mFile.getIdentifier());
            return new ConduitDatagram().setObject(request).setConduit(FILE)
                    .setSourceEndpointId(mSession.getSessionData().getEndpointId())
                    .setIncidentNetId(mFile.getIncidentId());

        }
    }
}
