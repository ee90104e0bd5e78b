/*
 * Declares selector lookup and unsubscription for a session. The three Stash-returning methods
 * give back stored data along with its cache state. getSelector, invalidateCache and the two
 * unsubscribe methods work on the store, the cache or the server directly.
 */
package net.dalnovan.eii.client;

import java.util.List;

import net.dalnovan.eii.client.data.SelectorItem;
import net.dalnovan.eii.client.data.SelectorType;
import net.dalnovan.eii.client.http.rest.data.DeliveryType;
import net.dalnovan.eii.client.http.rest.data.OrganizationTalkgroupsRes;

public interface SelectorsManager {
    Stash<List<SelectorItem>> getRootSelector(SelectorType type, DeliveryType... methods);
    Stash<List<SelectorItem>> getChildren(String parentUuid, SelectorType sourceType, DeliveryType... methods);
    Stash<OrganizationTalkgroupsRes> getOrganizationTalkgroups();

    SelectorItem getSelector(String uuid);
    void invalidateCache();
    void unsubscribe(List<DeliveryType> methods, SelectorItem item);
    void unsubscribeAll(List<DeliveryType> methods);
}
