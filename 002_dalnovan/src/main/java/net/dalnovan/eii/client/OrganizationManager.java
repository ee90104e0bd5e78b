/*
 * Gives access to the organization returned by the organization service's getMine call.
 */
package net.dalnovan.eii.client;

import net.dalnovan.eii.client.data.Organization;
import net.dalnovan.eii.client.http.rest.data.DeliveryType;

public interface OrganizationManager {

    Organization getMine(DeliveryType ... deliveryTypes);

}
