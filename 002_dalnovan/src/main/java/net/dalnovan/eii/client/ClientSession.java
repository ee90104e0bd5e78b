/*
 * Declares the operations of a logged-in session: auth and validity checks, activation and
 * teardown, presence publishing, push handling, identity read from the token, and access to the
 * collaboration, selector, identity and organization managers. ClientSessionDefault is the
 * implementation shown, and Client holds one at a time, replacing it on login and clearing it on
 * logout.
 */
package net.dalnovan.eii.client;

import java.util.Map;

import net.dalnovan.eii.client.data.Geolocation;
import net.dalnovan.eii.client.data.Status;
import net.dalnovan.eii.client.http.ClientAuth;
import net.dalnovan.eii.client.http.Result;
import net.dalnovan.eii.client.http.TokenId;
import net.dalnovan.eii.client.ws.StompState;

public interface ClientSession {

    ClientAuth getClientAuth();

    boolean isValid();

    /**
     * @deprecated use the AWAPI managers directly:
     *             {@link CollaborationsManager},
     *             {@link SelectorsManager},
     *             {@link IdentityManager}.
     */
    @Deprecated
    RestService getRestService();

    boolean isAppActive();

    void setAppActive(boolean active);

    void quietDestroy();

    Status getStatus();

    /**
     * In ClientSessionDefault, passing true makes the call block until the presence request
     * signals completion before it clears the saved auth.
     */
    void logout(boolean sync);

    void processPushNotification(Map<String, String> dataMap);

    void postEvent(Object eventObj);

    String getLoginName();

    String getUserUuid();

    boolean hasUserRole(TokenId.UserRole role);

    CollaborationsManager getCollaborationsManager();

    SelectorsManager getSelectorsManager();

    IdentityManager getIdentityManager();

    OrganizationManager getOrganizationManager();

    void publishPresence(Geolocation position);

    StompState getWebsocketStatus();

    void setUnpublished();

    void refreshTokensOnSIP401(Result<net.dalnovan.eii.client.http.Error, Boolean> callback);
}
