/*
 * Result event for an identity lookup. It carries the Identity and the inherited Error, plus the
 * request uuid given at construction, so receivers can pair a result with the request it answers.
 */
package net.dalnovan.eii.client.event;

import net.dalnovan.eii.client.data.Identity;
import net.dalnovan.eii.client.http.Error;

public class GetIdentityEvent extends ErrorEvent {
    private final Identity mIdentity;
    private final String mRequestUuid;

    public GetIdentityEvent(String requestUuid, Identity identity, Error error) {
        super(error);
        mRequestUuid = requestUuid;
        mIdentity = identity;
    }

    public Identity getIdentity() {
        return mIdentity;
    }

    public String getRequestUuid() {return mRequestUuid; }
}
