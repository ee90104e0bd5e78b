/*
 * Puts an AWT tray icon with a popup menu in the system tray and keeps it in step with application
 * state received on the event bus. initTray builds the menu items, wires their listeners to the
 * application context or to JavaFX dialogs, and returns a desktop notifier tied to the icon. Event
 * handlers then change menu labels, checkbox states, the logout item and the icon image. AWT
 * changes are queued with SwingUtilities.invokeLater and dialogs with FxUtils.runLater. Connection
 * changes also raise a desktop notification when the main window is not focused.
 */
package net.dalnovan.iws.ui.events;

import java.awt.CheckboxMenuItem;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.io.IOException;

import javafx.stage.Stage;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;

import net.dalnovan.client.os.OSValidator;
import net.dalnovan.iws.app.ApplicationContext;
import net.dalnovan.iws.connection.ConnectionState;
import net.dalnovan.iws.connection.ConnectionStateEvent;
import net.dalnovan.iws.core.events.AutoStartChangedEvent;
import net.dalnovan.iws.core.events.LoggedOutEvent;
import net.dalnovan.iws.events.LoginEvent;
import net.dalnovan.iws.core.events.PreventSleepChangedEvent;
import net.dalnovan.iws.ui.AppController;
import net.dalnovan.iws.ui.FxUtils;
import net.dalnovan.iws.ui.LocaleManager;
import net.dalnovan.iws.ui.dialogs.AbstractDialog;
import net.dalnovan.iws.ui.dialogs.LogoutDialog;
import net.dalnovan.iws.ui.dialogs.QuitDialog;
import net.dalnovan.iws.ui.dialogs.update.LogoutDuringUpdateDialog;
import net.dalnovan.system.notifications.SystemNotification;
import net.dalnovan.system.notifications.SystemNotificationBuilder;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.greenrobot.eventbus.Subscribe;

public class SystemTrayController {
	private static final Logger log = LogManager.getLogger(SystemTrayController.class);
	private final ApplicationContext client;
	private final SystemNotification notifier;
	
	private SystemTray systemTray;
	private MenuItem disconnectedItem;
	private MenuItem logoutItem;
	private CheckboxMenuItem preventSleepItem;
	private CheckboxMenuItem autoReconnectItem;
	private TrayIcon trayIcon;

	public SystemTrayController() {
		client = ApplicationContext.getInstance();
		// Null when the tray is unsupported, setup threw, or the OS has no notifications.
		notifier = initTray();
		// Registration depends on trayIcon, not on notifier. If systemTray.add throws after the
		// icon was built, the handlers still run while notifier stays null, which notifyUser
		// tolerates.
		if (trayIcon != null) {
			client.register(this);
		}
	}

	private SystemNotification initTray() {
		// Check the SystemTray support
		if (SystemTray.isSupported()) {
			try {
				systemTray = SystemTray.getSystemTray();
				// Create a pop-up menu components
				PopupMenu popup = new PopupMenu();
				disconnectedItem = new MenuItem(LocaleManager.formatMessage("label_state_disconnected"));
				// Disabled so it acts as a status line; setStatusLabel later rewrites its text.
				disconnectedItem.setEnabled(false);
				popup.add(disconnectedItem);
				popup.addSeparator();
				
				// Auto reconnect
				if (client.isAutoStartSupported())
				{
					autoReconnectItem = new CheckboxMenuItem(LocaleManager.formatMessage("checkbox_auto_start_auto_reconnect"));
					autoReconnectItem.setState(client.isAutoStartOn());
					autoReconnectItem.addItemListener(e ->
					{
						// The checkbox's new state is pushed to the client. An
						// AutoStartChangedEvent later syncs it back through
						// onSystemAutoStartChanged, and setState there raises no item event, so
						// the two do not loop.
						client.updateAutoStart(autoReconnectItem.getState());
					});
					popup.add(autoReconnectItem);
				}
				
				// Prevent system sleep, only where supported
				if (client.hasSleepController()) {
					preventSleepItem = new CheckboxMenuItem(LocaleManager.formatMessage("label_disable_system_sleep"));
					preventSleepItem.addItemListener((l) -> {
						// Store the setting value.
						if (log.isDebugEnabled())
							log.debug("user selected prevent system sleep: " + preventSleepItem.getState());
						
						client.setPreventSystemSleep(preventSleepItem.getState());
					});
					// Setting the state here does not call the listener above, since a
					// programmatic setState raises no item event.
					preventSleepItem.setState(client.isPreventingSleep());
					popup.add(preventSleepItem);
				}
				// Add a Logout item to the popup menu
				popup.addSeparator();
				logoutItem = new MenuItem(LocaleManager.formatMessage("title_logout"));
				logoutItem.addActionListener(l -> 
				{
					// show a logout dialog
					FxUtils.runLater(() -> {
						AbstractDialog dialog = new LogoutDialog(AppController.getInstance().getMainStage());
						dialog.show();
						dialog.requestFocus();
							
					});
				

				});
				
				popup.add(logoutItem);
				// Logout stays disabled until a LoginEvent; the change is queued on the AWT event
				// thread like every later update.
				setLogoutEnabled(false);
				
				// Add a QUIT item to the popup menu
				MenuItem defaultItem = new MenuItem(LocaleManager.formatMessage("label_quit_application"));
				defaultItem.addActionListener(l -> 
				{
					FxUtils.runLater(() -> {
						// In a headless configuration with an update still downloading, quitting
						// goes through LogoutDuringUpdateDialog instead of QuitDialog.
						if (client.getConfig().isHeadless() && client.getUpdateManager().isDownloadingUpdate()) {
							AbstractDialog dialog = new LogoutDuringUpdateDialog(AppController.getInstance().getMainStage());
							dialog.show();
							dialog.requestFocus();
						}
						else
						{
							AbstractDialog dialog = new QuitDialog(AppController.getInstance().getMainStage());
							dialog.show();
							dialog.requestFocus();
						}
					});
					
				});
				popup.add(defaultItem);
				
				// Create the TrayIcon
				trayIcon = new TrayIcon(Toolkit.getDefaultToolkit().getImage(getClass().getResource("/images/branding/system_tray/menu-bar-icon-black-reverse.png" )) );
				setTrayImage("/images/branding/system_tray/menu-bar-icon-black-reverse.png");
				
				trayIcon.setToolTip(LocaleManager.formatMessage("main_title_edge_iws"));
				// The tray icon's action event brings the main JavaFX stage to the front on the FX
				// thread.
				trayIcon.addActionListener(l ->
				{
					// give the main app focus
					FxUtils.runLater(() -> {
						AppController.getInstance().getMainStage().requestFocus();
					});
				});
				
				// Associate a popup menu with the trayIcon
				trayIcon.setPopupMenu(popup);
				// Add a TrayIcon to the SystemTray
				systemTray.add(trayIcon);
				
				// Reached only when every step succeeded; any exception is logged and the method
				// falls through to return null.
				return SystemNotificationBuilder.createInstance(trayIcon);
			} catch (Exception ex) {
				log.error("Tray Icons could NOT be initialized!", ex);
			}
		}
		return null;
	}

	
	private void setStatusLabel(String text) {
		SwingUtilities.invokeLater(() -> {
			if (disconnectedItem != null)
				disconnectedItem.setLabel(text);
		});
	}

	private void setLogoutEnabled(boolean enabled) {
		SwingUtilities.invokeLater(() -> {
			if (logoutItem != null)
				logoutItem.setEnabled(enabled);
		});
	}
	
	/**
	 * Needs trayIcon and systemTray set by initTray; the handlers that call it are registered only
	 * when trayIcon exists.
	 */
	private void setTrayImage(String resourcePath)
	{
		SwingUtilities.invokeLater(() -> {
			try {
				// Flushing releases the resources held by the image being replaced.
				trayIcon.getImage().flush();
		        Dimension d = systemTray.getTrayIconSize();
		        // The width is the tray slot width, doubled on macOS (a 22-pixel slot gives 44); a
		        // height of -1 keeps the image's aspect ratio.
		        Image newImg = ImageIO.read(getClass().getResource(resourcePath))
		        		.getScaledInstance(OSValidator.isMac() ? (d.width<<1) : d.width, -1, Image.SCALE_SMOOTH);
		        
		        trayIcon.setImage(newImg);
			} catch (IOException ex) {
				log.error("Unable to resize tray image", ex);
			}
		});
	}

	@Subscribe
	public void onLoggedInEvent(LoginEvent event) {
		setLogoutEnabled(true);
		// Login switches to the red icon, the same one a CONNECTED state uses.
		setTrayImage("/images/branding/system_tray/menu-bar-icon-red-reverse.png");

	}

	@Subscribe
	public void onLogoutEvent(LoggedOutEvent event) {
		setLogoutEnabled(false);
	}
	
	// Auto start options
	@Subscribe
	public void onSystemAutoStartChanged(AutoStartChangedEvent event)
	{
		final boolean value = event.isEnabled();
		SwingUtilities.invokeLater(() -> {
			if (autoReconnectItem != null)
				autoReconnectItem.setState(value);
		});
	}

	// Prevent Sleep options
	@Subscribe
	public void onPreventSystemSleep(PreventSleepChangedEvent event)
	{
		final boolean prevent = event.isEnabled();
		SwingUtilities.invokeLater(() -> {
			if (preventSleepItem != null)
				preventSleepItem.setState(prevent);
		});
	}
	

	@Subscribe
	public void onShowConnectionStateEvent(ConnectionStateEvent event) {
		ConnectionState state = event.getState();
		String title = LocaleManager.formatMessage("main_title_edge_iws");
		// Only CONNECTED gives the connected label and the red icon; every other state is shown as
		// reconnecting with the black icon.
		if (state == ConnectionState.CONNECTED) {
			String text = LocaleManager.formatMessage("label_state_connected");
			notifyUser(title, text);
			setStatusLabel(text);
			setTrayImage("/images/branding/system_tray/menu-bar-icon-red-reverse.png");
		} else {
			String text = LocaleManager.formatMessage("label_state_reconnecting");
			notifyUser(title, text);
			setStatusLabel(text);
			setTrayImage("/images/branding/system_tray/menu-bar-icon-black-reverse.png");
		}
	}

	private void notifyUser(String title, String msg) {
		// Desktop notifications are skipped while the main stage has focus, and also when no
		// notifier was created.
		if (!isWindowFocused()) {
			if (notifier != null)
				notifier.displayMessage(title, msg);
		}
	}

	private static boolean isWindowFocused() {
		boolean focused = false;
		Stage mainStage;
		// A missing main stage counts as not focused.
		if ((mainStage = AppController.getInstance().getMainStage()) != null && mainStage.isFocused()) {
			focused = true;
		}
		return focused;
	}

}
