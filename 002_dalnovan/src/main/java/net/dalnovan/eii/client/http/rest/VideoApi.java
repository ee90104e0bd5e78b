package net.dalnovan.eii.client.http.rest;

import net.dalnovan.eii.client.data.Media;
import net.dalnovan.eii.client.http.Error;
import net.dalnovan.eii.client.http.Result;
import net.dalnovan.eii.client.http.rest.data.DeliveryType;

/**
 * Creates video media for this device in a collaboration and removes media by collaboration and
 * media UUID. Results come back through the Result callback.
 */
public interface VideoApi {

    /**
     * Creates a media resource that generates an Real-time Streaming Protocol (RTSP) connection
     * and establishes a Selector Directory in the /LiveMedia path
     * hierarchy: /LiveMedia/Device Topic/Media/<media label>
     * @param collaborationUuid
     * @param label
     * @param result
     * @param methods
     */
    void createVideoMedia(String collaborationUuid, String label, Result<Error, Media> result, DeliveryType... methods);

    /**
     * Ceases a video media from the specified collaboration.
     * @param collaborationUuid
     * @param mediaUuid
     * @param result
     */
    void deleteVideoMedia(String collaborationUuid, String mediaUuid, Result<Error, Boolean> result);

}
