/*
 * Reports that a file was unshared by carrying the collaboration UUID and the file UUID, together
 * with the Error kept by the ErrorEvent base.
 */
package net.dalnovan.eii.client.event.media;

import net.dalnovan.eii.client.event.ErrorEvent;
import net.dalnovan.eii.client.http.Error;

public class FileUnsharedEvent extends ErrorEvent {

    private String mCollaborationUuid;
    private String mFileUuid;

    public FileUnsharedEvent(String collabUuid, String mediaUuid, Error error) {
        super(error);
        mCollaborationUuid = collabUuid;
        mFileUuid = mediaUuid;
    }

    public String getCollaborationUuid() {
        return mCollaborationUuid;
    }

    public String getFileUuid() {
        return mFileUuid;
    }
}
