/*
 * Result event holding an EntityResponse beside the inherited Error. Its constructor takes the
 * response first, then the error.
 */
package net.dalnovan.eii.client.event;

import net.dalnovan.eii.client.http.Error;
import net.dalnovan.eii.client.http.rest.data.EntityResponse;

public class GetEntityEvent extends ErrorEvent {
    private final EntityResponse mHolder;

    public GetEntityEvent(EntityResponse holder, Error error) {
        super(error);
        mHolder = holder;
    }
    public EntityResponse getResponse() {return mHolder;}
}
