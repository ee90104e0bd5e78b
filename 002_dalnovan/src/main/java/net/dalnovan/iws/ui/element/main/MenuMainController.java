/*
 * Builds the main window's Action, Help and Configuration menus and keeps them in step with the
 * application context, call controller and event bus. Each label is bound to a localized message,
 * so the text follows locale changes. initialize builds Action and Help at once, but builds
 * Configuration only when the call controller reports muted or when a SIP-initialized event
 * arrives; a guard keeps it from being built twice. The audio and video device submenus are
 * refilled from asynchronous queries observed on the JavaFX thread: when the menu is shown, when
 * devices change, and when a PTT device event arrives. A one-worker QueueRunner plays the
 * proceed-tone preview while the Configuration menu is open.
 */
package net.dalnovan.iws.ui.element.main;

import static net.dalnovan.iws.ui.LocaleManager.bindMessage;
import static net.dalnovan.iws.ui.LocaleManager.formatMessage;

import io.reactivex.Single;
import io.reactivex.rxjavafx.schedulers.JavaFxScheduler;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.scene.control.CheckMenuItem;
import javafx.scene.control.CustomMenuItem;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.RadioMenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.Slider;
import javafx.scene.control.ToggleGroup;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.stage.Stage;

import net.dalnovan.client.audio.AudioDevice;
import net.dalnovan.client.audio.SoundPlayer;
import net.dalnovan.client.audio.SoundPlayerFactory;
import net.dalnovan.client.pjsipwrapper.VideoDevice;
import net.dalnovan.client.pjsipwrapper.event.SipInitializedEvent;
import net.dalnovan.eii.client.ClientSession;
import net.dalnovan.eii.client.QueueRunner;
import net.dalnovan.eii.client.http.TokenId;
import net.dalnovan.iws.app.ApplicationContext;
import net.dalnovan.iws.app.CallController;
import net.dalnovan.iws.app.SoundEffect;
import net.dalnovan.iws.events.PttDeviceEvent;
import net.dalnovan.iws.core.events.LocationSharingEvent;
import net.dalnovan.iws.events.LogoutEvent2;
import net.dalnovan.iws.events.AudioDevicesChangedEvent;
import net.dalnovan.iws.core.AppConfig;
import net.dalnovan.iws.preferences.PreferenceStore;
import net.dalnovan.iws.storage.DevicePair;
import net.dalnovan.iws.ui.HelpOpener;
import net.dalnovan.iws.ui.HelpPage;
import net.dalnovan.iws.ui.dialogs.SubmitErrorDialog;
import net.dalnovan.iws.ui.dialogs.MessageDialog;
import net.dalnovan.iws.ui.dialogs.AlertType;
import net.dalnovan.iws.ui.dialogs.VideoQualityDialog;
import net.dalnovan.iws.ui.dialogs.LogoutDialog;
import net.dalnovan.iws.ui.dialogs.NewIncidentDialog;
import net.dalnovan.iws.ui.dialogs.CollaborationKind;
import net.dalnovan.iws.ui.dialogs.about.AboutDialog;
import net.dalnovan.iws.ui.dialogs.update.ConfirmDialog;
import net.dalnovan.iws.ui.LocaleManager;
import net.dalnovan.iws.ui.ImageLoader;
import net.dalnovan.iws.ui.FxUtils;
import net.dalnovan.iws.ui.AppController;
import net.dalnovan.usb_controller.hid.DeviceWrapper;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.greenrobot.eventbus.Subscribe;

/**
 * Registered with the application context in initialize and unregistered on logout. Handlers that
 * touch controls hand their work to FxUtils.runLater.
 */
public class MenuMainController {
  private static final Logger LOGGER = LogManager.getLogger(MenuMainController.class);

  private final boolean mSipReady = false;

  private ApplicationContext mContext;
  /**
   * Kept as a field so onLocationSharingEvent can update its check state after it is created by
   * addLocationSharingControl.
   */
  private CheckMenuItem mLocationShareMenuItem;
  private AppConfig mSystemArges;
  private PreferenceStore mPreferences;

  @FXML private Menu actionMenu;
  @FXML private Menu helpMenu;
  @FXML private Menu configMenu;

  /**
   * The device submenus are fields so the rebuild methods can clear and refill them in place. They
   * stay null until initConfigMenu runs.
   */
  private Menu mCaptureDevices;
  private Menu mAudioCaptureDevices;
  private Menu mAudioPlaybackDevices;
  private Menu mAudioUsbPttDevice;

  /**
   * Runs each offered Runnable with Runnable::run on a single worker named "AudioLooper". It is
   * started when the Configuration menu shows and stopped when it hides.
   */
  private QueueRunner<Runnable> mAudioLooper;

  @FXML
  private void initialize() {
    actionMenu.textProperty().bind(bindMessage("menu_action"));
    helpMenu.textProperty().bind(bindMessage("menu_help"));

    // Created before any menu is built, because the Configuration menu's show/hide handlers and
    // the tone slider use it.
    mAudioLooper = new QueueRunner<>("AudioLooper", 1, Runnable::run);
    mContext = ApplicationContext.getInstance();
    mSystemArges = mContext.getConfig();
    mPreferences = mContext.getSettings();
    // Registration comes before the Configuration check, so a later SipInitializedEvent can still
    // build that menu through onSipReady.
    mContext.register(this);
    initActionMenu();
    initHelpMenu();
    // Only a muted call controller builds the Configuration menu here; otherwise it waits for
    // onSipReady.
    if (((CallController) mContext.getAppServices()).isMuted()) {
      initConfigMenu();
    }
  }

  private void initActionMenu() {
    ClientSession clientSession;
    // The New Incident item needs a session that is present, valid and holds the incident-creator
    // role. Without one, the menu starts with the refresh item.
    if ((clientSession = mContext.getClientSession()) != null) {
      if (clientSession.isValid() && clientSession.hasUserRole(TokenId.UserRole.ROLE_INCIDENT_CREATOR)) {
        addCreateIncident(actionMenu);
      }
    }
    addRefreshIncidents(actionMenu);
    actionMenu.getItems().add(new SeparatorMenuItem());
    addBrowserRefresh(actionMenu);
    // The dev-tools item appears when verbose logging is on or when preferences exist and report
    // ready. A null mPreferences alone does not hide it if verbose logging is set.
    if (mSystemArges.isVerboseLogging() || (mPreferences != null && mPreferences.isReady())) {
      addBrowserDevTools(actionMenu);
    }
    actionMenu.getItems().add(new SeparatorMenuItem());
    addLogout(actionMenu);
  }

  private void initHelpMenu() {
    addHelpContents(helpMenu);
    helpMenu.getItems().add(new SeparatorMenuItem());
    // The update-check item is added only when the config reports headless.
    if (mSystemArges.isHeadless()) {
      addCheckForUpdate(helpMenu);
    }
    addSubmitErrorReport(helpMenu);
    helpMenu.getItems().add(new SeparatorMenuItem());
    addAboutDialog(helpMenu);
  }

  private void initConfigMenu() {
    // Both initialize and onSipReady can reach this method. A non-empty item list means an earlier
    // call already built the menu, so a second call would otherwise duplicate every entry.
    if (configMenu.getItems().size() > 0) return;

    configMenu.textProperty().bind(bindMessage("menu_configuration"));

    // Device lists are refreshed each time the menu opens, and the looper runs only between
    // showing and hiding.
    configMenu.setOnShowing(event -> {
      rebuildVideoCaptureDevices();
      rebuildAudioDevices();
      mAudioLooper.start();
    });

    configMenu.setOnHiding(event -> {
      mAudioLooper.stop();
    });

    addLanguageMenu(configMenu);

    configMenu.getItems().add(new SeparatorMenuItem());
    addAudioDevice(configMenu);
    // This must follow addAudioDevice, since the rebuild dereferences the three submenu fields it
    // creates.
    rebuildAudioDevices();
    addProceedToneMenu(configMenu);

    configMenu.getItems().add(new SeparatorMenuItem());
    addVideoCaptureDevices(configMenu);
    addVideoQualityControls(configMenu);
    addVideoPreferEmbeddedDisplay(configMenu);
    addVideoAutoPlay(configMenu);

    configMenu.getItems().add(new SeparatorMenuItem());
    addMissedInvite(configMenu);
    addLocationSharingControl(configMenu);

    configMenu.getItems().add(new SeparatorMenuItem());
    addTextScale(configMenu);

    // The endpoint management item is added only when this value is non-null, because its action
    // parses the value as a URI.
    if (mSystemArges.getCacheDir() != null) {
      configMenu.getItems().add(new SeparatorMenuItem());
      addEmsLink(configMenu);
    }
  }

  private void addAudioDevice(Menu configMenu) {
    mAudioCaptureDevices = new Menu();
    mAudioCaptureDevices.textProperty().bind(bindMessage("menu_audio_capture_device"));
    configMenu.getItems().add(mAudioCaptureDevices);

    mAudioPlaybackDevices = new Menu();
    mAudioPlaybackDevices.textProperty().bind(bindMessage("menu_audio_playback_device"));
    configMenu.getItems().add(mAudioPlaybackDevices);

    mAudioUsbPttDevice = new Menu();
    mAudioUsbPttDevice.textProperty().bind(bindMessage("menu_audio_usb_ptt_device"));
    configMenu.getItems().add(mAudioUsbPttDevice);
  }

  /**
   * Asks the call controller for the speaker state asynchronously, then fills the audio submenus
   * on the JavaFX platform thread. Menu items may only be changed on that thread.
   */
  private void rebuildAudioDevices() {
    final CallController callController = (CallController)mContext.getAppServices();
    callController
      .isSpeakerOn()
      .observeOn(JavaFxScheduler.platform())
      .doOnSuccess(speaker -> rebuildAudioDevicesStep2(callController, speaker))
      .subscribe();
  }

  /**
   * fUseSpeaker true leaves every capture entry unselected. Each ToggleGroup allows at most one
   * selected entry per submenu.
   */
  private void rebuildAudioDevicesStep2(CallController callController, boolean fUseSpeaker) {
    List<AudioDevice> devices = callController.getAudioDevices();
    // The showing state is read before the items are cleared, so a submenu the user had open can
    // be reopened afterwards.
    boolean showingPlaybackMenu = mAudioPlaybackDevices.isShowing();
    boolean showingCaptureMenu = mAudioCaptureDevices.isShowing();
    mAudioCaptureDevices.getItems().clear();
    mAudioPlaybackDevices.getItems().clear();

    ToggleGroup captureGroup = new ToggleGroup();
    for(AudioDevice device: devices) {
      if(device.isCaptureDevice()) {  // Add all capture devices
        RadioMenuItem item = new RadioMenuItem(device.getName());
        // The initial selection is set before the listener is attached, so building the menu does
        // not call back into the controller. Only later user selections forward the device.
        item.selectedProperty().setValue(!fUseSpeaker && callController.canUseAsInput(device));

        item.setToggleGroup(captureGroup);
        item.selectedProperty().addListener((ob) -> {
          if(item.isSelected()) {
            callController.setAudioOutput(device);
          }
        });
        mAudioCaptureDevices.getItems().add(item);
      }
    }

    // When no device reports capture capability, a disabled placeholder keeps the submenu from
    // being empty.
    if(mAudioCaptureDevices.getItems().isEmpty()) {
      MenuItem tip = new MenuItem(formatMessage("menu_no_capture_device"));
      tip.setDisable(true);
      mAudioCaptureDevices.getItems().add(tip);
    }

    ToggleGroup playGroup = new ToggleGroup();
    for(AudioDevice device: devices) {
      if(device.isPlaybackDevice()) {  // Add all playback devices
        RadioMenuItem item = new RadioMenuItem(device.getName());
        // A playback entry starts selected when canUseAsOutput is true. Placing a second selected
        // entry into the group deselects the earlier one, so the last match wins.
        item.selectedProperty().setValue(callController.canUseAsOutput(device));

        item.setToggleGroup(playGroup);
        item.selectedProperty().addListener((ob) -> {
          if(item.isSelected()) {
            callController.setAudioInput(device);
          }
        });
        mAudioPlaybackDevices.getItems().add(item);
      }
    }

    // Same placeholder rule as the capture list; this one also uses the "menu_no_capture_device"
    // message.
    if(mAudioPlaybackDevices.getItems().isEmpty()) {
      MenuItem tip = new MenuItem(formatMessage("menu_no_capture_device"));
      tip.setDisable(true);
      mAudioPlaybackDevices.getItems().add(tip);
    }

    // Reshow the menu if originally up
    if(showingPlaybackMenu) {
      mAudioPlaybackDevices.show();
    }
    if(showingCaptureMenu) {
      mAudioCaptureDevices.show();
    }

    // Create a list of USB devices
    ToggleGroup usbGroup = new ToggleGroup();
    List<DeviceWrapper> usbDevices = callController.getUsbDevices();

    // Remove old menu items
    mAudioUsbPttDevice.getItems().clear();
    // Rebuilding the PTT list starts from scratch. The submenu is disabled when the controller
    // returns no USB HID devices, and each entry's initial check reflects isUsbDeviceAttached.
    mAudioUsbPttDevice.setDisable(usbDevices.size() <= 0); // disable if no USB HID devices

    for(DeviceWrapper device: usbDevices) {
      RadioMenuItem item = new RadioMenuItem(device.getProduct());
      item.selectedProperty().setValue(callController.isUsbDeviceAttached(device));
      item.setToggleGroup(usbGroup);
      item.selectedProperty().addListener((ob) -> {
        if(item.isSelected()) {
          // Only a selection reaches addUsbDevice. Deselecting an entry makes no call.
          callController.addUsbDevice(device);
        }
      });
      mAudioUsbPttDevice.getItems().add(item);
    }

  }

  private void addVideoQualityControls(Menu configMenu) {
    MenuItem videQualityItem = new MenuItem();
    videQualityItem.textProperty().bind(bindMessage("menu_video_quality"));
    videQualityItem.setOnAction((javafx.event.ActionEvent event) -> {
      // The dialog is owned by the main stage so it stays with that window.
      Stage dialogOwner = AppController.getInstance().getMainStage();
      VideoQualityDialog dialog = new VideoQualityDialog(dialogOwner);
      dialog.show();
    });
    configMenu.getItems().add(videQualityItem);
  }

  private void addRefreshIncidents(Menu actionMenu) {
    MenuItem postInviteRefreshItem = new MenuItem();
    postInviteRefreshItem.textProperty().bind(bindMessage("menu_reload_collaborations"));
    postInviteRefreshItem.setOnAction((javafx.event.ActionEvent event) -> {
      LOGGER.debug("Refresh Incidents is pressed");
      // The refresh is routed through the context; this item holds no incident state of its own.
      mContext.postRefresh();
    });
    actionMenu.getItems().add(postInviteRefreshItem);
  }

  private void addBrowserRefresh(Menu actionMenu) {
    MenuItem reloadBrowserItem = new MenuItem();
    reloadBrowserItem.textProperty().bind(bindMessage("menu_reload_map"));
    reloadBrowserItem.setOnAction((event) -> {
      Stage dialogOwner = AppController.getInstance().getMainStage();
      ConfirmDialog dialog = new ConfirmDialog(dialogOwner, AlertType.QUESTION);
      dialog.setTitleBinding(bindMessage("title_reload_map"));
      dialog.setMessageBinding(bindMessage("message_reload_map"));
      // The HTTP cache is cleared only when the user confirms; cancelling the dialog does nothing.
      dialog.setOkListener(() -> mContext.clearHttpCache());
      dialog.show();
    });
    actionMenu.getItems().add(reloadBrowserItem);
  }

  private void addBrowserDevTools(Menu actionMenu) {
    MenuItem showBrowserItem = new MenuItem();
    showBrowserItem.textProperty().bind(bindMessage("menu_show_dev_tools"));
    showBrowserItem.setOnAction((event) -> {
      // The dev-tools item's action only posts an invite update through the context.
      mContext.postInviteUpdate();
    });
    actionMenu.getItems().add(showBrowserItem);
  }

  private void addLogout(Menu actionMenu) {
    MenuItem logoutItem = new MenuItem();
    logoutItem.textProperty().bind(bindMessage("title_logout"));
    logoutItem.setOnAction((event) -> {
      LogoutDialog dialog = new LogoutDialog(AppController.getInstance().getMainStage());
      dialog.show();
    });
    actionMenu.getItems().add(logoutItem);
  }

  private void addLocationSharingControl(Menu configMenu) {
    mLocationShareMenuItem = new CheckMenuItem();
    mLocationShareMenuItem.textProperty().bind(bindMessage("menubar_configuration_locationshare_label"));
    configMenu.getItems().add(mLocationShareMenuItem);
    // The initial check comes from the context. Later external changes arrive through
    // onLocationSharingEvent.
    mLocationShareMenuItem.setSelected(mContext.isLocationEnabled());
    mLocationShareMenuItem.setOnAction(event -> {
      if (LOGGER.isDebugEnabled()) {
        LOGGER.debug("Location sharing clicked and value is = " + mLocationShareMenuItem.isSelected());
      }
      // The check has already toggled when onAction fires, so isSelected gives the new value to
      // store.
      mContext.setLocationSharing(mLocationShareMenuItem.isSelected());
    });
  }

  private void addEmsLink(Menu configMenu) {
    MenuItem reloadBrowserItem = new MenuItem();
    reloadBrowserItem.textProperty().bind(bindMessage("menu_endpoint_management"));
    reloadBrowserItem.setOnAction((event) -> {
      // success stays false if the desktop API is missing, the address is not a valid URI, or
      // browse fails (IOException, or no browse action on the platform). In each case the dialog
      // shows the address instead.
      boolean success = false;

      if (Desktop.isDesktopSupported()) {
        try {
          // The address is the config's cache-dir value; initConfigMenu only adds this item when
          // that value is non-null.
          Desktop.getDesktop().browse(new URI(mSystemArges.getCacheDir()));
          success = true;
        } catch (URISyntaxException ex) {
          LOGGER.error("Uri exception opening endpoint management link", ex);
        } catch (IOException | UnsupportedOperationException ex) {
          LOGGER.error("IO exception opening endpoint management link", ex);
        }
      } else {
        LOGGER.error("Desktop not supported on platform to open endpoint management");
      }

      if (!success) {
        Stage dialogOwner = AppController.getInstance().getMainStage();
        MessageDialog dialog = new MessageDialog(dialogOwner, AlertType.ALERT);

        dialog.setTitleBinding(bindMessage("title_dalnovan_alert"));
        // The fallback message includes the same address, so the user can open it by hand.
        dialog.setMessageBinding(bindMessage("message_unable_to_open_ems_link", mSystemArges.getCacheDir()));
        dialog.show();
      }
    });
    configMenu.getItems().add(reloadBrowserItem);
  }

  private void addTextScale(Menu configMenu) {
    Menu textScale = new Menu();
    textScale.textProperty().bind(bindMessage("menu_list_text_scale"));
    HBox customContentHBox = new HBox();

    Slider slider = new Slider();
    slider.setOrientation(Orientation.HORIZONTAL);
    // The scale runs from 0.75 to 2.0. The slider starts at the current zoom level, and values
    // outside that range end up at a bound.
    slider.setMax(2.0);
    slider.setMin(0.75);
    slider.setValue(mContext.getZoomLevel());

    Label value = new Label();
    double defaultFontSize = value.getFont().getSize();
    updateTextScaleValue(value, mContext.getZoomLevel(), defaultFontSize);

    customContentHBox.setAlignment(Pos.CENTER);
    customContentHBox.getChildren().addAll(slider, value);

    CustomMenuItem customContent = new CustomMenuItem(customContentHBox);
    // hideOnClick false keeps the menu open while the slider is dragged.
    customContent.setHideOnClick(false);
    textScale.getItems().add(customContent);

    // Zoom is applied on every value change, including each step of a drag, and the percentage
    // label follows it.
    slider.valueProperty().addListener((ob, oldVal, newVal) -> {
      mContext.setZoomLevel(newVal.doubleValue());
      updateTextScaleValue(value, newVal.doubleValue(), defaultFontSize);
    });

    configMenu.getItems().add(textScale);
  }

  /**
   * Truncates to whole percent: 1.25 gives 125 and "125%", while 0.755 gives 75.5 and then "75%".
   * The defaultFontSize argument plays no part in the text.
   */
  private void updateTextScaleValue(Label value, double newVal, double defaultFontSize) {
    int newVal2 = (int)(newVal * 100);
    value.setText(newVal2 + "%");
  }

  private void addProceedToneMenu(Menu configMenu) {
    Menu proceedToneMenu = new Menu();
    proceedToneMenu.textProperty().bind(bindMessage("menu_proceed_tone_volume"));
    HBox customContentHBox = new HBox();
    customContentHBox.setSpacing(4);
    Slider slider = new Slider();
    slider.setOrientation(Orientation.HORIZONTAL);
    // The volume range is -50 to 0. The slider reads its start value from, and writes back to, the
    // settings' split-ratio value.
    slider.setMax(0.0);
    slider.setMin(-50.0);
    slider.setValue(mContext.getSettings().getSplitRatio());

    ImageView volumeIndicator = new ImageView();
    volumeIndicator.setPreserveRatio(true);
    volumeIndicator.setFitWidth(16.0);
    volumeIndicator.setFitHeight(16.0);
    setVolumeSliderImage(volumeIndicator, -50.0f, 0.0f, mContext.getSettings().getSplitRatio());

    customContentHBox.setAlignment(Pos.CENTER);
    customContentHBox.getChildren().addAll(slider, volumeIndicator);

    CustomMenuItem customContent = new CustomMenuItem(customContentHBox);
    customContent.setHideOnClick(false);
    proceedToneMenu.getItems().add(customContent);

    // The slider value is read when the looper runs this task, not when it is queued. At exactly
    // -50 nothing plays, but the value is still saved.
    Runnable playbackRunnable = () -> {
      if(slider.getValue() > -50) {
        SoundPlayer player = SoundPlayerFactory.create();
        player.startPlaying(SoundEffect.AUDIO_MOTO_SOUND.getUrl(), false, (float) slider.getValue());
      }

      mContext.getSettings().setSplitRatio((float) slider.getValue());
    };

    // The icon updates on every change, but playback is queued only for changes made without
    // dragging, such as a click or a key press.
    slider.valueProperty().addListener((ob, oldVal, newVal) -> {
      setVolumeSliderImage(volumeIndicator, -50.0f, 0.0f, newVal.floatValue());
      if(!slider.isValueChanging()) {
        mAudioLooper.offer(playbackRunnable);
      }
    });

    // When a drag ends, valueChanging turns false and one preview is queued. A drag therefore
    // plays a single tone instead of one per step.
    slider.valueChangingProperty().addListener((ObservableValue<? extends Boolean> ob, Boolean oldVal, Boolean newVal) -> {
      if(newVal == false) {
        mAudioLooper.offer(playbackRunnable);
      }
    });

    configMenu.getItems().add(proceedToneMenu);
  }


  private void addCreateIncident(Menu actionMenu) {
    MenuItem newIncidentItem = new MenuItem();
    newIncidentItem.textProperty().bind(bindMessage("menu_new_incident"));
    newIncidentItem.setOnAction((event) -> {
      LOGGER.debug("New Incident context menu clicked");
      Stage dialogOwner = AppController.getInstance().getMainStage();
      // Opens the incident dialog with CollaborationKind.COLLABORATION, owned by the main stage.
      NewIncidentDialog dialog = new NewIncidentDialog(dialogOwner, CollaborationKind.COLLABORATION);
      dialog.show();
    });
    actionMenu.getItems().add(newIncidentItem);
  }

  private void addHelpContents(Menu helpMenu) {
    MenuItem helpContentsItem = new MenuItem();
    helpContentsItem.textProperty().bind(bindMessage("window_main_workspace_menubar_help_contents"));
    helpContentsItem.setOnAction((event) -> {
      LOGGER.debug("Help contents menu item is clicked");
      // Opens the default help page through HelpOpener.
      HelpOpener.open(HelpPage.DEFAULT);
    });
    helpMenu.getItems().add(helpContentsItem);
  }

  private void addAboutDialog(Menu helpMenu) {
    MenuItem aboutItem = new MenuItem();
    aboutItem.textProperty().bind(bindMessage("window_main_workspace_menubar_help_about"));
    aboutItem.setOnAction((event) -> {
      LOGGER.debug("Help about menu item is clicked");
      Stage owner = AppController.getInstance().getMainStage();
      AboutDialog aboutDialog = new AboutDialog(owner);
      aboutDialog.show();
    });
    helpMenu.getItems().add(aboutItem);
  }

  private void addCheckForUpdate(Menu helpMenu) {
    MenuItem updateCheck = new MenuItem();
    updateCheck.textProperty().bind(bindMessage("window_main_workspace_menubar_help_updatecheck"));
    updateCheck.setOnAction((event) -> {
      LOGGER.debug("Check for updates menu item is clicked");
      // Runs the update check on the update manager asynchronously with both flags true; the menu
      // does not wait for the result.
      mContext.getUpdateManager().asyncCheckForUpdate(true, true);
    });
    helpMenu.getItems().add(updateCheck);
  }


  private void addMissedInvite(Menu configMenu) {
    Menu notification = new Menu();
    notification.textProperty().bind(bindMessage("window_main_workspace_menubar_configuration_notification"));
    configMenu.getItems().add(notification);

    CheckMenuItem missedInviteNotification = new CheckMenuItem();
    missedInviteNotification.textProperty().bind(bindMessage("menubar_configuration_notification_label"));
    // The check means the opposite of the stored flag. Missed invites displayed (true) shows
    // unchecked, and checking the item stores false.
    missedInviteNotification.setSelected(!mContext.isDisplayMissedInvites());
    missedInviteNotification.setOnAction(event -> {
      if (LOGGER.isDebugEnabled()) {
        LOGGER.debug("Disable missed invite is checked to: " + missedInviteNotification.isSelected());
      }
      mContext.setDisplayMissedInvites(!missedInviteNotification.isSelected());
    });
    notification.getItems().add(missedInviteNotification);
  }

  private void addVideoPreferEmbeddedDisplay(Menu configMenu) {
    CheckMenuItem embedVideo = new CheckMenuItem();
    embedVideo.textProperty().bind(bindMessage("menubar_configuration_prefer_embedded_video"));
    configMenu.getItems().add(embedVideo);
    // The check state is read from and written to the settings' first-run flag as it stands. The
    // debug text mentions autoplay, but the item is the embedded-video preference.
    embedVideo.setSelected(mContext.getSettings().isFirstRun());
    embedVideo.setOnAction(event -> {
      LOGGER.debug("Video auto play menu item is clicked... autoplay = {}", embedVideo.isSelected());
      mContext.getSettings().setFirstRun(embedVideo.isSelected());
    });
  }
  private void addVideoAutoPlay(Menu configMenu) {
    Menu autoplay = new Menu();
    autoplay.textProperty().bind(bindMessage("window_main_workspace_menubar_configuration_autoplay"));

    CheckMenuItem autoplayInbound = new CheckMenuItem();
    autoplayInbound.textProperty().bind(bindMessage("menubar_configuration_autoplay_label"));
    autoplay.getItems().add(autoplayInbound);
    configMenu.getItems().add(autoplay);
    // Autoplay sits in its own submenu with a single check item tied to the context's video
    // autoplay value.
    autoplayInbound.setSelected(mContext.isVideoAutoPlay());
    autoplayInbound.setOnAction(event -> {
      if (LOGGER.isDebugEnabled()) {
        LOGGER.debug("Video auto play menu item is clicked... autoplay = " + autoplayInbound.isSelected());
      }
      mContext.setVideoAutoPlay(autoplayInbound.isSelected());
    });
  }

  private void addLanguageMenu(Menu configMenu) {
    Menu language = new Menu();
    language.textProperty().bind(bindMessage("menu_item_languages"));
    configMenu.getItems().add(language);

    ToggleGroup group = new ToggleGroup();

    RadioMenuItem english = new RadioMenuItem();
    english.textProperty().bind(bindMessage("menu_item_english"));
    // A Locale is built from a language and country, so only an exact en-US or pt-BR match selects
    // an entry. Any other current locale leaves both entries unselected.
    Locale en_us = new Locale("en", "US");
    english.setOnAction((ob) -> {
      // Changing the locale updates every bindMessage label at once, including this menu's own.
      LocaleManager.setLocale(en_us);
    });
    language.getItems().add(english);

    english.setToggleGroup(group);
    english.setSelected(en_us.equals(LocaleManager.getLocale()));

    RadioMenuItem portuguese = new RadioMenuItem();
    portuguese.textProperty().bind(bindMessage("menu_item_portuguese"));
    Locale pt_br = new Locale("pt", "BR");
    portuguese.setOnAction((ob) -> {
      LocaleManager.setLocale(pt_br);
    });
    language.getItems().add(portuguese);

    portuguese.setToggleGroup(group);
    portuguese.setSelected(pt_br.equals(LocaleManager.getLocale()));

  }

  private void addVideoCaptureDevices(Menu configMenu) {
    mCaptureDevices = new Menu();
    mCaptureDevices.textProperty().bind(bindMessage("window_main_workspace_menubar_configuration_videocapturedevices"));
    configMenu.getItems().add(mCaptureDevices);
    // Filled right away so the submenu has entries before the first time it is shown.
    rebuildVideoCaptureDevices();
  }

  private void rebuildVideoCaptureDevices() {

    // The config-menu show handler and onAudioDeviceChanged both call this. Before
    // addVideoCaptureDevices runs, the submenu does not exist.
    if (mCaptureDevices == null) {
      return;
    }

    // zip waits for both the device list and the current input before switching to the FX thread,
    // so the menu is built from one consistent pair.
    Single.zip(
      ((CallController) mContext.getAppServices()).getVideoDevices(),
      ((CallController) mContext.getAppServices()).getVideoInput(),
      (devices, input) -> new DevicePair<>(devices, input))
      .observeOn(JavaFxScheduler.platform())
      .doOnSuccess(this::setVideoDevice)
      .subscribe();
  }

  private void setVideoDevice(DevicePair<List<VideoDevice>, Optional<VideoDevice>> pair) {

    final List<VideoDevice> devices = pair.getFirst();
    final Optional<VideoDevice> inputDevice = pair.getSecond();
    // As with audio, the showing state is captured before clearing so an open submenu can be
    // reopened.
    boolean isShowing = mCaptureDevices.isShowing();

    // Clear previous items
    mCaptureDevices.getItems().clear();

    // Add items to capture devices
    ToggleGroup toggleGroup = new ToggleGroup();
    for (VideoDevice device : devices) {
      final RadioMenuItem device_radiomenu = new RadioMenuItem();
      device_radiomenu.setText(device.getName());
      device_radiomenu.setToggleGroup(toggleGroup);
      // onAction fires only on user clicks, so the setSelected call below does not send
      // setVideoInput back to the controller.
      device_radiomenu.setOnAction(event -> {
        if (LOGGER.isDebugEnabled()) {
          LOGGER.debug("Selecting video device: " + device.getName());
        }
        ((CallController) mContext.getAppServices()).setVideoInput(device);
      });
      inputDevice.ifPresent(videoDevice -> {
        // The current input is matched by name with a null-safe comparison. An empty Optional
        // leaves every entry unselected.
        if (StringUtils.equals(device.getName(), videoDevice.getName())) {
          device_radiomenu.setSelected(true);
        }
      });
      mCaptureDevices.getItems().add(device_radiomenu);
    }

    // Are there any selectable sources?
    if (mCaptureDevices.getItems().isEmpty()) {
      LOGGER.debug("No selectable video source");
      final MenuItem none = new MenuItem(formatMessage("menu_no_capture_device"));
      none.setDisable(true);
      mCaptureDevices.getItems().add(none);
    }
    if (isShowing) {
      mCaptureDevices.show();
    }
  }

  private void addSubmitErrorReport(Menu helpMenu) {
    MenuItem submitErrorReport = new MenuItem();
    submitErrorReport.textProperty().bind(bindMessage("window_main_workspace_menubar_configuration_submiterrorreport"));
    submitErrorReport.setOnAction((event) -> {
      LOGGER.debug("Submit error report is clicked!");
      Stage dialogOwner = AppController.getInstance().getMainStage();
      SubmitErrorDialog dialog = new SubmitErrorDialog(dialogOwner);
      dialog.show();
    });

    helpMenu.getItems().add(submitErrorReport);
  }

  // Picks the volume icon for the slider position within the min..max range.
  private void setVolumeSliderImage(ImageView img, float min, float max, float value) {
    // With min -50, max 0 and value -20, the range is 50 and the ratio is 30/50 = 0.6, which picks
    // the half icon. -50 gives 0 and the mute icon, -35 gives 0.3 and the low icon, and 0 gives 1
    // and the full icon.
    float totalRange = Math.abs(max - min);
    float ratio = Math.abs(min - value) / totalRange;
    double volumePercent = ratio;
    if (volumePercent > .66) {
      img.setImage(new Image(ImageLoader.audioFullIconPath()));
    } else if (volumePercent > .33) {
      img.setImage(new Image(ImageLoader.audioHalfIconPath()));
    } else if (volumePercent > 0) {
      img.setImage(new Image(ImageLoader.audioLowIconPath()));
    } else {
      img.setImage(new Image(ImageLoader.audioMuteIconPath()));
    }
  }

  @Subscribe
  public void onLocationSharingEvent(LocationSharingEvent event) {
    // The check item is changed on the FX thread. setSelected does not fire onAction, so the state
    // is not written back to the context.
    FxUtils.runLater(() -> mLocationShareMenuItem.setSelected(event.isSharing()));
  }

  @Subscribe
  public void onPttDeviceChange(PttDeviceEvent event) {
    // A PTT device change refreshes all three audio submenus, since the USB list is rebuilt in the
    // same step.
    FxUtils.runLater(() -> rebuildAudioDevices());
  }

  @Subscribe
  public void onSipReady(SipInitializedEvent event) {
    // Only an initialized event builds the menu, and initConfigMenu's non-empty guard makes
    // repeated events harmless.
    if (event.isInitialized()) {
      FxUtils.runLater(() -> initConfigMenu());
    }
  }

  @Subscribe
  public void onLogout(LogoutEvent2 event) {
    // After unregistering, this controller receives no further events.
    ApplicationContext.getInstance().unregister(this);
  }

  @Subscribe
  public void onAudioDeviceChanged(AudioDevicesChangedEvent event) {
    // A device change refreshes both audio and video lists. Each refresh is queued separately and
    // fetches its data asynchronously.
    FxUtils.runLater(() -> rebuildAudioDevices());
    FxUtils.runLater(() -> rebuildVideoCaptureDevices());
  }


}
