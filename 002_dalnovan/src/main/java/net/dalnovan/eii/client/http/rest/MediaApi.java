/*
 * Fetches the media of one collaboration, optionally narrowed by delivery types passed as varargs,
 * and returns the list through Result.
 */
package net.dalnovan.eii.client.http.rest;

import java.util.List;

import net.dalnovan.eii.client.data.Media;
import net.dalnovan.eii.client.http.Error;
import net.dalnovan.eii.client.http.Result;
import net.dalnovan.eii.client.http.rest.data.DeliveryType;

public interface MediaApi {

    void getFromCollaboration(String collaborationUuid, Result<Error, List<Media>> result, DeliveryType... deliveryTypes);
}
