/*
 * Result event holding an Organization beside the inherited Error. The constructor takes the error
 * first, and both values are stored unchanged.
 */
package net.dalnovan.eii.client.event;

import net.dalnovan.eii.client.data.Organization;
import net.dalnovan.eii.client.http.Error;

public class GetOrganizationEvent extends ErrorEvent {
    private final Organization mOrganization;
    public GetOrganizationEvent(Error error, Organization organization) {
        super(error);
        mOrganization = organization;
    }
    public Organization getOrganization() {
        return mOrganization;
    }
}
