/*
 * Maps upload outcomes for a shared file to UPLOAD_COMPLETE or UPLOAD_FAILED, saving them through
 * FtpClientManager.updateFileState. FtpClientManager.sendFile wraps it in a
 * FileShareMessageListener.
 */
package net.dalnovan.commons.ftp;

import net.dalnovan.commons.data.IncidentFile;
import net.dalnovan.commons.listeners.FileShareListener;

class FileShareListenerImpl implements FileShareListener {

    private FtpClientManager mManager;
    private FileProgress mFileProgress;

    FileShareListenerImpl(FtpClientManager manager, FileProgress fileProgress) {
        mManager = manager;
        mFileProgress = fileProgress;
    }

    @Override
    public void onCompleted(IncidentFile file) {
        mManager.updateFileState(file.setStatus(IncidentFile.State.UPLOAD_COMPLETE), mFileProgress);
    }

    @Override
    public void onFailed(IncidentFile file) {
        mManager.updateFileState(file.setStatus(IncidentFile.State.UPLOAD_FAILED), mFileProgress);
    }

    /**
     * Intermediate updates change no state; upload progress comes from FtpCopyStreamShareImpl
     * instead.
     */
    @Override
    public void onUpdate(IncidentFile file) {

    }
}
