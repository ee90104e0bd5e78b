/*
 * Declares the top-level context: login and logout, invitations, event listeners, user settings,
 * and the account's identity and permissions. It hands out the WorkspaceContext, which in turn
 * reaches incident contexts. WorkspaceContext.getEdgeContext points back here, so the two layers
 * can be navigated in either direction.
 */
package net.dalnovan.iws_desktop_context.context;

import java.util.List;
import java.util.TimeZone;

import net.dalnovan.commons.Role;
import net.dalnovan.commons.data.Endpoint;
import net.dalnovan.commons.service.ServiceException;
import net.dalnovan.commons.xml.message.client.Invitation;
import net.dalnovan.iws_desktop_context.backend.eventbus.EventListener;

public interface EdgeContext {

    WorkspaceContext getWorkspaceContext();
    UpdateManager getUpdateManager();
    ActivityLogger getActivityLogger();
    void login(LoginCredentials c);
    void login(LoginCredentials c, long lastHeartbeat);
    /**
     * This is the only login overload that declares the checked ServiceException. The two
     * LoginCredentials overloads can fail only with unchecked exceptions, so callers choosing this
     * form must handle or rethrow it.
     */
    void login(String username, String password, String host, int port) throws ServiceException;
    void logout();
    boolean isLogout();
    void cancelLogin();
    void sendPasswordReset(LoginCredentials credentials);
    void closePasswordReset();
    LoginCredentials getLoginCredentials();
    void saveLoginCredentials(LoginCredentials credentials);
    void shutdown();
    void reinitialize();
    void addEventLisntener(EventListener l);
    void removeEventListener(EventListener l);
    void removeAllEventListeners();
    List<Invitation> getOutstandingInvitations();
    void acceptInvite(Invitation invitation);
    void rejectInvite(Invitation invitation);
    void blockInvite(Invitation invitation);

    String getEndpointId();
    String getAgency();
    String getName();
    String getIvnic();
    String getXmlGateway();
    String getServerVersion();
    String getEpswBigDataOverride();
    Endpoint getOurEndpoint();
    boolean isShowingFilesAllowed();
    boolean isSharingVideoAllowed();
    List<Role> getCapableRoles();
    boolean isDebugEnabled();
    void setDebugEnabled(boolean enabled);
    float getProceedToneVolume();
    void setProceedToneVolume(float vol);
    boolean isProceedToneMute();
    /**
     * Interface fields are implicitly public static final. These two bound the proceed-tone volume
     * from -50 up to 0. An interface cannot check arguments, so keeping setProceedToneVolume
     * within them falls to implementations or callers.
     */
    float MAX_PROCEED_TONE_VOLUME = 00.0f;
    float MIN_PROCEED_TONE_VOLUME = -50.0f;
    /**
     * These bound setTextScaleSize to 0.75 through 2.0. As with the volume limits, nothing in the
     * interface itself enforces them.
     */
    double MIN_TEXT_SCALE = 0.75;
    double MAX_TEXT_SCALE = 2.0;
    double getTextScaleSize();
    void setTextScaleSize(double scaleSize);
    TimeZone getTimeZone();
    void setTimeZone(TimeZone tz);
    String getMaxVideoBitrate();
    void reportLocation(double latitude, double longitude);
    boolean isLocationSharing();
    void setLocationSharing(boolean enabled);
    boolean isSystemAutoStartEnabled();
    void setSystemAutoStart(boolean enabled);
    boolean isSystemAutoStartSupported();
    boolean isForceReconnectEnabled();
    void setForceReconnectEnabled(boolean enabled);
    boolean isPreventSystemSleepSupported();
    boolean isPreventSystemSleep();
    void setPreventSystemSleep(boolean enabled);

}
