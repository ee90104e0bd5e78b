/*
 * Coordinates file uploads and downloads for an incident through a session. Each call persists and
 * reports the file's state, registers a message listener with the supplied controller, and sends a
 * "file" conduit datagram through the session. Uploads run as tasks on the manager's thread pool.
 * In connection-server mode the file is first pushed with the FtpClient and only its name is sent;
 * otherwise the absolute local path is sent. Downloads send their request on the caller's thread
 * and hand the destination, progress and thread pool to a FileDownloadListenerImpl wrapped in the
 * registered message listener.
 */
package net.dalnovan.commons.ftp;

import java.io.File;

import net.dalnovan.commons.data.IncidentFile;
import net.dalnovan.commons.listeners.FileDownloadListener;
import net.dalnovan.commons.service.ServiceException;
import net.dalnovan.commons.session.EPSWSession;
import net.dalnovan.commons.session.listeners.FileDownloadMessageListener;
import net.dalnovan.commons.session.listeners.FileShareMessageListener;
import net.dalnovan.commons.session.listeners.IncidentListenerController;
import net.dalnovan.commons.xml.message.ConduitDatagram;
import net.dalnovan.commons.xml.message.client.FileDownloadRequest;
import net.dalnovan.commons.xml.message.client.FileShareRequest;

public class FtpClientManager {
    private EPSWSession mSession;
    private FtpClient mFtpClient;
    /**
     * Created in the constructor and shared by upload tasks, interrupt tasks and download
     * listeners; shutdown stops it.
     */
    private FtpThreadPool mFtpThreadPool;

    public FtpClientManager(EPSWSession session, FtpClient ftpClient) {
        mSession = session;
        mFtpClient = ftpClient;
        mFtpThreadPool = new FtpThreadPool();
    }

    public void shutdown() {
        if (mFtpThreadPool != null) {
            mFtpThreadPool.shutdown();
        }
    }

    public FtpClient getFtpClient() {
        return mFtpClient;
    }

    public void sendFile(
        final File file,
        final FileProgress fileShareProgress,
        final IncidentFile incidentFile,
        final IncidentListenerController listenerController) {

        // The share listener is registered before the upload task is queued, so it exists before
        // the share request datagram can be sent.
        FileShareListenerImpl listener = new FileShareListenerImpl(this, fileShareProgress);
        listenerController.addListener(
            new FileShareMessageListener(
                mSession,
                listener,
                incidentFile,
                listenerController));

        mFtpThreadPool.addProcessAndExecute(new Runnable() {
            public void run() {
                // Runs on the pool thread. The UPLOADING state is stored and reported before any
                // transfer starts.
                updateFileState(incidentFile.setStatus(IncidentFile.State.UPLOADING), fileShareProgress);
                ConduitDatagram datagram = new ConduitDatagram()
                    .setConduit("file")
                    .setSourceEndpointId(mSession.getSessionData().getEndpointId())
                    .setIncidentNetId(incidentFile.getIncidentId());

                // In connection-server mode a false result from the FtpClient marks the file
                // UPLOAD_FAILED and returns, so no share request is sent for a file that did not
                // upload.
                if (mSession.getInfo().useConnectionServer()) {
                    boolean flag = mFtpClient.sendFile(file, incidentFile, fileShareProgress);
                    if (!flag) {
                        updateFileState(
                            incidentFile.setStatus(IncidentFile.State.UPLOAD_FAILED),
                            fileShareProgress);
                        return;
                    }

                    FileShareRequest request = new FileShareRequest();
                    request.setIdentifier(incidentFile.getIdentifier());
                    // Only the file name, not the local path, goes into the request in this mode.
                    request.setLocation(file.getName());
                    datagram.setObject(request);
                } else {
                    FileShareRequest request = new FileShareRequest();
                    request.setIdentifier(incidentFile.getIdentifier());
                    // Without a connection server the location is the absolute local path.
                    request.setLocation(file.getAbsolutePath());
                    datagram.setObject(request);
                }

                // A ServiceException here is swallowed and turned into UPLOAD_FAILED; on success
                // this method leaves the state at UPLOADING.
                try {
                    mSession.sendMessage(datagram);
                } catch (ServiceException er) {
                    updateFileState(
                        incidentFile.setStatus(IncidentFile.State.UPLOAD_FAILED),
                        (fileShareProgress));
                }
            }
        });
    }

    /**
     * Unlike sendFile, a ServiceException from sendMessage reaches the caller, but only after the
     * state is already DOWNLOAD_PENDING and the listener is already registered.
     */
    public void retrieveFile(
        final IncidentFile incidentFile,
        File destinationFile,
        final FileProgress fileProgress,
        final IncidentListenerController listenerController)
        throws ServiceException {
        updateFileState(incidentFile.setStatus(IncidentFile.State.DOWNLOAD_PENDING), fileProgress);

        FileDownloadRequest request = new FileDownloadRequest();
        request.setIdentifier(incidentFile.getIdentifier());
        request.setSourceEndpointId(incidentFile.getSourceEndpointId());

        if (mSession.getInfo().useConnectionServer()) {
            // In connection-server mode the destination is the file identifier rather than a local
            // path.
            request.setDestination(incidentFile.getIdentifier());
        } else {
            request.setDestination(destinationFile.getAbsolutePath());
        }

        ConduitDatagram datagram = new ConduitDatagram()
            .setConduit("file")
            .setIncidentNetId(incidentFile.getIncidentId())
            .setSourceEndpointId(mSession.getSessionData().getEndpointId())
            .setObject(request);

        FileDownloadListener listener =
            new FileDownloadListenerImpl(
                mSession,
                this,
                destinationFile,
                fileProgress,
                mFtpThreadPool);

        listenerController.addListener(
            new FileDownloadMessageListener(
                mSession,
                listener,
                incidentFile,
                listenerController));

        // Sent last, after the listener is in place to receive the reply.
        mSession.sendMessage(datagram);
    }

    public void interrupt(final IncidentFile incidentFile) {
        // The interrupt runs as a pool task rather than on the caller's thread; a null client
        // makes it a no-op.
        mFtpThreadPool.addProcessAndExecute(new Runnable() {
            public void run() {
                if (mFtpClient != null) {
                    mFtpClient.interrupt(incidentFile);
                }
            }
        });
    }

    /**
     * Stores the file first, then notifies progress; if the database update throws, onStateChange
     * is skipped. Any exception goes to the error controller and is not rethrown.
     */
    protected void updateFileState(IncidentFile file, FileProgress fileProgress) {
        try {
            mSession.getDatabase().getIncidentDatabaseWorker().updateIncidentFile(file);
            fileProgress.onStateChange(file);
        } catch (Exception er) {
            mSession.getErrorController().onError(
                    3,
                    "Error updating file state for " + file,
                    new ServiceException(er));
        }
    }
}
