/*
 * Declares the settings an implementation must keep: string values by key, values scoped to a
 * collaboration uuid, paths, credentials, locale, update, network, display and sound options, tree
 * state, and the TimestampStore and CollaborationMediaStore objects held for collaborations. Most
 * members come as getter and setter pairs. The default methods add no state and only forward to
 * other members, so an implementation supplies just the abstract methods.
 */
package net.dalnovan.iws.preferences;

import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javafx.scene.control.TreeItem;

import net.dalnovan.client.update.UpdateChannel;
import net.dalnovan.iws.storage.CredentialStore;
import net.dalnovan.iws.ui.controllers.tree.components.TreeItemData;
import net.dalnovan.iws.video.VideoProfile;

public interface PreferenceStore {
    void clear();

    void setString(String key, String value, String delim);
    String getString(String key, String delim);

    /**
     * Unlike setString, these take a collaboration uuid alongside the key, keeping separate values
     * per collaboration.
     */
    void setStringFor(String collaborationUuid, String key, String value);

    String getStringFor(String collaborationUuid, String key);

    boolean isReady();

    String getHomePath();

    String getDataPath();

    String getLogPath();

    CredentialStore getCredentials();

    void saveCredentials(CredentialStore credentialStore);

    Locale getLocale();

    void setLocale(Locale locale);

    UpdateChannel getUpdateChannel();

    void setUpdateChannel(UpdateChannel chan);

    String getUpdateRepoUrl();

    boolean isAutoLogin();

    void setAutoLogin(boolean autoLogin);

    TimeZone getTimeZone();

    void setTimeZone(TimeZone tz);

    String getServerUrl();

    void setServerUrl(String url);

    String getProxyHost();

    void setProxyHost(String proxyHost);

    boolean isProxyEnabled();

    void setProxyEnabled(boolean enabled);

    boolean isNotificationsOn();

    void setNotificationsOn(boolean notificationsOn);

    boolean isSoundOn();

    void setSoundOn(boolean soundOn);

    double getScale();

    void setScale(double scale);

    String getTheme();

    void setTheme(String tName);

    double getOpacity();

    void setOpacity(double opacity);

    double getVolume();

    int getFontSize();

    void setFontSize(int fontSize);

    int getPageSize();

    double getZoom();

    void setZoom(double zoom);

    double getRatio();

    VideoProfile getDisplayMode();

    void setDisplayMode(VideoProfile mode);

    /**
     * The stores are handed out and replaced as whole objects; their own read-write locks guard
     * changes to their entries.
     */
    TimestampStore getTimestamps();

    void setTimestamps(TimestampStore timestamps);

    CollaborationMediaStore getMediaStore();

    void setMediaStore(CollaborationMediaStore store);

    UsbPttDevice getSortOrder();

    void setSortOrder(UsbPttDevice order);

    boolean isTreeExpanded();

    void setTreeExpanded(boolean treeExpanded);

    void setBoolean(String key, boolean flag);

    boolean isAutoHideEnabled(String key, boolean flag);

    /**
     * Answers through isAutoHideEnabled with the same key and default, so both names give the same
     * result for a key.
     */
    default boolean getBoolean(String key, boolean flag) {
        return isAutoHideEnabled(key, flag);
    }

    boolean isFirstRun();

    /**
     * Returns whatever isFirstRun returns; it has no value of its own.
     */
    default boolean isShowVideoInIncident() {
        return isFirstRun();
    }

    void setFirstRun(boolean firstRun);

    List<String> getRememberedUuids();

    void setRememberedUuids(List<String> favorites);

    float getSplitRatio();

    void setSplitRatio(float ratio);

    /**
     * Tree paths are kept per collaboration uuid as a list of SelectorPath elements.
     */
    void setTreePath(String collaborationUuid, List<SelectorPath> paths);

    List<SelectorPath> getTreePath(String collaborationUuid);

    void addListener(SplitPaneHolder splitPaneHolder);

    void restoreDividerPositions(SplitPaneHolder splitPaneHolder);

    void setChangeCallback(TabPaneHolder tabPaneHolder);

    /**
     * Both register overloads only forward: a SplitPaneHolder goes to addListener, and a
     * TabPaneHolder goes to setChangeCallback.
     */
    default void register(SplitPaneHolder splitPaneHolder) {
        addListener(splitPaneHolder);
    }

    default void register(TabPaneHolder tabPaneHolder) {
        setChangeCallback(tabPaneHolder);
    }

    boolean isNodeExpanded(TreeItem<TreeItemData> item, String key);

    void setNodeExpanded(TreeItem<TreeItemData> item, String key);

    int getWindowCount();
}
