/*
 * Puts a tray icon with a popup menu on the desktop and keeps it in step with backend events. The
 * constructor gets its collaborators from ApplicationContext and builds the tray in setup. setup
 * returns the notification sender, or null when the tray is unsupported, the instance is local, or
 * a step throws. onEvent receives the types listed in getNotifyTypes and updates the state label,
 * icon, logout, auto-start and sleep items; these later changes are posted with
 * SwingUtilities.invokeLater, while dialogs open through UiRunner. A pop-up message appears only
 * when the connection status differs from the last one recorded and the primary stage is not
 * focused.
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

import javafx.beans.binding.StringBinding;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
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
  private final PrimaryStageService mStageService;
  private final EdgeContext mEdgeContext;
  private final SystemArgs mSystemArgs;
  private final SystemNotification mSystemNotification;
  private final StringBinding mQuitBinding;
  /**
   * Each label binding below gets a listener in its add method that relabels the matching AWT item
   * when the localized text changes.
   */
  private final StringBinding mAutoStartBinding = I18N.createStringBinding("checkbox_auto_start_auto_reconnect");
  private final StringBinding mLogoutBinding = I18N.createStringBinding("title_logout");
  private final StringBinding mPreventSleepBinding = I18N.createStringBinding("label_disable_system_sleep");
  /**
   * Holds the binding the state item currently follows; setting a new binding fires the listener
   * from addState, which relabels the item and subscribes to that binding's text.
   */
  private final ObjectProperty<StringBinding> mStateBinding = new SimpleObjectProperty<>();
  private SystemTray mSystemTray;
  private MenuItem mStateMenuItem;
  private MenuItem mLogoutMenuItem;
  private CheckboxMenuItem mPreventSystemSleep;
  private TrayIcon mTrayIcon;
  private MenuItem mQuit;
  private CheckboxMenuItem mAutoStartMenuItem;
  /**
   * Last status passed to safeDisplaySystemNotification, used to drop repeats; null until the
   * first one. volatile makes a write visible to whichever thread delivers the next event.
   */
  private volatile SessionStatusEvent.Status mPrevConnState;

  public SystemNotificationService() {
    mStageService = ApplicationContext.get(PrimaryStageService.class);
    mEdgeContext = ApplicationContext.get(EdgeContext.class);
    mSystemArgs = ApplicationContext.get(SystemArgs.class);
    mQuitBinding = I18N.createStringBinding("label_quit_application", mSystemArgs.getVendor().getAppName(mSystemArgs));
    // Runs last, because setup reads mSystemArgs, mEdgeContext and the label bindings assigned
    // above.
    mSystemNotification = setup();
  }

  private SystemNotification setup() {
    SystemNotification systemNotification = null;
    if (SystemTray.isSupported() && !mSystemArgs.isLocalInstance()) {
      try {
        // mTrayIcon is still null on the first call from the constructor, so removal only happens
        // if setup runs again.
        if (mTrayIcon != null) { // remove so we don't get double tray icons
          mSystemTray.remove(mTrayIcon);
        }
        mSystemTray = SystemTray.getSystemTray();
        PopupMenu popup = new PopupMenu();

        addState(popup);
        popup.addSeparator();
        if (mEdgeContext.isSystemAutoStartSupported())
          addAutoStart(popup);
        if (mEdgeContext.isPreventSystemSleepSupported())
          addSystemSleep(popup);
        popup.addSeparator();
        addLogout(popup);
        // Logout stays disabled until login reports EPSW_COMPLETE, and a LogoutEvent disables it
        // again.
        setLogoutEnabled(false);
        addQuit(popup);

        String disconnectedIcon = mSystemArgs.getVendor().getTrayDisconnectedIcon();
        // The icon is first created from the unscaled image; setSystemTrayIcon then replaces it on
        // the Swing thread with a copy scaled to the tray size.
        mTrayIcon = new TrayIcon(Toolkit.getDefaultToolkit().getImage(getClass().getResource(disconnectedIcon)));
        setSystemTrayIcon(disconnectedIcon);
        mTrayIcon.setToolTip(mSystemArgs.getVendor().getAppName(mSystemArgs));
        // Activating the icon brings the primary stage to the front on the FX thread. The service
        // is looked up at click time, and nothing happens if it or its stage is not set yet.
        mTrayIcon.addActionListener(actionEvent -> {
          PrimaryStageService primaryStageService = ApplicationContext.get(PrimaryStageService.class);
          if (primaryStageService != null && primaryStageService.getPrimaryStage() != null) {
            UiRunner.run(() -> primaryStageService.getPrimaryStage().requestFocus());
          }
        });
        mTrayIcon.setPopupMenu(popup);
        mSystemTray.add(mTrayIcon);
        // Any exception in the steps above is caught and logged and null is returned, so
        // mSystemNotification stays null and pop-ups are skipped.
        systemNotification = SystemNotificationBuilder.createInstance(mTrayIcon);
      } catch (Exception e) {
        LOGGER.error("Tray Icons could NOT be initialized!", e);
      }
    }
    return systemNotification;
  }

  private void addState(PopupMenu menu) {
    mStateMenuItem = new MenuItem();
    // This listener must be registered before the first set below; otherwise the initial
    // disconnected text would never reach the item.
    mStateBinding.addListener((observable, oldValue, newValue) -> {
      SwingUtilities.invokeLater(() -> mStateMenuItem.setLabel(newValue.get()));
      newValue.addListener((o, old, text) -> SwingUtilities.invokeLater(() -> mStateMenuItem.setLabel(text)));
    });
    mStateBinding.set(I18N.createStringBinding("label_state_disconnected"));
    // Disabled so the item only displays the state and cannot be clicked.
    mStateMenuItem.setEnabled(false);
    menu.add(mStateMenuItem);
  }

  private void addAutoStart(PopupMenu menu) {
    mAutoStartMenuItem = new CheckboxMenuItem(mAutoStartBinding.get());
    mAutoStartBinding.addListener((observable, oldValue, newValue) -> SwingUtilities.invokeLater(() -> mAutoStartMenuItem.setLabel(newValue)));
    mAutoStartMenuItem.setState(mEdgeContext.isSystemAutoStartEnabled());
    // Toggling one item writes both system auto-start and forced reconnect with the same value.
    mAutoStartMenuItem.addItemListener(action -> {
      mEdgeContext.setSystemAutoStart(mAutoStartMenuItem.getState());
      mEdgeContext.setForceReconnectEnabled(mAutoStartMenuItem.getState());
    });
    menu.add(mAutoStartMenuItem);
  }

  private void addLogout(PopupMenu menu) {
    mLogoutMenuItem = new MenuItem(mLogoutBinding.get());
    mLogoutBinding.addListener((observable, oldValue, newValue) -> SwingUtilities.invokeLater(() -> mLogoutMenuItem.setLabel(newValue)));
    mLogoutMenuItem.addActionListener(action -> UiRunner.run(() -> {
      ConfirmLogoutDialog confirmLogoutDialog = new ConfirmLogoutDialog(mStageService.getPrimaryStage());
      confirmLogoutDialog.show();
      confirmLogoutDialog.requestFocus();
    }));
    menu.add(mLogoutMenuItem);
  }

  private void addSystemSleep(PopupMenu menu) {
    mPreventSystemSleep = new CheckboxMenuItem(mPreventSleepBinding.get());
    mPreventSleepBinding.addListener((observable, oldValue, newValue) -> SwingUtilities.invokeLater(() -> mPreventSystemSleep.setLabel(newValue)));
    mPreventSystemSleep.addItemListener(action -> {
      LOGGER.debug("user selected prevent system sleep: " + mPreventSystemSleep.getState());
      mEdgeContext.setPreventSystemSleep(mPreventSystemSleep.getState());
    });
    mPreventSystemSleep.setState(mEdgeContext.isPreventSystemSleep());
    menu.add(mPreventSystemSleep);
  }

  private void addQuit(PopupMenu menu) {
    mQuit = new MenuItem(mQuitBinding.get());
    mQuitBinding.addListener((observable, oldValue, newValue) -> SwingUtilities.invokeLater(() -> mQuit.setLabel(newValue)));
    // Reads the update manager at click time: a running download shows the update warning dialog
    // instead of the quit confirmation.
    mQuit.addActionListener(action -> UiRunner.run(() -> {
      EdgeContext edgeContext = ApplicationContext.get(EdgeContext.class);
      if (edgeContext != null && edgeContext.getUpdateManager().isDownloadingUpdate()) {
        UpdateRunningLogoutWarnDialog dialog =  new UpdateRunningLogoutWarnDialog(mStageService.getPrimaryStage());
        dialog.show();
        dialog.requestFocus();
      } else {
        ConfirmQuitDialog confirmQuitDialog = new ConfirmQuitDialog(mStageService.getPrimaryStage());
        confirmQuitDialog.show();
        confirmQuitDialog.requestFocus();
      }
    }));
    menu.add(mQuit);
  }

  private void setStateStringId(String labelId) {
    mStateBinding.set(I18N.createStringBinding(labelId));
  }

  /**
   * The null check covers calls made when the tray was never built; the change is posted to the
   * Swing thread like the other menu updates.
   */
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

  /**
   * Drops the old image data, reloads the resource and scales it to the tray width; height -1
   * keeps the aspect ratio, so a 64x48 image in a 16-wide tray becomes 16x12. On IOException the
   * error is logged and the current image stays.
   */
  private void setSystemTrayIcon(String iconPath) {
    SwingUtilities.invokeLater(() -> {
      try {
        mTrayIcon.getImage().flush();
        Dimension trayIconSize = mSystemTray.getTrayIconSize();
        BufferedImage trayIconImage = ImageIO.read(getClass().getResource(iconPath));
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
    // Without a tray icon, no menu items exist to update, so every event is ignored.
    if (mTrayIcon == null) return; // Tray Icon not supported. Notifications are checked where they are shown.
    String disconnectedIcon = mSystemArgs.getVendor().getTrayDisconnectedIcon();
    String connectedIcon = mSystemArgs.getVendor().getTrayConnectedIcon();
    switch (event.getEventType()) {
      case SessionStatusEvent:
        SessionStatusEvent statusEvent = (SessionStatusEvent) event;
        // RECONNECTING and RECONNECTED raise a pop-up, while DISCONNECTED only updates the label
        // and icon and leaves mPrevConnState as it was; other statuses change nothing.
        if (statusEvent.getStatus() == SessionStatusEvent.Status.RECONNECTING) {
          String labelId = "label_state_reconnecting";
          safeDisplaySystemNotification(SessionStatusEvent.Status.RECONNECTING, labelId);
          setStateStringId(labelId);
          setSystemTrayIcon(disconnectedIcon);
        } else if (statusEvent.getStatus() == SessionStatusEvent.Status.RECONNECTED) {
          String labelId = "label_state_connected";
          safeDisplaySystemNotification(SessionStatusEvent.Status.RECONNECTED, labelId);
          setStateStringId(labelId);
          setSystemTrayIcon(connectedIcon);
        } else if (statusEvent.getStatus() == SessionStatusEvent.Status.DISCONNECTED) {
          setStateStringId("label_state_disconnected");
          setSystemTrayIcon(disconnectedIcon);
        }
        break;
      case LoginStatusEvent:
        LoginStatusEvent loginStatusEvent = (LoginStatusEvent) event;
        // A finished login is reported as RECONNECTED. mPrevConnState then holds RECONNECTED, so a
        // RECONNECTED session event that follows shows no second pop-up.
        if (loginStatusEvent.getLoginStatus() == LoginStatusEvent.LoginStatus.EPSW_COMPLETE) {
          String labelId = "label_state_connected";
          safeDisplaySystemNotification(SessionStatusEvent.Status.RECONNECTED, labelId);
          setLogoutEnabled(true);
          setSystemTrayIcon(connectedIcon);
          setStateStringId(labelId);
        } else if (loginStatusEvent.getLoginStatus() == LoginStatusEvent.LoginStatus.EPSW_CONTACTING_SERVER) {
          setStateStringId("label_state_connecting");
        } else if (loginStatusEvent.getLoginStatus() == LoginStatusEvent.LoginStatus.VPN_STARTING) {
          setStateStringId("login_vpn_starting_message");
        }
        break;
      case SystemAutoStartChangedEvent:
        SystemAutoStartChangedEvent autoStartEvent = (SystemAutoStartChangedEvent) event;
        setAutoStartMenuItem(autoStartEvent.isAutoStartEnabled());
        break;
      case PreventSystemSleepEvent:
        PreventSystemSleepEvent systemSleepEvent = (PreventSystemSleepEvent) event;
        setPreventSleepCheck(systemSleepEvent.isPreventSystemSleep());
        break;
      // Logout only disables the menu item; the state label and icon are left to the session
      // events.
      case LogoutEvent:
        setLogoutEnabled(false);
        break;
    }
  }

  /**
   * The status is recorded even when no message is shown. For example, a RECONNECTING that arrives
   * while the stage is focused is stored, and a second RECONNECTING after focus is lost is then
   * dropped.
   */
  private void safeDisplaySystemNotification(SessionStatusEvent.Status status, String labelId) {
    if (mPrevConnState == status) return;
    mPrevConnState = status;
    String title = mSystemArgs.getVendor().getAppName(mSystemArgs);
    // Only show system notification if the app is not focused and if Tray icons are supported.
    if (!isStageFocused() && mSystemNotification != null) {
      mSystemNotification.displayMessage(title, I18N.get(labelId));
    }
  }

  /**
   * Returns false when no primary stage exists yet, so pop-ups are allowed before the window is
   * created.
   */
  private boolean isStageFocused() {
    boolean isFocused = false;
    Stage stage = mStageService.getPrimaryStage();
    if (stage != null && stage.isFocused()) {
      isFocused = true;
    }
    return isFocused;
  }

  /**
   * Builds a new list on each call; these types must match the cases handled in onEvent.
   */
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
