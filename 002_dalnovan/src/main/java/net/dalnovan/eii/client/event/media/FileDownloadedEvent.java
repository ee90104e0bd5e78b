/*
 * Carries the FileMedia of a download together with the Error passed to the ErrorEvent base. The
 * media reference is returned unchanged.
 */
package net.dalnovan.eii.client.event.media;

import net.dalnovan.eii.client.FileMedia;
import net.dalnovan.eii.client.event.ErrorEvent;
import net.dalnovan.eii.client.http.Error;

public class FileDownloadedEvent extends ErrorEvent {

    private final FileMedia mMedia;

    public FileDownloadedEvent(final FileMedia fileMedia, final Error error) {
        super(error);
        mMedia = fileMedia;
    }

    public FileMedia getFileMedia() {
        return mMedia;
    }

}
