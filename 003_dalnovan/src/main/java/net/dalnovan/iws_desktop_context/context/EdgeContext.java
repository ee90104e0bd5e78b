/*
 * Declares the main session interface. It hands out the workspace, update manager and activity
 * logger, and runs login, logout and password reset. It also manages event listeners and incident
 * invitations and exposes identity and server details for our endpoint. Finally it holds user
 * settings such as tone volume, text scale, time zone, location sharing, auto-start, reconnect,
 * sleep prevention and panel auto-hide.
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
	
	/**
	 * Interface fields are implicitly public, static and final, so these bounds are constants. The
	 * proceed tone range is -50.0 to 0.0, and nothing here makes setProceedToneVolume keep to it.
	 */
	public static float MIN_PROCEED_TONE_VOLUME = -50.0f;
	public static float MAX_PROCEED_TONE_VOLUME = 0.0f;
	
	/**
	 * Text scale bounds run from 0.75 to 2.0; like the tone bounds, the interface only declares
	 * them and does not enforce them on setTextScaleSize.
	 */
	public static double MIN_TEXT_SCALE = 0.75;
	public static double MAX_TEXT_SCALE = 2.0;
	
	WorkspaceContext getWorkspaceContext();
	UpdateManager getUpdateManager();
	ActivityLogger getActivityLogger();
	
	void login(LoginCredentials credentials);
	void login(LoginCredentials credentials, long crashWaitTime);
	/**
	 * The only login overload that declares a checked ServiceException; it takes user, password,
	 * URL and port directly instead of a LoginCredentials.
	 */
	void login(String user, String password, String url, int port) throws ServiceException;
	void logout();
	boolean isLogout();
	void cancelLogin();
	void sendPasswordReset(LoginCredentials credentials);
	
	void closePasswordReset();
	
	LoginCredentials getLoginCredentials();
	void saveLoginCredentials(LoginCredentials creds);

	void shutdown();
	void reinitialize();
	
	void addEventLisntener(EventListener listener);
	void removeEventListener(EventListener listener);
	void removeAllEventListeners();
	
	List<Invitation> getOutstandingInvitations();
	void acceptInvite(Invitation inv);
	void rejectInvite(Invitation inv);
	void blockInvite(Invitation inv);
	void ignoreInvite(Invitation inv);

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
	void setDebugEnabled(boolean debug);
	
	float getProceedToneVolume();
	void setProceedToneVolume(float volume);
	boolean isProceedToneMute();
	
	double getTextScaleSize();
	void setTextScaleSize(double size);
	
	TimeZone getTimeZone();
	void setTimeZone(TimeZone tz);
	
	String getMaxVideoBitrate();
	
	void reportLocation(double latitude, double longitude);
	boolean isLocationSharing();
	void setLocationSharing(boolean enabled);
	boolean isLocationPrompting();
	void setLocationPrompting(boolean enabled);
	
	boolean isSystemAutoStartEnabled();
	void setSystemAutoStart(boolean enabled);
	boolean isSystemAutoStartSupported();
	
	boolean isForceReconnectEnabled();
	void setForceReconnectEnabled(boolean enabled);
	
	boolean isPreventSystemSleepSupported();
	boolean isPreventSystemSleep();
	void setPreventSystemSleep(boolean enabled);
	
	void setAutoHidePanel(String panelId, boolean autoHide);
	boolean isAutoHidePanel(String panelId, boolean returnValue);
}
