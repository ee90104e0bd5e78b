/*
 * Keeps application settings in two property stores opened from the configured settings path: a
 * plain one, and a second one under a "/.secure" subpath that is opened with a password and holds
 * the user's login details. Each typed getter reads a string by group and key, parses it, and
 * falls back to a fixed default when the value is missing or malformed. Each setter writes the
 * string form back. Writes stay in memory until a flush, which a background thread started by the
 * constructor runs every five minutes and clear runs once more at shutdown. Split pane dividers,
 * tab selection and tree expansion are saved through JavaFX listeners registered on the FX thread,
 * and the time zone and auto-hide setters also post bus events.
 */
package net.dalnovan.iws.preferences;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

import javafx.scene.control.SplitPane.Divider;
import javafx.scene.control.TreeItem;

import net.dalnovan.client.persistance.PropertiesFactory;
import net.dalnovan.client.persistance.PropertiesManager;
import net.dalnovan.client.update.UpdateChannel;
import net.dalnovan.iws.core.AppConfig;
import net.dalnovan.iws.app.ApplicationContext;
import net.dalnovan.iws.video.VideoProfile;
import net.dalnovan.iws.events.AutoHidePanelEvent;
import net.dalnovan.iws.events.TimeZoneChangedEvent;
import net.dalnovan.iws.storage.CredentialStore;
import net.dalnovan.iws.ui.FxUtils;
import net.dalnovan.iws.ui.LocaleManager;
import net.dalnovan.iws.ui.controllers.tree.components.TreeItemData;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.greenrobot.eventbus.EventBus;

/** Keeps preferences in a plain and a secure properties store and flushes
 *  both periodically from a background thread. */
public final class PreferenceStore2 implements Runnable, PreferenceStore {

    /**
     * Log output from this class appears under the PreferenceStore interface's logger name.
     */
    private final static Logger logger = LogManager.getLogger(PreferenceStore.class);
    /**
     * Joins the type and the tree item hash in expansion keys, giving keys of the form
     * "treeitem.<type>.<hash>".
     */
    private final static String SEPARATOR = ".";

    private final AppConfig appConfig;
    private final PropertiesManager preferences;
    /**
     * Holds only what goes through setStringFor; in this class that is the server URI, username,
     * password and remember flag of the user group.
     */
    private final PropertiesManager securePreferences;
    private final EventBus eventBus;

    private final Thread savingThread;
    /**
     * Volatile so that the saving thread sees the false written by clear from another thread and
     * leaves its loop.
     */
    private volatile boolean running;

    public PreferenceStore2(final AppConfig config,
                            final String securePreferencesPassword,
                            final EventBus eventBus) {
        final var settingsFile = config.getSettingsFile();
        this.appConfig = config;
        this.preferences = PropertiesFactory.create(settingsFile);
        // The secure store lives under the settings path with "/.secure" appended and is opened
        // with the given password.
        this.securePreferences = PropertiesFactory.createSecure(settingsFile + "/.secure", securePreferencesPassword);
        this.eventBus = eventBus;
        this.running = true;
        // The thread is created and started only after every field is assigned, so run never sees
        // a store that has not been set up yet.
        this.savingThread = new Thread(this, "PreferencesSavingThread");
        savingThread.start();
    }

    @Override
    public final void run() {
        // Each pass sleeps 300000 ms (five minutes) and then flushes both stores. A wake-up caused
        // by clear also flushes once before the loop ends.
        while (running) {
            try {
                Thread.sleep(300000);
            } catch (InterruptedException e1) {
                // When clear interrupts, running is already false, so this branch is skipped and
                // no warning is logged. Only an outside interrupt takes this path, and it also
                // stops the loop after one last flush.
                if (running) {
                    running = false;
                    logger.warn("Preference saving thread interrupted while running!");
                }
            }
            flush();
        }
    }

    @Override
    public final void clear() {
        logger.debug("Shutting down. Flushing preferences one last time");
        // The flag must be cleared before the interrupt so the loop exits after waking. The saving
        // thread's last flush is awaited before this one, so two writes of one file never overlap.
        running = false;
        if (this.savingThread != null) {
            savingThread.interrupt();
            try {
                // Waits at most five seconds for the saving thread to finish its final flush
                // before shutdown continues.
                savingThread.join(5000);
            } catch (InterruptedException e) {
                // Restores the interrupt status for the caller; the final flush below still runs.
                Thread.currentThread().interrupt();
            }
        }
        flush();
    }

    @Override
    public final void setString(final String group, final String key, final String value) {
        preferences.put(group, key, value);
    }

    @Override
    public final String getString(final String group, final String key) {
        return preferences.get(group, key);
    }

    @Override
    public final void setStringFor(String group, String key, String value) {
        securePreferences.put(group, key, value);
    }

    @Override
    public final String getStringFor(String group, String key) {
        return securePreferences.get(group, key);
    }

    private void flush() {
        preferences.flush();
        securePreferences.flush();
    }

    @Override
    public final boolean isReady() {
        // True only when configuration/map.debug parses as "true", ignoring case. A missing, blank
        // or any other value gives false.
        boolean enabled = false;
        String value = getString("configuration", "map.debug");
        if (!StringUtils.isBlank(value)) {
            if (Boolean.parseBoolean(value)) enabled = true;
        }
        return enabled;
    }

    @Override
    public final String getHomePath() {
        // No default is applied here; the stored string is returned as it is.
        return getString("configuration", "map.big.data.override");
    }

    @Override
    public final String getDataPath() {
        return getString("configuration", "map.web.url");
    }

    @Override
    public final String getLogPath() {
        return getString("configuration", "map.mqtt.url");
    }

    @Override
    public final CredentialStore getCredentials() {
        final var credentialStore = new CredentialStore();
        String value;
        // An empty or missing server URI falls back to the server URL from AppConfig, so a fresh
        // install still has a target.
        if (StringUtils.isEmpty(value =
                getStringFor("user", "serveruri"))) {
            credentialStore.setServerUri(appConfig.getServerUrl());
        } else {
            credentialStore.setServerUri(value);
        }
        // Username, password and the remember flag are read back as raw strings from the secure
        // store, with no parsing or defaults.
        credentialStore.setUsername(getStringFor("user", "username"));
        credentialStore.setPassword(getStringFor("user", "password"));
        credentialStore.setRememberPassword(getStringFor("user", "remember_pw"));
        return credentialStore;
    }

    @Override
    public final void saveCredentials(final CredentialStore credentialStore) {
        setStringFor("user", "username", credentialStore.getUsername());
        setStringFor("user", "serveruri", credentialStore.getServerUri());
        setStringFor("user", "password", credentialStore.getPassword());
        // The flag is written as "true" or "false", the string form that getCredentials hands back
        // to setRememberPassword.
        setStringFor("user", "remember_pw",
                Boolean.toString(credentialStore.isRememberPassword()));
    }

    @Override
    public final Locale getLocale() {
        final String country = preferences.get("application.ui",
                "localization.country");
        final String language = preferences.get("application.ui",
                "localization.lang");
        var locale = LocaleManager.detectLocale();
        // The saved locale is used only when both parts are non-empty. For example, saving a
        // locale with language "en" and country "" stores an empty country, so the next read falls
        // back to the detected locale.
        if (!StringUtils.isEmpty(country) && !StringUtils.isEmpty(language)) {
            locale = new Locale(language, country);
        }
        return locale;
    }

    @Override
    public final void setLocale(final Locale locale) {
        preferences.put("application.ui",
                "localization.country", locale.getCountry());
        preferences.put("application.ui",
                "localization.lang", locale.getLanguage());
    }

    @Override
    public final UpdateChannel getUpdateChannel() {
        UpdateChannel channel = UpdateChannel.RELEASE;
        String value;
        // Defaults to RELEASE when nothing is stored. A stored name that matches no constant makes
        // valueOf throw IllegalArgumentException, which is not caught here.
        if (!StringUtils.isEmpty(value = preferences.get("update.config",
                "update.channel"))) {
            channel = UpdateChannel.valueOf(value);
        }
        return channel;
    }

    @Override
    public final void setUpdateChannel(final UpdateChannel channel) {
        preferences.put("update.config",
                "update.channel", channel.toString());
    }

    @Override
    public final String getUpdateRepoUrl() {
        // Built-in default used whenever update.repo.url is missing or empty.
        var url = "https://downloads.vendor.example/Downloads/JavaClient/update.json";
        String value;
        if (!StringUtils.isEmpty(value = preferences.get("update.config",
                "update.repo.url"))) {
            url = value;
        }
        return url;
    }

    @Override
    public final boolean isAutoLogin() {
        boolean value = false;
        // Backed by configuration/prevent.system.sleep. A missing value parses as false, so the
        // default is off.
        value = Boolean.parseBoolean(preferences.get("configuration",
                "prevent.system.sleep"));
        return value;
    }

    @Override
    public final void setAutoLogin(final boolean autoLogin) {
        preferences.put("configuration",
                "prevent.system.sleep", Boolean.toString(autoLogin));
    }

    @Override
    public final TimeZone getTimeZone() {
        TimeZone tz = TimeZone.getDefault();
        String value;
        // A missing key keeps the JVM default zone. A stored ID that TimeZone does not recognise
        // resolves to GMT.
        if ((value = preferences.get("configuration",
                "time.zone.id")) != null) {
            tz = TimeZone.getTimeZone(value);
        }
        return tz;
    }

    @Override
    public final void setTimeZone(final TimeZone tz) {
        preferences.put("configuration",
                "time.zone.id", tz.getID());
        // Posted after the put, so subscribers that call getTimeZone see the new zone even before
        // any flush.
        eventBus.post(new TimeZoneChangedEvent(tz));
    }

    @Override
    public final String getServerUrl() {
        // Reads configuration/audio.capture.device with no default, so an unset value comes back
        // as stored.
        return preferences.get("configuration",
                "audio.capture.device");
    }

    @Override
    public final void setServerUrl(final String url) {
        preferences.put("configuration",
                "audio.capture.device", url);
    }

    @Override
    public final String getProxyHost() {
        // Reads configuration/audio.playback.device with no default.
        return preferences.get("configuration",
                "audio.playback.device");
    }

    @Override
    public final void setProxyHost(final String proxyHost) {
        preferences.put("configuration",
                "audio.playback.device", proxyHost);
    }

    @Override
    public final boolean isProxyEnabled() {
        // A missing or non-"true" value of location.share.value reads as disabled.
        return Boolean.parseBoolean(preferences.get("configuration",
                "location.share.value"));
    }

    @Override
    public final void setProxyEnabled(boolean sharePosition) {
        preferences.put("configuration",
                "location.share.value", Boolean.toString(sharePosition));
    }

    @Override
    public final boolean isTreeExpanded() {
        // The key stores the inverse of the expanded state. A missing key parses as false, so the
        // tree reads as expanded by default.
        return !Boolean.parseBoolean(preferences.get("configuration",
                "location.suppress.prompt"));
    }

    @Override
    public final void setTreeExpanded(final boolean treeExpanded) {
        // Stores the negation to match isTreeExpanded. For example, setTreeExpanded(false) writes
        // "true".
        preferences.put("configuration",
                "location.suppress.prompt", Boolean.toString(!treeExpanded));
    }

    @Override
    public final boolean isNotificationsOn() {
        // Missing or non-"true" values read as off.
        return Boolean.parseBoolean(preferences.get("configuration",
                "menu.missedinvites.selected"));
    }

    @Override
    public final void setNotificationsOn(final boolean missedInvites) {
        preferences.put("configuration",
                "menu.missedinvites.selected", Boolean.toString(missedInvites));
    }

    @Override
    public final boolean isSoundOn() {
        // Missing or non-"true" values read as off.
        return Boolean.parseBoolean(preferences.get("configuration",
                "menu.autoplay.selected"));
    }

    @Override
    public final void setSoundOn(final boolean autoPlayMedia) {
        preferences.put("configuration",
                "menu.autoplay.selected", Boolean.toString(autoPlayMedia));
    }

    @Override
    public final double getScale() {
        // Defaults to 1.0. A stored "1.25" gives 1.25, while an unparsable value is logged and the
        // 1.0 default is kept.
        double textScale = 1.0;
        try {
            String value;
            if ((value = preferences.get("configuration",
                    "text.scale.size")) != null) {
                textScale = Double.parseDouble(value);
            }
        } catch (NumberFormatException nfe) {
            logger.error("Unable to parse number", nfe);
        }
        return textScale;
    }

    @Override
    public final void setScale(final double size) {
        preferences.put("configuration",
                "text.scale.size", Double.toString(size));
    }

    @Override
    public final String getTheme() {
        // Stored under menu.video.capture.devices.label with no default.
        return preferences.get("configuration",
                "menu.video.capture.devices.label");
    }

    @Override
    public final void setTheme(final String theme) {
        preferences.put("configuration",
                "menu.video.capture.devices.label", theme);
    }

    @Override
    public final double getOpacity() {
        String value;
        // Returns the parsed video.quality.scale. Any parse failure is logged and falls through to
        // 1.0, as does a missing key.
        if ((value = preferences.get("configuration",
                "video.quality.scale")) != null) {
            try {
                return Double.parseDouble(value);
            } catch (Exception e) {
                logger.error("Unable to parse video scale", e);
            }
        }
        return 1.0;
    }

    @Override
    public final void setOpacity(final double videoScale) {
        preferences.put("configuration",
                "video.quality.scale", Double.toString(videoScale));
    }

    @Override
    public final double getVolume() {
        // Constant; no stored value is consulted.
        return 1.0;
    }

    @Override
    public final int getFontSize() {
        String value;
        // Returns the parsed video.quality.bitrate. A missing or non-integer value yields 768.
        if ((value = preferences.get("configuration",
                "video.quality.bitrate")) != null) {
            try {
                return Integer.parseInt(value);
            } catch (Exception e) {
                logger.error("Unable to parse video bitrate", e);
            }
        }
        return 768;
    }

    @Override
    public final void setFontSize(final int videoBitrate) {
        preferences.put("configuration",
                "video.quality.bitrate", Integer.toString(videoBitrate));
    }

    @Override
    public final int getPageSize() {
        // Always 768, independent of what setFontSize stored.
        return 768;
    }

    @Override
    public final double getZoom() {
        String value;
        // Returns the parsed video.quality.framerate, or 20.0 when the value is missing or
        // unparsable.
        if ((value = preferences.get("configuration",
                "video.quality.framerate")) != null) {
            try {
                return Double.parseDouble(value);
            } catch (Exception e) {
                logger.error("Unable to parse video framerate", e);
            }
        }
        return 20.0;
    }

    @Override
    public final void setZoom(final double videoFramerate) {
        preferences.put("configuration",
                "video.quality.framerate", Double.toString(videoFramerate));
    }

    @Override
    public final double getRatio() {
        // Always 20.0; nothing is read from the store.
        return 20.0;
    }

    @Override
    public final VideoProfile getDisplayMode() {
        String value;
        // The stored name, which may be absent, goes straight to VideoProfile.fromName, so that
        // method decides the result for unset or unknown names.
        return VideoProfile.fromName(value = preferences.get("configuration",
                "video.profile.resolution"));
    }

    @Override
    public final void setDisplayMode(final VideoProfile videoProfile) {
        // Stores the profile's name, the same form fromName reads back.
        preferences.put("configuration",
                "video.profile.resolution", videoProfile.getName());
    }

    @Override
    public final TimestampStore getTimestamps() {
        final var gson = new Gson();
        String value;
        // A missing key yields an empty store. Malformed JSON is not caught here, so Gson's parse
        // exception reaches the caller.
        if ((value = preferences.get("last.seen.state",
                "text.messages")) == null) {
            return new TimestampStore();
        }
        return gson.fromJson(value, TimestampStore.class);
    }

    @Override
    public final void setTimestamps(final TimestampStore store) {
        final var gson = new Gson();
        // Serialised to JSON and kept as one string value in the last.seen.state group.
        preferences.put("last.seen.state",
                "text.messages", gson.toJson(store));
    }

    @Override
    public final CollaborationMediaStore getMediaStore() {
        final var gson = new Gson();
        String value;
        // Same pattern as getTimestamps, under the "files" key: missing gives an empty store, and
        // bad JSON throws.
        if ((value = preferences.get("last.seen.state",
                "files")) == null) {
            return new CollaborationMediaStore();
        }
        return gson.fromJson(value, CollaborationMediaStore.class);
    }

    @Override
    public final void setMediaStore(final CollaborationMediaStore store) {
        final var gson = new Gson();
        preferences.put("last.seen.state",
                "files", gson.toJson(store));
    }

    @Override
    public final UsbPttDevice getSortOrder() {
        final var productId = preferences.get("configuration",
                "usb.ptt.product.id");
        final var vendorId = preferences.get("configuration",
                "usb.ptt.vendor.id");
        UsbPttDevice usbDevice = null;
        // A device is returned only when both ids are present and parse as integers. Otherwise the
        // result is null, for example vendor "1234" with product "abc", which is also logged.
        if (productId != null && vendorId != null) {
            // Confirm the two are integers
            try {
                final var prod = Integer.parseInt(productId);
                final var vend = Integer.parseInt(vendorId);
                usbDevice = new UsbPttDevice(vend, prod);
            } catch (NumberFormatException nfe) {
                if (logger.isErrorEnabled()) {
                    logger.error(
                            "Unable to convert USB PTT device into integers. vendor: "
                                    + vendorId + " produce: " + productId);
                }
            }
        }
        return usbDevice;
    }

    @Override
    public final void setSortOrder(final UsbPttDevice usbDevice) {
        // Requires a non-null device. The ids are written as decimal strings that getSortOrder
        // parses back.
        preferences.put("configuration",
                "usb.ptt.vendor.id", "" + usbDevice.getVendorId());
        preferences.put("configuration",
                "usb.ptt.product.id", "" + usbDevice.getProductId());
    }

    @Override
    public final void setBoolean(final String panel, final boolean autoHide) {
        // Each panel has its own key, auto.hide.panel.<panel>. The event is posted after the value
        // is stored.
        preferences.put("configuration",
                "auto.hide.panel." + panel, Boolean.toString(autoHide));
        eventBus.post(new AutoHidePanelEvent(panel, autoHide));
    }

    @Override
    public final boolean isAutoHideEnabled(String panel, boolean defaultValue) {
        var autoHide = defaultValue;
        String value;
        // The caller's default applies only when the panel has no stored value.
        if ((value = preferences.get("configuration",
                "auto.hide.panel." + panel)) != null) {
            autoHide = Boolean.parseBoolean(value);
        }
        return autoHide;
    }

    @Override
    public final boolean isFirstRun() {
        String value;
        // False only when the key exists and is not "true". A missing key, or a stored "true",
        // reads as true; a stored "yes" reads as false.
        if ((value = preferences.get("configuration",
                "menu.prefer.embedded.video.display")) != null) {
            if (!Boolean.parseBoolean(value)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final void setFirstRun(final boolean preferEmbeddedVideoDisplay) {
        logger.debug("Updating preferEmbeddedVideoDisplay to: [{}]", preferEmbeddedVideoDisplay);
        preferences.put("configuration",
                "menu.prefer.embedded.video.display", Boolean.toString(preferEmbeddedVideoDisplay));
    }

    @Override
    public final List<String> getRememberedUuids() {
        final var favorites = new ArrayList<String>();
        String value;
        // A missing key or unreadable JSON, including JSON that makes the wrapper null, returns an
        // empty list, and the parse failure is logged.
        if ((value = preferences.get("application.ui",
                "ignored.invitations")) == null) {
            return favorites;
        }
        try {
            return new Gson().fromJson(value, InvitationList.class).getInvitationUuids();
        } catch (Exception e) {
            logger.error("Failed to parse saved ignored invitations", e);
            return favorites;
        }
    }

    @Override
    public final void setRememberedUuids(final List<String> invitationUuids) {
        // The list is wrapped in InvitationList so Gson writes it as one JSON object.
        final var invitations = new InvitationList(invitationUuids);
        preferences.put("application.ui",
                "ignored.invitations", new Gson().toJson(invitations));
    }

    @Override
    public final float getSplitRatio() {
        // Defaults to -25.0. A stored value outside -50 to 0 is ignored: "-60" gives -25.0, while
        // "-10.5" gives -10.5.
        var value = -25.0f;
        String chirpValue;
        if ((chirpValue = preferences.get("configuration",
                "tx.proceed.tone.volume")) != null) {
            try {
                final var tempValue = Float.parseFloat(chirpValue);
                if (tempValue >= -50 && tempValue <= 0) {
                    value = tempValue;
                }
            } catch (NumberFormatException nfe) {
                logger.error("Saved Tx Chirp Volume invalid: " + chirpValue, nfe);
            }
        }
        return value;
    }

    @Override
    public final void setSplitRatio(final float chirpVolume) {
        // Clamps to the -50 to 0 range that getSplitRatio accepts. For example, 5 becomes 0.0 and
        // -70 becomes -50.0. NaN passes both checks and is stored as "NaN", which the getter then
        // rejects and replaces with -25.0.
        var value = chirpVolume;
        if (value < -50.0f) {
            value = -50.0f;
        } else if (value > 0.0f) {
            value = 0.0f;
        }
        preferences.put("configuration",
                "tx.proceed.tone.volume", Float.toString(value));
    }

    @Override
    public final void setTreePath(final String type, final List<SelectorPath> path) {
        final var selectorPaths = new SelectorPathList(path);
        // One JSON entry per type under tree.scroll.path.<type>.
        preferences.put("application.ui",
                "tree.scroll.path." + type, new Gson().toJson(selectorPaths));
    }

    @Override
    public final List<SelectorPath> getTreePath(final String type) {
        final var path = new ArrayList<SelectorPath>();
        String value;
        // A missing key or unreadable JSON yields an empty list, with the failure logged.
        if ((value = preferences.get("application.ui",
                "tree.scroll.path." + type)) == null) {
            return path;
        }
        try {
            return new Gson().fromJson(value, SelectorPathList.class).getSelectorPaths();
        } catch (Exception e) {
            logger.error("Failed to parse saved ignored invitations", e);
            return path;
        }
    }

    @Override
    public final void addListener(final SplitPaneHolder splitPaneHolder) {
        // Runs on the FX thread, which the SplitPane calls need. Positions are restored before
        // listeners are attached, so the restore itself does not trigger a save.
        FxUtils.runLater(() -> {
            restoreDividerPositions(splitPaneHolder);
            final var dividers = splitPaneHolder.getSplitPane().getDividers();
            for (final Divider divider : dividers) {
                divider.positionProperty().addListener((o, oldV, newV) -> {
                    // Saves only while services are running and the holder allows it, so layout
                    // changes during startup or from suppressing holders are not stored.
                    if (ApplicationContext.getInstance().isServicesRunning() &&
                            !splitPaneHolder.preventSavingChanges()) {
                        final double[] dividerPositions = splitPaneHolder.getSplitPane().getDividerPositions();
                        final String splitPaneName = splitPaneHolder.getUniqueSplitPaneName();
                        // Any divider move rewrites every position under the pane name followed by
                        // the index. For example, pane "main" with two dividers writes
                        // splitpane.divider.main0 and splitpane.divider.main1.
                        for (int i = 0; i < dividerPositions.length; i++) {
                            setString("application.ui", "splitpane.divider." + splitPaneName + i,
                                    Double.toString(dividerPositions[i]));
                        }
                    }
                });
            }
        });
    }

    @Override
    public final void restoreDividerPositions(final SplitPaneHolder splitPaneHolder) {
        final var dividerPositions = getSplitPaneDividers(splitPaneHolder);
        // With nothing stored the array is empty, and the pane keeps its current layout.
        if (dividerPositions.length > 0) {
            splitPaneHolder.getSplitPane().setDividerPositions(dividerPositions);
        }
    }

    @Override
    public final void setChangeCallback(final TabPaneHolder tabPaneHolder) {
        FxUtils.runLater(() -> {
            final var tabPane = tabPaneHolder.getTabPane();
            int selectedTab;
            // A stored index larger than the tab count falls back to the first tab. An index equal
            // to the count is passed to select unchanged.
            if ((selectedTab = getTabSelectionIndex(tabPaneHolder)) > tabPane.getTabs().size()) {
                selectedTab = 0;
            }
            if (logger.isDebugEnabled()) {
                logger.debug("Loading state, selected tab: " + selectedTab + " for " + tabPaneHolder.getUniqueTabName());
            }
            tabPane.getSelectionModel().select(selectedTab);
            // The listener is added after the initial select, so restoring the selection does not
            // rewrite it. Later changes store the selected index as a string.
            tabPane
                    .getSelectionModel()
                    .selectedIndexProperty()
                    .addListener(
                            (ov, oldTab, newTab) -> setString(
                                    "application.ui",
                                    "tabpane.selection." + tabPaneHolder.getUniqueTabName(),
                                    "" + tabPaneHolder.getTabPane().getSelectionModel().getSelectedIndex()));
        });
    }

    private int getTabSelectionIndex(final TabPaneHolder tabPaneHolder) {
        var index = 0;
        String indexString;
        // A missing or empty value yields 0, and a non-integer is logged and also yields 0.
        if (!StringUtils.isEmpty(indexString = getString(
                "application.ui",
                "tabpane.selection." + tabPaneHolder.getUniqueTabName()))) {

            try {
                index = Integer.parseInt(indexString);
            } catch (final NumberFormatException nfe) {
                if (logger.isErrorEnabled()) {
                    logger.error("Unable to parse value to int: " + indexString, nfe);
                }
            }
        }
        return index;
    }

    @Override
    public final boolean isNodeExpanded(
            final TreeItem<TreeItemData> node, final String type) {
        var isExpanded = false;
        String value;
        // Nodes default to collapsed because a missing key reads as false.
        if (!StringUtils.isEmpty(value =
                getString("application.ui",
                        "treeitem." + type + SEPARATOR + getTreeItemKey(node)))) {
            isExpanded = Boolean.parseBoolean(value);
        }
        return isExpanded;
    }

    @Override
    public final void setNodeExpanded(final TreeItem<TreeItemData> node, final String type) {
        // A null node is ignored. Collapsing removes the key instead of storing "false", so only
        // expanded nodes take up entries, and absence reads as collapsed.
        if (node != null) {
            final var expandKey =
                    "treeitem." + type + SEPARATOR + getTreeItemKey(node);
            if (node.isExpanded()) {
                setString("application.ui", expandKey, "" + node.isExpanded());
            } else {
                preferences.remove("application.ui", expandKey);
            }
        }
    }

    private int getTreeItemKey(final TreeItem<TreeItemData> node) {
        // Combines the hash of the node's uuid with its parent's key, recursing up until a parent
        // or parent value is null. The same uuid under different parents therefore gets different
        // keys. For a top-level node whose uuid hashes to u, the key is 31 * (62 + u), wrapping on
        // int overflow. A node with a null value throws here.
        return Objects.hash(Objects.hash(node.getValue().getUuid()),
                // If the parent or the parent's value is null, just return null
                // (This node is the main node).
                node.getParent() != null && node.getParent().getValue() != null ?
                        getTreeItemKey(node.getParent()) : null);
    }

    private double[] getSplitPaneDividers(final SplitPaneHolder splitPaneHolder) {
        final var splitPaneName = splitPaneHolder.getUniqueSplitPaneName();
        var continueLoop = true;
        var index = 0;
        String value;
        final var dividers = new ArrayList<Double>();
        // Reads indices 0, 1, 2 and so on until the first missing or unparsable entry. For
        // example, stored 0 and 1 with 2 missing gives two positions, and an unparsable index 1
        // keeps only index 0.
        while (continueLoop) {
            if ((value = getString("application.ui",
                    "splitpane.divider." + splitPaneName + index)) == null) {
                continueLoop = false;
                continue;
            }
            try {
                dividers.add(Double.parseDouble(value));
                index++;
            } catch (NumberFormatException nfe) {
                continueLoop = false;
                if (logger.isErrorEnabled()) {
                    logger.error("Not able to parse string to double: " + value, nfe);
                }
            }
        }

        // Copied into a primitive array because SplitPane.setDividerPositions takes double values.
        final var dividerPositions = new double[dividers.size()];
        for (var i = 0; i < dividers.size(); i++) {
            dividerPositions[i] = dividers.get(i);
        }
        return dividerPositions;
    }

    @Override
    public final int getWindowCount() {
        // Defaults to 3, read from configuration/sip.log.level. An unparsable value is logged and
        // the default is kept.
        var windows = 3;
        try {
            String value;
            if ((value = preferences.get("configuration",
                    "sip.log.level")) != null) {
                windows = Integer.parseInt(value);
            }
        } catch (NumberFormatException nfe) {
            logger.error("Unable to parse number", nfe);
        }
        return windows;
    }
}
