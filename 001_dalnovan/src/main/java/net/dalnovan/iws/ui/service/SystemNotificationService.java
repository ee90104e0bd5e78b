/*
 * Turns backend session, login, auto-start and sleep-prevention events into a system tray icon,
 * its popup menu and desktop notifications. The constructor looks up shared services and calls
 * setup, which builds the menu and icon and returns the notification helper, or null when no tray
 * is created. onEvent arrives from the event bus for the types listed in getNotifyTypes. It
 * updates the state label, logout item, checkboxes and icon image by posting AWT changes with
 * SwingUtilities.invokeLater. Menu actions that open dialogs go through UiRunner instead. A
 * balloon message is raised only while the main stage is not focused.
 */
package net.dalnovan.iws.ui.service;

import java.awt.CheckboxMenuItem;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javafx.stage.Stage;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;

import net.dalnovan.iws.application.ApplicationContext;
import net.dalnovan.iws.application.I18N;
import net.dalnovan.iws.application.UiRunner;
import net.dalnovan.iws.ui.SystemArgs;
import net.dalnovan.iws.ui.dialogs.ConfirmLogoutDialog;
import net.dalnovan.iws.ui.dialogs.ConfirmQuitDialog;
import net.dalnovan.iws.ui.dialogs.update.UpdateRunningLogoutWarnDialog;
import net.dalnovan.iws_desktop_context.backend.event.Event;
import net.dalnovan.iws_desktop_context.backend.event.EventType;
import net.dalnovan.iws_desktop_context.backend.event.LoginStatusEvent;
import net.dalnovan.iws_desktop_context.backend.event.PreventSystemSleepEvent;
import net.dalnovan.iws_desktop_context.backend.event.SessionStatusEvent;
import net.dalnovan.iws_desktop_context.backend.event.SystemAutoStartChangedEvent;
import net.dalnovan.iws_desktop_context.backend.eventbus.EventListener;
import net.dalnovan.iws_desktop_context.context.EdgeContext;
import net.dalnovan.system.notifications.SystemNotification;
import net.dalnovan.system.notifications.SystemNotificationBuilder;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SystemNotificationService implements EventListener {

    private static final Logger LOGGER = LogManager.getLogger(SystemNotificationService.class);
    /**
     * The black image stands for every state except connected; the red one is set after login
     * completes or the session reconnects.
     */
    private static final String ICON_DISCONNECTED = "/images/branding/system_tray/menu-bar-icon-black-reverse.png";
    private static final String ICON_CONNECTED = "/images/branding/system_tray/menu-bar-icon-red-reverse.png";

    private final PrimaryStageService mStageService;
    private final EdgeContext mEdgeContext;
    private final SystemArgs mSystemArgs;
    /**
     * Stays null when the tray is unsupported, the app runs as a local instance, or setup threw;
     * onEvent then ignores every event.
     */
    private SystemNotification mSystemNotification;
    /**
     * These widgets are created only inside setup, and only for the menu entries that were added,
     * so the invokeLater helpers null-check them before use.
     */
    private SystemTray mSystemTray;
    private MenuItem mStateMenuItem;
    private MenuItem mLogoutMenuItem;
    private CheckboxMenuItem mPreventSystemSleep;
    private CheckboxMenuItem mAutoStartMenuItem;
    private TrayIcon mTrayIcon;

    /**
     * The services must be read before setup runs, because setup consults mSystemArgs and
     * mEdgeContext.
     */
    public SystemNotificationService() {
        mStageService = ApplicationContext.get(PrimaryStageService.class);
        mEdgeContext = ApplicationContext.get(EdgeContext.class);
        mSystemArgs = ApplicationContext.get(SystemArgs.class);
        mSystemNotification = setup();
    }

    private SystemNotification setup() {
        SystemNotification systemNotification = null;
        // A local instance gets no tray at all, and neither does a platform without tray support,
        // so the method falls through and returns null.
        if (SystemTray.isSupported() && !mSystemArgs.isLocalInstance()) {
            try {
                mSystemTray = SystemTray.getSystemTray();
                PopupMenu popup = new PopupMenu();
                addState(popup);
                popup.addSeparator();

                // Each checkbox is added only when the backend supports its feature; otherwise its
                // field stays null and the matching events change nothing.
                if (mEdgeContext.isSystemAutoStartSupported()) {
                    addAutoStart(popup);
                }

                if (mEdgeContext.isPreventSystemSleepSupported()) {
                    addSystemSleep(popup);
                }
                popup.addSeparator();

                addLogout(popup);
                // Logout is disabled until a LoginStatusEvent reports EPSW_COMPLETE; a LogoutEvent
                // disables it again.
                setLogoutEnabled(false);

                addQuit(popup);

                // The raw resource image gives the TrayIcon something to hold; the next call
                // replaces it with a copy scaled to the tray size.
                mTrayIcon = new TrayIcon(Toolkit.getDefaultToolkit().getImage(getClass().getResource(ICON_DISCONNECTED)));
                setSystemTrayIcon(ICON_DISCONNECTED);
                mTrayIcon.setToolTip(I18N.get("main_title_edge_iws"));
                // The tray icon's action event brings the primary stage to the front when one
                // exists.
                mTrayIcon.addActionListener((actionEvent) -> {
                    PrimaryStageService primaryStageService = ApplicationContext.get(PrimaryStageService.class);
                    if ((primaryStageService != null) && (primaryStageService.getPrimaryStage() != null)) {
                        primaryStageService.getPrimaryStage().requestFocus();
                    }
                });

                mTrayIcon.setPopupMenu(popup);
                // The icon must be in the tray before SystemNotificationBuilder wraps it, so
                // notifications have a live icon to show from.
                mSystemTray.add(mTrayIcon);
                systemNotification = SystemNotificationBuilder.createInstance(mTrayIcon);
            } catch (Exception e) {
                LOGGER.error("Tray Icons could NOT be initialized!", e);
            }
        }
        return systemNotification;
    }

    /**
     * A disabled item that only shows text; updateStateItem later swaps in connecting, connected,
     * reconnecting or VPN-starting labels.
     */
    private void addState(PopupMenu menu) {
        mStateMenuItem = new MenuItem(I18N.get("label_state_disconnected"));
        mStateMenuItem.setEnabled(false);
        menu.add(mStateMenuItem);
    }

    private void addAutoStart(PopupMenu menu) {
        mAutoStartMenuItem = new CheckboxMenuItem(I18N.get("checkbox_auto_start_auto_reconnect"));
        // Initial state is taken from the context. AWT's setState fires no item event, so this
        // does not call the listener below.
        mAutoStartMenuItem.setState(mEdgeContext.isSystemAutoStartEnabled());
        // One checkbox drives two settings: toggling it sets both system auto-start and forced
        // reconnect to the same value.
        mAutoStartMenuItem.addItemListener((action) -> {
            mEdgeContext.setSystemAutoStart(mAutoStartMenuItem.getState());
            mEdgeContext.setForceReconnectEnabled(mAutoStartMenuItem.getState());
        });
        menu.add(mAutoStartMenuItem);
    }

    private void addLogout(PopupMenu menu) {
        mLogoutMenuItem = new MenuItem(I18N.get("title_logout"));
        // The click arrives on the AWT thread; UiRunner hands the dialog work off so the
        // stage-owned dialog is built outside it.
        mLogoutMenuItem.addActionListener((action) -> UiRunner.run(() -> {
            ConfirmLogoutDialog confirmLogoutDialog = new ConfirmLogoutDialog(mStageService.getPrimaryStage());
            confirmLogoutDialog.show();
            confirmLogoutDialog.requestFocus();
        }));
        menu.add(mLogoutMenuItem);
    }

    private void addSystemSleep(PopupMenu menu) {
        mPreventSystemSleep = new CheckboxMenuItem(I18N.get("label_disable_system_sleep"));
        // The listener is attached before the initial setState, which is harmless because
        // programmatic setState raises no item event.
        mPreventSystemSleep.addItemListener((action) -> {
            LOGGER.debug("user selected prevent system sleep: " + mPreventSystemSleep.getState());
            mEdgeContext.setPreventSystemSleep(mPreventSystemSleep.getState());
        });
        //Set the current state
        mPreventSystemSleep.setState(mEdgeContext.isPreventSystemSleep());
        menu.add(mPreventSystemSleep);
    }

    private void addQuit(PopupMenu menu) {
        MenuItem item = new MenuItem(I18N.get("label_quit_application"));
        item.addActionListener((event) -> UiRunner.run(() -> {
            EdgeContext edgeContext = ApplicationContext.get(EdgeContext.class);
            // While an update is downloading, the quit item shows a warning dialog instead of the
            // quit confirmation.
            if (edgeContext != null && edgeContext.getUpdateManager().isDownloadingUpdate()) {
                UpdateRunningLogoutWarnDialog dialog = new UpdateRunningLogoutWarnDialog(mStageService.getPrimaryStage());
                dialog.show();
                dialog.requestFocus();
            } else {
                ConfirmQuitDialog confirmQuitDialog = new ConfirmQuitDialog(mStageService.getPrimaryStage());
                confirmQuitDialog.show();
                confirmQuitDialog.requestFocus();
            }
        }));
        menu.add(item);
    }

    /**
     * Events may arrive on any thread, so this and the helpers below queue AWT menu changes onto
     * the event dispatch thread.
     */
    private void updateStateItem(String label) {
        SwingUtilities.invokeLater(() -> {
            if (mStateMenuItem != null) {
                mStateMenuItem.setLabel(label);
            }
        });

    }

    private void setLogoutEnabled(boolean enabled) {
        SwingUtilities.invokeLater(() -> {
            if (mLogoutMenuItem != null) {
                mLogoutMenuItem.setEnabled(enabled);
            }
        });
    }

    private void setAutoStartMenuItem(boolean isAutoStart) {
        SwingUtilities.invokeLater(() -> {
            if (mAutoStartMenuItem != null) {
                mAutoStartMenuItem.setState(isAutoStart);
            }
        });

    }

    private void setSystemTrayIcon(String iconPath) {
        SwingUtilities.invokeLater(() -> {
            try {
                // Flushing frees the pixel data held by the image being replaced.
                mTrayIcon.getImage().flush();
                Dimension trayIconSize = mSystemTray.getTrayIconSize();
                BufferedImage trayIconImage = ImageIO.read(getClass().getResource(iconPath));
                // A height of -1 keeps the aspect ratio; for example, a 32x32 resource in a 16x16
                // tray slot is scaled to 16x16.
                Image image = trayIconImage.getScaledInstance(trayIconSize.width, -1, Image.SCALE_SMOOTH);
                mTrayIcon.setImage(image);
            } catch (IOException e) {
                LOGGER.error("Unable to resize tray image", e);
            }
        });
    }

    private void setPreventSleepCheck(boolean isChecked) {
        SwingUtilities.invokeLater(() -> {
            if (mPreventSystemSleep != null) {
                mPreventSystemSleep.setState(isChecked);
            }
        });
    }

    @Override
    public void onEvent(Event event) {
        // Without a notification helper no tray was created, so nothing here has to be updated.
        if (mSystemNotification == null) {
            return;
        }

        switch (event.getEventType()) {
            case SessionStatusEvent -> {
                SessionStatusEvent statusEvent = (SessionStatusEvent) event;
                String title = I18N.get("main_title_edge_iws");
                // RECONNECTING and RECONNECTED both raise a notification and update the label and
                // icon. DISCONNECTED changes only the label and icon, and other statuses are
                // ignored.
                if (statusEvent.getStatus() == SessionStatusEvent.Status.RECONNECTING) {
                    String label = I18N.get("label_state_reconnecting");
                    safeDisplaySystemNotification(title, label);
                    updateStateItem(label);
                    setSystemTrayIcon(ICON_DISCONNECTED);

                } else if (statusEvent.getStatus() == SessionStatusEvent.Status.RECONNECTED) {
                    String label = I18N.get("label_state_connected");
                    safeDisplaySystemNotification(title, label);
                    updateStateItem(label);
                    setSystemTrayIcon(ICON_CONNECTED);

                } else if (statusEvent.getStatus() == SessionStatusEvent.Status.DISCONNECTED) {
                    updateStateItem(I18N.get("label_state_disconnected"));
                    setSystemTrayIcon(ICON_DISCONNECTED);
                }
            }
            case LoginStatusEvent -> {
                LoginStatusEvent loginStatusEvent = (LoginStatusEvent) event;
                String title = I18N.get("main_title_edge_iws");
                // Only EPSW_COMPLETE enables logout and sets the connected icon. The two
                // intermediate statuses just relabel the state item.
                if (loginStatusEvent.getLoginStatus() == LoginStatusEvent.LoginStatus.EPSW_COMPLETE) {
                    String label = I18N.get("label_state_connected");
                    safeDisplaySystemNotification(title, label);
                    setLogoutEnabled(true);
                    setSystemTrayIcon(ICON_CONNECTED);
                    updateStateItem(label);

                } else if (loginStatusEvent.getLoginStatus() == LoginStatusEvent.LoginStatus.EPSW_CONTACTING_SERVER) {
                    updateStateItem(I18N.get("label_state_connecting"));

                } else if (loginStatusEvent.getLoginStatus() == LoginStatusEvent.LoginStatus.VPN_STARTING) {
                    updateStateItem(I18N.get("login_vpn_starting_message"));
                }
            }
            // These two cases sync the checkboxes with changes made elsewhere; since setState
            // fires no item event, the change is not written back to the context.
            case SystemAutoStartChangedEvent -> {
                SystemAutoStartChangedEvent autoStartEvent = (SystemAutoStartChangedEvent) event;
                setAutoStartMenuItem(autoStartEvent.isAutoStartEnabled());
            }
            case PreventSystemSleepEvent -> {
                PreventSystemSleepEvent systemSleepEvent = (PreventSystemSleepEvent) event;
                setPreventSleepCheck(systemSleepEvent.isPreventSystemSleep());
            }
            case LogoutEvent ->
                setLogoutEnabled(false);
        }
    }

    private void safeDisplaySystemNotification(String title, String label) {
        // The null check repeats onEvent's guard. A message is skipped while the user is looking
        // at the main window.
        if (!isStageFocused() && (mSystemNotification != null)) {
            mSystemNotification.displayMessage(title, label);
        }
    }

    private boolean isStageFocused() {
        boolean isFocused = false;
        Stage stage = mStageService.getPrimaryStage();
        if ((stage != null) && (stage.isFocused())) {
            isFocused = true;
        }
        return isFocused;
    }

    @Override
    public List<EventType> getNotifyTypes() {
        List<EventType> eventTypes = new ArrayList<>();
        eventTypes.add(EventType.SessionStatusEvent);
        eventTypes.add(EventType.LoginStatusEvent);
        eventTypes.add(EventType.SystemAutoStartChangedEvent);
        eventTypes.add(EventType.LogoutEvent);
        eventTypes.add(EventType.PreventSystemSleepEvent);
        return eventTypes;
    }
}
