/*
 * Coordinates uploads and downloads of incident files. It registers a message listener with the
 * IncidentListenerController, runs FTP work on its own FtpThreadPool, and sends a ConduitDatagram
 * on the "file" conduit that tells the other side where the file is. The session's
 * connection-server setting decides whether FTP is used; without it only absolute local paths are
 * exchanged. Every state change goes through updateFileState, which the listener classes also call
 * back into. shutdown stops the pool.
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
    private FtpThreadPool mFtpThreadPool;

    public FtpClientManager(EPSWSession session, FtpClient ftpClient) {
        mSession = session;
        mFtpClient = ftpClient;
        // The same pool is passed to FileDownloadListenerImpl, so uploads, downloads and
        // interrupts share its three threads.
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

    public void sendFile(final File file,
                         final FileProgress fileShareProgress,
                         final IncidentFile incidentFile,
                         IncidentListenerController listenerController) {

        FileShareListenerImpl listener = new FileShareListenerImpl(this, fileShareProgress);
        // The listener is registered before the work is queued; the message listener later drives
        // FileShareListenerImpl, which sets the final upload state.
        listenerController.addListener(new FileShareMessageListener(mSession,
                listener,
                incidentFile,
                listenerController));

        mFtpThreadPool.addProcessAndExecute(new Runnable() {
            @Override
            public void run() {
                updateFileState(incidentFile.setStatus(IncidentFile.State.UPLOADING),
                        fileShareProgress);

                ConduitDatagram datagram = new ConduitDatagram().setConduit("file")
                        .setSourceEndpointId(mSession.getSessionData().getEndpointId())
                        .setIncidentNetId(incidentFile.getIncidentId());

                // With a connection server the file is uploaded first, and the request names only
                // the file name, the name FtpsClient stores it under. Otherwise nothing is
                // transferred and the other side gets the absolute local path.
                if (mSession.getInfo().useConnectionServer()) {

                    boolean success = mFtpClient.sendFile(file, incidentFile, fileShareProgress);

                    if (!success) {
                        updateFileState(incidentFile.setStatus(IncidentFile.State.UPLOAD_FAILED),
                                fileShareProgress);
                        return;
                    }

                    FileShareRequest request = new FileShareRequest();
                    request.setIdentifier(incidentFile.getIdentifier());
                    request.setLocation(file.getName());

                    datagram.setObject(request);

                } else {
                    FileShareRequest request = new FileShareRequest();
                    request.setIdentifier(incidentFile.getIdentifier());
                    request.setLocation(file.getAbsolutePath());

                    datagram.setObject(request);
                }

                try {
                    mSession.sendMessage(datagram);
                } catch (ServiceException er) {
                    // A failed send marks the upload failed even when the FTP transfer itself
                    // succeeded.
                    updateFileState(incidentFile.setStatus(IncidentFile.State.UPLOAD_FAILED),
                            fileShareProgress);
                }

            }
        });

    }

    public void retrieveFile(IncidentFile incidentFile,
                             File destinationFile,
                             FileProgress fileProgress,
                             IncidentListenerController listenerController) throws ServiceException {

        // DOWNLOAD_PENDING is saved and reported before anything is sent, and it stays until the
        // download listener changes it.
        updateFileState(incidentFile.setStatus(IncidentFile.State.DOWNLOAD_PENDING), fileProgress);

        FileDownloadRequest request = new FileDownloadRequest();
        request.setIdentifier(incidentFile.getIdentifier());
        request.setSourceEndpointId(incidentFile.getSourceEndpointId());

        // With a connection server the destination is the identifier, which is the remote name
        // FtpsClient later fetches. Otherwise it is the absolute local path the file should be
        // delivered to.
        if (mSession.getInfo().useConnectionServer()) {
            request.setDestination(incidentFile.getIdentifier());
        } else {
            request.setDestination(destinationFile.getAbsolutePath());
        }

        ConduitDatagram datagram = new ConduitDatagram().setConduit("file")
                .setIncidentNetId(incidentFile.getIncidentId())
                .setSourceEndpointId(mSession.getSessionData().getEndpointId())
                .setObject(request);

        FileDownloadListener listener = new FileDownloadListenerImpl(mSession,
                this,
                destinationFile,
                fileProgress,
                mFtpThreadPool);

        // The listener is added before the request goes out; its onReady later starts the FTP
        // retrieval.
        listenerController.addListener(new FileDownloadMessageListener(mSession,
                listener,
                incidentFile,
                listenerController));

        // A ServiceException from sending reaches the caller, and the file stays in
        // DOWNLOAD_PENDING.
        mSession.sendMessage(datagram);
    }

    public void interrupt(final IncidentFile incidentFile) {
        // The interrupt runs as a pool task. With three threads, if all of them are busy with
        // transfers, it waits in the queue until one finishes.
        mFtpThreadPool.addProcessAndExecute(new Runnable() {
            @Override
            public void run() {
                if (mFtpClient != null) {
                    mFtpClient.interrupt(incidentFile);
                }
            }
        });
    }


    /**
     * If the database update throws, onStateChange is skipped and the error goes to the session
     * error controller, so no exception leaves this method.
     */
    protected void updateFileState(IncidentFile file, FileProgress fileProgress) {
        try {
            mSession.getDatabase().getIncidentDatabaseWorker().updateIncidentFile(file);
            fileProgress.onStateChange(file);
        } catch (Exception er) {
            mSession.getErrorController().onError(3,
                    "Error updating file state for " + file,
                    new ServiceException(er));
        }
    }
}
