/*
 * Returns the cached organization at once and, when the cache state for the current key asks for
 * it, fetches it over REST. The key starts as a placeholder and switches to the real uuid after
 * the first successful response, so later calls check freshness and read data under that uuid.
 */
package net.dalnovan.eii.client;

import net.dalnovan.eii.client.data.Organization;
import net.dalnovan.eii.client.event.GetOrganizationEvent;
import net.dalnovan.eii.client.http.Error;
import net.dalnovan.eii.client.http.rest.data.DeliveryType;
import net.dalnovan.eii.client.http.rest.data.GetOrganizationRes;
import net.dalnovan.eii.client.scheduler.Scheduler;

public class OrganizationManagerDefault implements OrganizationManager {

    private final SessionBundle mSessionBundle;
    private final Scheduler mScheduler;

    /**
     * This starts as a placeholder key. After a successful fetch it becomes the organization's
     * uuid, and the response is stored under that uuid.
     */
    private String mMyOrg = "mine";

    public OrganizationManagerDefault(SessionBundle sessionBundle) {
        this.mSessionBundle = sessionBundle;
        this.mScheduler = sessionBundle.getScheduler();
    }

    @Override
    public Organization getMine(DeliveryType ... deliveryTypes) {

        mSessionBundle.getCacheNetworkState().getOrganization(mMyOrg).onNeedsFetch(mScheduler,
                cacheToken -> mSessionBundle.getRestService().organization().getMine(
                ((error, result) -> cacheToken.complete(()
                        -> handleGetOrg(mMyOrg, error, result))), deliveryTypes));//Network call.
        return mSessionBundle.getDataStore().getOrganization(mMyOrg); //Return current cached value, even if stale.
    }

    private Error handleGetOrg(String orgUuid, Error error, GetOrganizationRes res) {
        Organization org = null;
        // Without an organization in the response nothing is stored and the key stays as it was;
        // the event is still posted, with a null organization and the error.
        if(res != null && res.getOrganization() != null) {
            org = Organization.from(res);
            mMyOrg = res.getOrganization().getUuid();
            mSessionBundle.getDataStore().setOrganization(mMyOrg, org);
        }
        mSessionBundle.getEnvironment().postEvent(new GetOrganizationEvent(error, org));
        return error;
    }
}
