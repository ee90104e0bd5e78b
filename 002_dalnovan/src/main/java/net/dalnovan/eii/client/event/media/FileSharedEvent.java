/*
 * Carries the FileMedia that was shared, plus the Error held by the ErrorEvent base. Its single
 * field is set only in the constructor.
 */
package net.dalnovan.eii.client.event.media;

import net.dalnovan.eii.client.FileMedia;
import net.dalnovan.eii.client.event.ErrorEvent;
import net.dalnovan.eii.client.http.Error;

public class FileSharedEvent extends ErrorEvent {

    private FileMedia mFileMedia;

    public FileSharedEvent(final FileMedia fileMedia, final Error error) {
        super(error);
        mFileMedia = fileMedia;
    }

    public FileMedia getFileMedia() {
        return mFileMedia;
    }
}
