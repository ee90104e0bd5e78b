/*
 * Turns download events for one incident file into file states, each saved and announced through
 * FtpClientManager.updateFileState with the same FileProgress. FtpClientManager.retrieveFile
 * creates it and passes it to a FileDownloadMessageListener, which calls these methods as the
 * download request moves on. A real FTP retrieval starts only from onReady, and only when the
 * session uses a connection server. That retrieval runs on the manager's shared FtpThreadPool, not
 * on the calling thread.
 */
package net.dalnovan.commons.ftp;

import java.io.File;

import net.dalnovan.commons.data.IncidentFile;
import net.dalnovan.commons.listeners.FileDownloadListener;
import net.dalnovan.commons.session.EPSWSession;

class FileDownloadListenerImpl implements FileDownloadListener {

    private EPSWSession mSession;
    private File mDestinationFile;
    private FileProgress mFileProgress;
    private FtpClientManager mClientManager;
    private FtpThreadPool mFtpThreadPool;

    FileDownloadListenerImpl(EPSWSession session,
                             FtpClientManager clientManager,
                             File destinationFile,
                             FileProgress fileProgress,
                             FtpThreadPool threadPool) {

        mSession = session;
        mDestinationFile = destinationFile;
        mFileProgress = fileProgress;
        mClientManager = clientManager;
        mFtpThreadPool = threadPool;

    }

    @Override
    public void onUpdate(final IncidentFile file) {
        mClientManager.updateFileState(file.setStatus(IncidentFile.State.DOWNLOAD_PREPARING),
                mFileProgress);
    }

    @Override
    public void onFailed(final IncidentFile file) {
        mClientManager.updateFileState(file.setStatus(IncidentFile.State.DOWNLOAD_FAILED),
                mFileProgress);
    }

    @Override
    public void onFileRemoved(final IncidentFile file) {
        // A removed file gets the same DOWNLOAD_FAILED state as onFailed.
        mClientManager.updateFileState(file.setStatus(IncidentFile.State.DOWNLOAD_FAILED),
                mFileProgress);
    }

    @Override
    public void onCanceled(final IncidentFile file) {
        mClientManager.updateFileState(file.setStatus(IncidentFile.State.DOWNLOAD_CANCELED),
                mFileProgress);
    }

    @Override
    public void onReady(final IncidentFile file) {
        // With a connection server the file must still be pulled over FTP into mDestinationFile,
        // on a pool thread so the caller is not blocked. Otherwise the request already named the
        // absolute local path as the destination, so no transfer happens here and the file is
        // marked complete at once.
        if (mSession.getInfo().useConnectionServer()) {
            mFtpThreadPool.addProcessAndExecute(new Runnable() {
                public void run() {
                    mClientManager.updateFileState(
                            file.setStatus(IncidentFile.State.DOWNLOADING), mFileProgress);
                    // FtpsClient fetches the remote file named by the identifier into a temporary
                    // file and renames it over mDestinationFile only on success.
                    boolean success = mClientManager.getFtpClient().retrieveFile(file,
                            mDestinationFile,
                            mFileProgress);
                    if (success) {
                        mClientManager.updateFileState(
                                file.setStatus(IncidentFile.State.DOWNLOAD_COMPLETE), mFileProgress);
                    } else {
                        mClientManager.updateFileState(
                                file.setStatus(IncidentFile.State.DOWNLOAD_FAILED), mFileProgress);
                    }
                }
            });
        } else {
            mClientManager.updateFileState(file.setStatus(IncidentFile.State.DOWNLOAD_COMPLETE),
                    mFileProgress);
        }

    }

}
