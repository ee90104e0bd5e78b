/*
 * Builds the entries of the main window's action, configuration and help menus once FXML injection
 * calls initialize, choosing which entries exist from the capable roles, the runtime kind, the
 * system arguments and the preferences. Each entry reads its starting state from the EdgeContext
 * or its workspace context and writes user changes straight back there, and every label is bound
 * to an I18N key. Device submenus are rebuilt each time the configuration menu opens, and again
 * when the event bus reports location, audio-device or PTT changes through onEvent. While the
 * configuration menu is showing, a small worker thread plays a preview of the proceed tone as its
 * volume slider moves.
 */
package net.dalnovan.iws.ui.controllers;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javafx.beans.Observable;
import javafx.beans.value.ChangeListener;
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

import net.dalnovan.commons.Role;
import net.dalnovan.commons.data.Incident;
import net.dalnovan.ffmpeg_controller.VideoDevice;
import net.dalnovan.iws.application.ApplicationContext;
import net.dalnovan.iws.application.I18N;
import net.dalnovan.iws.application.UiRunner;
import net.dalnovan.iws.ui.IconLoader;
import net.dalnovan.iws.ui.SystemArgs;
import net.dalnovan.iws.ui.dialogs.HelpDialog;
import net.dalnovan.iws.ui.dialogs.SubmitErrorDialog;
import net.dalnovan.iws.ui.dialogs.TitleMessageDialog;
import net.dalnovan.iws.ui.dialogs.TitleStyle;
import net.dalnovan.iws.ui.dialogs.VideoQualityDialog;
import net.dalnovan.iws.ui.dialogs.about.AboutDialog;
import net.dalnovan.iws.ui.dialogs.new_incident.NewIncidentDialog;
import net.dalnovan.iws.ui.prefrences.Preferences;
import net.dalnovan.iws.ui.service.PrimaryStageService;
import net.dalnovan.iws_desktop_context.backend.event.EventType;
import net.dalnovan.iws_desktop_context.backend.event.LocationSharingEvent;
import net.dalnovan.iws_desktop_context.backend.eventbus.EventListener;
import net.dalnovan.iws_desktop_context.backend.sound.AudioDevice;
import net.dalnovan.iws_desktop_context.backend.sound.SoundPlayer;
import net.dalnovan.iws_desktop_context.backend.sound.SoundPlayerFactory;
import net.dalnovan.iws_desktop_context.context.EdgeContext;
import net.dalnovan.iws_desktop_context.context.RuntimeManager;
import net.dalnovan.iws_desktop_context.context.SoundFile;
import net.dalnovan.usb_controller.hid.DeviceWrapper;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MenuMainController implements EventListener {
    private static final Logger LOGGER = LogManager.getLogger(MenuMainController.class);

    /**
     * Injected from the FXML before initialize runs; initialize only binds its title and appends
     * items, so items declared in the FXML stay at the top.
     */
    @FXML
    private Menu actionMenu;

    @FXML
    private Menu configMenu;

    @FXML
    private Menu helpMenu;

    /**
     * Video capture submenu; it stays null unless video sharing was allowed when the menus were
     * built, and rebuildVideoCaptureDevices checks for that.
     */
    private Menu mCaptureDevices;

    private EdgeContext mEdgeContext;
    private RuntimeManager mRuntimeManager;
    /**
     * Single worker shared by the proceed-tone slider; it runs only between the configuration
     * menu's showing and hiding events.
     */
    private MenuAudioLooper mAudioLooper;
    private SystemArgs mSystemArges;
    private Preferences mPreferences;
    /**
     * This field and the playback submenu stay null in a local Epsw runtime, which is why
     * rebuildAudioDevices returns early when either is missing.
     */
    private Menu mAudioCaptureDevices;
    private Menu mAudioPlaybackDevices;
    private Menu mAudioUsbPttDevice;
    private Menu mVideoDisplay;
    /**
     * Kept as a field so onEvent can mirror location-sharing changes that come from elsewhere.
     */
    private CheckMenuItem mLocationShareMenuItem;

    @FXML
    private void initialize() {
        actionMenu.textProperty().bind(I18N.createStringBinding("menu_action"));
        configMenu.textProperty().bind(I18N.createStringBinding("menu_configuration"));
        helpMenu.textProperty().bind(I18N.createStringBinding("menu_help"));
        mAudioLooper = new MenuAudioLooper();
        mEdgeContext = ApplicationContext.get(EdgeContext.class);
        mRuntimeManager = ApplicationContext.get(RuntimeManager.class);
        mSystemArges = ApplicationContext.get(SystemArgs.class);
        mPreferences = ApplicationContext.get(Preferences.class);
        // Preferences is left out of this check; it may be null, and only the browser-debug test
        // below guards against that.
        if (mEdgeContext == null || mRuntimeManager == null || mSystemArges == null) {
            LOGGER.error("Invalid setup for MainMenuController - EdgeContext: '" + mEdgeContext + "' RuntimeManage: '" +
                    mRuntimeManager + "' SystemArgs: '" + mSystemArges + "'");
            // Returning here leaves the three menus with their bound titles but no items, and no
            // event listener registered.
            return;
        }

        // Registers for the types returned by getNotifyTypes, so onEvent only has to handle those
        // three.
        mEdgeContext.addEventLisntener(this);

        // A node with both roles gets both creation entries; with neither, the action menu starts
        // with the separator.
        List<Role> roles = mEdgeContext.getCapableRoles();
        if(roles.contains(Role.COMMAND)) {
            addCreateIncident(actionMenu);
        }

        if(roles.contains(Role.TEAM)) {
            addCreateTalkgroup(actionMenu);
        }

        actionMenu.getItems().add(new SeparatorMenuItem());

        addBrowserRefresh(actionMenu);

        // The developer-tools entry appears if either the system argument or the stored preference
        // asks for it.
        if (mSystemArges.isBrowserDebug() || (mPreferences != null && mPreferences.isBrowserDebug())) {
            addBrowserDevTools(actionMenu);
        }

        // Device lists are re-read on every opening so that hardware plugged in since the last
        // look appears, and the audio looper starts so the proceed-tone preview can play while the
        // menu is open.
        configMenu.setOnShowing(event -> {
            rebuildVideoCaptureDevices();
            rebuildAudioDevices();
            mAudioLooper.start();
        });

        // Hiding interrupts the looper thread and drops any queued preview; the next showing
        // starts a fresh thread.
        configMenu.setOnHiding(event -> mAudioLooper.stop());
        addLanguageMenu(configMenu);
        if (!mRuntimeManager.isLocalEpswRuntime()) {
            configMenu.getItems().add(new SeparatorMenuItem());
            addAudioDevice(configMenu);
            // This first rebuild fills the audio submenus right away; later rebuilds come from the
            // showing handler and from AudioDevicesChangedEvent.
            rebuildAudioDevices();
            addProceedToneMenu(configMenu);
        }

        addPttDevice(configMenu);
        // Called without a null check, so addPttDevice must run first to create
        // mAudioUsbPttDevice.
        rebuildPttDevices();

        configMenu.getItems().add(new SeparatorMenuItem());
        // When video sharing is not allowed, neither the capture-device submenu nor the quality
        // entry is added, and mCaptureDevices stays null.
        if(mEdgeContext.isSharingVideoAllowed()) {
            addVideoCaptureDevices(configMenu);
            addVideoQualityControls(configMenu);
        }

        addVideoDisplay(configMenu);

        configMenu.getItems().add(new SeparatorMenuItem());
        addMissedInvite(configMenu);
        addLocationSharingControl(configMenu);

        configMenu.getItems().add(new SeparatorMenuItem());
        addTextScale(configMenu);

        if(mSystemArges.getEmsLink() != null) {
            configMenu.getItems().add(new SeparatorMenuItem());
            addEmsLink(configMenu);
        }

        addHelpContents(helpMenu);

        helpMenu.getItems().add(new SeparatorMenuItem());
        // Update checking and error reporting are each optional; the separator above is added even
        // when both are skipped.
        if(mRuntimeManager.isUseAutoUpdate()) {
            addCheckForUpdate(helpMenu);
        }
        if(!mSystemArges.isLocalInstance()) {
            addSubmitErrorReport(helpMenu);
        }

        helpMenu.getItems().add(new SeparatorMenuItem());
        addAboutDialog(helpMenu);
    }

    /**
     * Only creates the two empty submenus; rebuildAudioDevices fills them.
     */
    private void addAudioDevice(Menu parent) {
        mAudioCaptureDevices = new Menu();
        mAudioCaptureDevices.textProperty().bind(I18N.createStringBinding("menubar_configuration_aud_cap_dev"));
        parent.getItems().add(mAudioCaptureDevices);

        mAudioPlaybackDevices = new Menu();
        mAudioPlaybackDevices.textProperty().bind(I18N.createStringBinding("menubar_configuration_aud_ply_dev"));
        parent.getItems().add(mAudioPlaybackDevices);
    }

    /**
     * Rebuilds both audio submenus from one device list, putting a capture device in the capture
     * list and a playback device in the playback list. Within each list a toggle group keeps one
     * radio item selected. If a submenu was open, it is shown again after its items are replaced.
     */
    private void rebuildAudioDevices() {
        if (mAudioPlaybackDevices == null || mAudioCaptureDevices == null) return;

        List<AudioDevice> devices = mEdgeContext.getWorkspaceContext().getAudioDevices();
        // Read before clearing, because replacing the items may close an open submenu; the flags
        // decide whether to reopen it at the end.
        final boolean isPlaybackShowing = mAudioPlaybackDevices.isShowing();
        final boolean isCaptureShowing = mAudioCaptureDevices.isShowing();
        mAudioCaptureDevices.getItems().clear();
        mAudioPlaybackDevices.getItems().clear();
        ToggleGroup captureToggleGroup = new ToggleGroup();
        for (AudioDevice currItem : devices) {
            if (!currItem.isCaptureDevice()) continue;
            final AudioDevice audioDevice = currItem;
            RadioMenuItem menuItem = new RadioMenuItem(audioDevice.getName());
            // The selected state is set before the listener is attached, so filling the menu does
            // not call setCaptureDevice.
            menuItem.selectedProperty().setValue(audioDevice.isSelected());
            menuItem.setToggleGroup(captureToggleGroup);
            // The toggle group also fires this listener when the item is deselected; the
            // isSelected test limits the write to the newly chosen device.
            menuItem.selectedProperty().addListener((Observable observable) -> {
                if (menuItem.isSelected()) {
                    mEdgeContext.getWorkspaceContext().setCaptureDevice(audioDevice);
                }
            });
            mAudioCaptureDevices.getItems().add(menuItem);
        }

        ToggleGroup playbackToggleGroup = new ToggleGroup();
        for (AudioDevice currItem : devices) {
            if (!currItem.isPlaybackDevice()) continue;
            final AudioDevice audioDevice = currItem;
            RadioMenuItem menuItem = new RadioMenuItem(audioDevice.getName());
            menuItem.selectedProperty().setValue(audioDevice.isSelected());
            menuItem.setToggleGroup(playbackToggleGroup);
            // Same pattern as the capture list: only the item that becomes selected sets the
            // playback device.
            menuItem.selectedProperty().addListener((Observable observable) -> {
                if(menuItem.isSelected()) {
                    mEdgeContext.getWorkspaceContext().setPlaybackDevice(audioDevice);
                }
            });
            mAudioPlaybackDevices.getItems().add(menuItem);
        }
        if (isPlaybackShowing) {
            mAudioPlaybackDevices.show();
        }
        if (isCaptureShowing) {
            mAudioCaptureDevices.show();
        }
    }

    private void addPttDevice(Menu parent) {
        mAudioUsbPttDevice = new Menu();
        mAudioUsbPttDevice.textProperty().bind(I18N.createStringBinding("menubar_configuration_audio_usb_ptt_device"));
        parent.getItems().add(mAudioUsbPttDevice);
    }

    /**
     * Replaces the PTT submenu items with one radio item per device reported by the workspace
     * context, labelled with its product name. The submenu is disabled when no device is present;
     * an open submenu is reopened after the rebuild.
     */
    private void rebuildPttDevices() {
        final boolean isPttShowing = mAudioUsbPttDevice.isShowing();

        ToggleGroup usbPttToggleGroup = new ToggleGroup();
        List<DeviceWrapper> deviceWrappers = mEdgeContext.getWorkspaceContext().getPttDevices();
        mAudioUsbPttDevice.getItems().clear();
        mAudioUsbPttDevice.setDisable(deviceWrappers.size() <= 0);
        for (DeviceWrapper currItem : deviceWrappers) {
            final DeviceWrapper wrapper = currItem;
            RadioMenuItem menuItem = new RadioMenuItem(wrapper.getProduct());
            // Selection state comes from the workspace context rather than the wrapper, and is set
            // before the listener is attached so the rebuild itself does not reselect.
            menuItem.selectedProperty().setValue(mEdgeContext.getWorkspaceContext().isPttDeviceSelected(wrapper));
            menuItem.setToggleGroup(usbPttToggleGroup);
            menuItem.selectedProperty().addListener((Observable observable) -> {
                if (menuItem.isSelected()) {
                    mEdgeContext.getWorkspaceContext().selectPttDevice(wrapper);
                    // The choice is flushed to preferences right away so it survives a restart.
                    mPreferences.flush();
                }
            });
            mAudioUsbPttDevice.getItems().add(menuItem);
        }
        if (isPttShowing) {
            mAudioUsbPttDevice.show();
        }
    }

    /**
     * The quality dialog gets the primary stage as owner when PrimaryStageService is registered,
     * or a null owner otherwise.
     */
    private void addVideoQualityControls(Menu parent) {
        MenuItem menu = new MenuItem();
        menu.textProperty().bind(I18N.createStringBinding("menu_video_quality"));
        menu.setOnAction(action -> {
            PrimaryStageService primaryStageService = ApplicationContext.get(PrimaryStageService.class);
            Stage stage = null;
            if(primaryStageService != null)
                stage = primaryStageService.getPrimaryStage();
            VideoQualityDialog dialog = new VideoQualityDialog(stage);
            dialog.show();
        });
        parent.getItems().add(menu);
    }


    private void addBrowserRefresh(Menu parent) {
        MenuItem reload = new MenuItem();
        reload.textProperty().bind(I18N.createStringBinding("menu_reload_map"));
        reload.setOnAction(action -> {
            mEdgeContext.getWorkspaceContext().requestBrowserReload();
        });
        parent.getItems().add(reload);
    }

    private void addBrowserDevTools(Menu parent) {
        MenuItem devTools = new MenuItem();
        devTools.textProperty().bind(I18N.createStringBinding("menu_show_dev_tools"));
        devTools.setOnAction(action -> {
            mEdgeContext.getWorkspaceContext().requestBrowserDevelopmentTools();
        });
        parent.getItems().add(devTools);
    }

    /**
     * The check state starts from the EdgeContext; clicks write the new state back, and onEvent
     * updates it when a LocationSharingEvent arrives.
     */
    private void addLocationSharingControl(Menu parent) {
        mLocationShareMenuItem = new CheckMenuItem();
        mLocationShareMenuItem.textProperty().bind(I18N.createStringBinding("menubar_configuration_locationshare_label"));
        parent.getItems().add(mLocationShareMenuItem);
        mLocationShareMenuItem.setSelected(mEdgeContext.isLocationSharing());
        // setOnAction fires only on user clicks, not on setSelected calls, so the update made in
        // onEvent does not send the value back to the EdgeContext.
        mLocationShareMenuItem.setOnAction(action -> {
            LOGGER.debug("Location sharing clicked and value is = " + mLocationShareMenuItem.isSelected());
            mEdgeContext.setLocationSharing(mLocationShareMenuItem.isSelected());
        });
    }

    /**
     * Opens the EMS link from the system arguments in the desktop browser. When Desktop is
     * unsupported, the URI is malformed, or browse throws, an alert dialog showing the link is
     * raised instead.
     */
    private void addEmsLink(Menu parent) {
        MenuItem menuItem = new MenuItem();
        menuItem.textProperty().bind(I18N.createStringBinding("menu_endpoint_management"));
        menuItem.setOnAction(action -> {
            // Stays false on every failure path, so a single check after the try decides whether
            // the alert is shown.
            boolean success = false;
            if (Desktop.isDesktopSupported()) {
                try {
                    Desktop.getDesktop().browse(new URI(mSystemArges.getEmsLink()));
                    success = true;
                } catch (URISyntaxException e) {
                    LOGGER.error("Uri exception opening endpoint management link", e);
                } catch (IOException | UnsupportedOperationException e) {
                    LOGGER.error("IO exception opening endpoint management link", e);
                }
            } else {
                LOGGER.error("Desktop not supported on platform to open endpoint management");
            }
            if(!success) {
                PrimaryStageService primaryStageService = ApplicationContext.get(PrimaryStageService.class);
                Stage stage = null;
                if(primaryStageService != null)
                    stage = primaryStageService.getPrimaryStage();
                TitleMessageDialog titleMessageDialog = new TitleMessageDialog(stage, TitleStyle.ALERT);
                titleMessageDialog.textPropertyTitle(I18N.createStringBinding("title_dalnovan_alert"));
                titleMessageDialog.textPropertyMessage(I18N.createStringBinding("message_unable_to_open_ems_link", mSystemArges.getEmsLink()));
                titleMessageDialog.show();
            }
        });
        parent.getItems().add(menuItem);
    }

    /**
     * The slider allows a text scale from 0.75 to 2.0; every change is written to the EdgeContext
     * and shown as a whole percentage next to the slider.
     */
    private void addTextScale(Menu parent) {
        Menu menuItem = new Menu();
        menuItem.textProperty().bind(I18N.createStringBinding("menu_list_text_scale"));

        HBox hBox = new HBox();
        Slider slider = new Slider();
        slider.setOrientation(Orientation.HORIZONTAL);
        slider.setMax(2.0d);
        slider.setMin(0.75d);
        slider.setValue(mEdgeContext.getTextScaleSize());
        Label sliderValueLabel = new Label();

        double originalScale = sliderValueLabel.getFont().getSize();
        updateTextScaleValue(sliderValueLabel, mEdgeContext.getTextScaleSize(), originalScale);

        hBox.setAlignment(Pos.CENTER);
        hBox.getChildren().addAll(slider, sliderValueLabel);

        CustomMenuItem customMenuItem = new CustomMenuItem(hBox);
        // Keeps the submenu open while the slider is dragged; otherwise the first click would
        // close it.
        customMenuItem.setHideOnClick(false);
        menuItem.getItems().add(customMenuItem);

        slider.valueProperty().addListener((observable, oldValue, newValue) -> {
            mEdgeContext.setTextScaleSize(newValue.doubleValue());
            updateTextScaleValue(sliderValueLabel, newValue.doubleValue(), originalScale);
        });

        parent.getItems().add(menuItem);
    }

    /**
     * The value is multiplied by 100 and truncated: 1.25 shows "125%", and 0.755 gives 75.5, shown
     * as "75%".
     */
    private void updateTextScaleValue(Label label, double value, double originalFontSize) {
        label.setText(((int) (100 * value)) + "%");
    }

    /**
     * The volume slider runs from -50 at the left to 0 at the right. Moving it updates the speaker
     * icon at once and queues a preview of the tone at the new level, which also stores the level.
     */
    private void addProceedToneMenu(Menu parent) {
        Menu menuItem = new Menu();
        menuItem.textProperty().bind(I18N.createStringBinding("menu_proceed_tone_volume"));

        HBox hBox = new HBox();
        Slider slider = new Slider();
        slider.setOrientation(Orientation.HORIZONTAL);
        slider.setMax(0.0d);
        slider.setMin(-50.0d);
        slider.setValue(mEdgeContext.getProceedToneVolume());
        ImageView imageView = new ImageView();
        setVolumeSliderImage(imageView, -50.0f, 0.0f, mEdgeContext.getProceedToneVolume());

        hBox.setAlignment(Pos.CENTER);
        hBox.getChildren().addAll(slider, imageView);

        CustomMenuItem customMenuItem = new CustomMenuItem(hBox);
        customMenuItem.setHideOnClick(false);
        menuItem.getItems().add(customMenuItem);

        // At -50, the bottom of the range, no sound is played, but the volume is still saved.
        final Runnable soundPlayRunnable = () -> {
            if (slider.getValue() > -50.0d) {
                SoundPlayer soundPlayer = SoundPlayerFactory.create();
                soundPlayer.startPlaying(mRuntimeManager.getSoundFile(SoundFile.AUDIO_MOTO_SOUND), false, (float)slider.getValue());
            }
            mEdgeContext.setProceedToneVolume((float) slider.getValue());
        };

        // The icon follows every change. A preview is queued here only for changes made outside a
        // drag, such as a click on the track or a key press.
        slider.valueProperty().addListener((observable, oldValue, newValue) -> {
            setVolumeSliderImage(imageView, -50.0f, 0.0f, newValue.floatValue());
            if (!slider.isValueChanging()) {
                // The looper queue holds one item, so offers made while a preview is still waiting
                // are dropped rather than piling up.
                mAudioLooper.offer(soundPlayRunnable);
            }
        });

        // During a drag, the listener above skips the preview; this listener queues a single one
        // when the drag ends, at the final value.
        slider.valueChangingProperty().addListener((ChangeListener<Boolean>)(observable, oldValue, newValue) -> {
            if (!newValue) {
                mAudioLooper.offer(soundPlayRunnable);
            }
        });

        parent.getItems().add(menuItem);
    }

    private void addCreateIncident(Menu parent) {
        MenuItem menu = new MenuItem();
        menu.textProperty().bind(I18N.createStringBinding("menu_new_incident"));
        menu.setOnAction(actionEvent -> {
            LOGGER.debug("New Incident context menu clicked");
            PrimaryStageService primaryStageService = ApplicationContext.get(PrimaryStageService.class);
            // Unlike the video quality entry, this handler reads the stage without checking that
            // PrimaryStageService was found.
            Stage stage = primaryStageService.getPrimaryStage();
            NewIncidentDialog dialog = new NewIncidentDialog(stage, Incident.Type.INCIDENT);
            dialog.show();
        });
        parent.getItems().add(menu);
    }

    /**
     * Same dialog as the incident entry, opened in ad-hoc talkgroup mode.
     */
    private void addCreateTalkgroup(Menu parent) {
        MenuItem menu = new MenuItem();
        menu.textProperty().bind(I18N.createStringBinding("menu_new_talkgroup"));
        menu.setOnAction(actionEvent -> {
            LOGGER.debug("New Talkgroup context menu clicked");
            PrimaryStageService primaryStageService = ApplicationContext.get(PrimaryStageService.class);
            Stage stage = primaryStageService.getPrimaryStage();
            NewIncidentDialog dialog = new NewIncidentDialog(stage, Incident.Type.TALKGROUP_ADHOC);
            dialog.show();
        });
        parent.getItems().add(menu);
    }

    private void addHelpContents(Menu parent) {
        MenuItem helpContents = new MenuItem();
        helpContents.textProperty().bind(I18N.createStringBinding("window_main_workspace_menubar_help_contents"));
        helpContents.setOnAction(action -> {
            LOGGER.debug("Help contents menu item is clicked");
            HelpDialog dialog = new HelpDialog();
            dialog.show();
        });
        parent.getItems().add(helpContents);
    }

    private void addAboutDialog(Menu parent) {
        MenuItem aboutDlg = new MenuItem();
        aboutDlg.textProperty().bind(I18N.createStringBinding("window_main_workspace_menubar_help_about"));
        aboutDlg.setOnAction(action -> {
            LOGGER.debug("Help about menu item is clicked");
            PrimaryStageService primaryStageService = ApplicationContext.get(PrimaryStageService.class);
            Stage stage = primaryStageService.getPrimaryStage();
            new AboutDialog(stage).show();
        });
        parent.getItems().add(aboutDlg);
    }

    private void addCheckForUpdate(Menu parent) {
        MenuItem checkForUpdate = new MenuItem();
        checkForUpdate.textProperty().bind(I18N.createStringBinding("window_main_workspace_menubar_help_updatecheck"));
        checkForUpdate.setOnAction(action -> {
            LOGGER.debug("Check for updates menu item is clicked");
            // Both flags are passed as true for this menu-triggered check; what they select is
            // defined by the update manager.
            mEdgeContext.getUpdateManager().asyncCheckForUpdate(true, true);
        });
        parent.getItems().add(checkForUpdate);
    }

    /**
     * The check item has inverted meaning: checked means missed invites are not displayed, so both
     * the start state and the stored value are negated.
     */
    private void addMissedInvite(Menu parent) {
        Menu notificationMenu = new Menu();
        notificationMenu.textProperty().bind(I18N.createStringBinding("window_main_workspace_menubar_configuration_notification"));
        parent.getItems().add(notificationMenu);

        CheckMenuItem missedInvite = new CheckMenuItem();
        missedInvite.textProperty().bind(I18N.createStringBinding("menubar_configuration_notification_label"));
        missedInvite.setSelected(!mEdgeContext.getWorkspaceContext().isDisplayMissedInvite());
        missedInvite.setOnAction(action -> {
            LOGGER.debug("Disable missed invite is checked to: " + missedInvite.isSelected());
            mEdgeContext.getWorkspaceContext().setDisplayMissedInvite(!missedInvite.isSelected());
        });
        notificationMenu.getItems().add(missedInvite);
    }

    /**
     * Auto-play is always offered; the embedded-display preference is offered only outside a local
     * Epsw runtime.
     */
    private void addVideoDisplay(Menu parent) {
        mVideoDisplay = new Menu();
        mVideoDisplay.textProperty().bind(I18N.createStringBinding("menubar_configuration_video_display"));
        parent.getItems().add(mVideoDisplay);
        if (!mRuntimeManager.isLocalEpswRuntime()) {
            addVideoPreferEmbeddedDisplay(mVideoDisplay);
        }
        addVideoAutoPlay(mVideoDisplay);
    }

    private void addVideoPreferEmbeddedDisplay(Menu parent) {
        CheckMenuItem enabledItem = new CheckMenuItem();
        enabledItem.textProperty().bind(I18N.createStringBinding("menubar_configuration_prefer_embedded_video"));
        parent.getItems().add(enabledItem);
        enabledItem.setSelected(mEdgeContext.getWorkspaceContext().isPreferEmbeddedVideoDisplay());
        enabledItem.setOnAction(action -> {
            LOGGER.debug("Video auto play menu item is clicked... autoplay = " + enabledItem.isSelected());
            mEdgeContext.getWorkspaceContext().setPreferEmbeddedVideoDisplay(enabledItem.isSelected());
        });
    }

    private void addVideoAutoPlay(Menu parent) {
        CheckMenuItem enabledItem = new CheckMenuItem();
        enabledItem.textProperty().bind(I18N.createStringBinding("menubar_configuration_autoplay_label"));
        parent.getItems().add(enabledItem);
        enabledItem.setSelected(mEdgeContext.getWorkspaceContext().isVideoAutoPlay());
        enabledItem.setOnAction(action -> {
            LOGGER.debug("Video auto play menu item is clicked... autoplay = " + enabledItem.isSelected());
            mEdgeContext.getWorkspaceContext().setVideoAutoPlay(enabledItem.isSelected());
        });
    }

    /**
     * The locale listener rebuilds the list whenever the locale changes, including changes made
     * elsewhere, so the radio mark always follows the current locale.
     */
    private void addLanguageMenu(Menu parent) {
        Menu languageItem = new Menu();
        languageItem.textProperty().bind(I18N.createStringBinding("menu_item_languages"));
        parent.getItems().add(languageItem);
        I18N.getLocaleProperty().addListener((observable, oldValue, newValue) -> {
            rebuildLanguageMenu(languageItem);
        });
        rebuildLanguageMenu(languageItem);
    }

    /**
     * Each item's label is the language string itself. The item is selected when that string's
     * locale equals the current one.
     */
    private void rebuildLanguageMenu(Menu languageItem) {
        languageItem.getItems().clear();
        ToggleGroup toggleGroup = new ToggleGroup();
        for (String i18n: I18N.getSupportedLanguages()) {
            RadioMenuItem item = new RadioMenuItem();
            item.textProperty().setValue(i18n);
            // An action handler rather than a selection listener is used, so the setSelected call
            // below does not call setLocale.
            item.setOnAction(action -> {
                I18N.setLocale(I18N.getLocale(i18n));
            });
            languageItem.getItems().add(item);
            item.setToggleGroup(toggleGroup);
            item.setSelected(I18N.getLocale(i18n).equals(I18N.getLocale()));
        }
    }

    /**
     * The submenu is attached only if video devices exist when the menus are built; the object is
     * still kept, so later rebuilds fill it even if it was never attached.
     */
    private void addVideoCaptureDevices(Menu parent) {
        mCaptureDevices = new Menu();
        mCaptureDevices.textProperty().bind(I18N.createStringBinding("window_main_workspace_menubar_configuration_videocapturedevices"));
        if(mEdgeContext.isSharingVideoAllowed()) {
            List<VideoDevice> videoDevices = mEdgeContext.getWorkspaceContext().getVideoDevices();
            if(videoDevices.size() > 0) {
                parent.getItems().add(mCaptureDevices);
            }
        }
        rebuildVideoCaptureDevices();
    }

    /**
     * Clears and refills the capture list on each configuration-menu showing, marking the device
     * whose id matches the workspace's selected device.
     */
    private void rebuildVideoCaptureDevices() {
        if(mCaptureDevices != null) {
            mCaptureDevices.getItems().clear();
            if(mEdgeContext.isSharingVideoAllowed()) {
                List<VideoDevice> videoDevices = mEdgeContext.getWorkspaceContext().getVideoDevices();
                VideoDevice selectedDevice = mEdgeContext.getWorkspaceContext().getSelectedVideoDevice();
                ToggleGroup toggleGroup = new ToggleGroup();
                for (VideoDevice currItem: videoDevices) {
                    final VideoDevice device = currItem;
                    RadioMenuItem deviceItem = new RadioMenuItem();
                    deviceItem.setText(device.getLabel());
                    deviceItem.setToggleGroup(toggleGroup);
                    deviceItem.setOnAction(action -> {
                        LOGGER.debug("Selecting video device: " + device.getLabel());
                        mEdgeContext.getWorkspaceContext().setSelectedVideoDevice(device);
                    });
                    // Comparing ids with StringUtils.equals lets two null ids match; a device with
                    // a new object but the same id is still marked.
                    if (StringUtils.equals(device.getId(), selectedDevice.getId())) {
                        deviceItem.setSelected(true);
                    }
                    mCaptureDevices.getItems().add(deviceItem);
                }
            }
        }
    }

    private void addSubmitErrorReport(Menu parent) {
        MenuItem submitErrorReport = new MenuItem();
        submitErrorReport.textProperty().bind(I18N.createStringBinding("window_main_workspace_menubar_configuration_submiterrorreport"));
        submitErrorReport.setOnAction(action -> {
            LOGGER.debug("Submit error report is clicked!");
            PrimaryStageService primaryStageService = ApplicationContext.get(PrimaryStageService.class);
            Stage stage = primaryStageService.getPrimaryStage();
            SubmitErrorDialog errorDialog = new SubmitErrorDialog(stage);
            errorDialog.show();
        });
        parent.getItems().add(submitErrorReport);
    }

    /**
     * Maps the volume's position in the range to one of four icons. With min -50 and max 0:
     * current -10 gives 40/50 = 0.8 (full), -20 gives 0.6 (half), -40 gives 0.2 (low), and -50
     * gives 0 (mute).
     */
    private void setVolumeSliderImage(ImageView imageView, float minVolume, float maxVolume, float current) {
        float difference = Math.abs(maxVolume - minVolume);
        float gain = Math.abs(minVolume - current);
        double percent = (double)gain / (double)difference;
        // The tests run from highest to lowest, so each band excludes its lower bound: exactly
        // 0.66 falls to half and exactly 0.33 falls to low.
        if (percent > .66) {
            imageView.setImage(new Image(IconLoader.getAudioFull()));
        } else if (percent > .33) {
            imageView.setImage(new Image(IconLoader.getAudioHalf()));
        } else if (percent > 0.0) {
            imageView.setImage(new Image(IconLoader.getAudioLow()));
        } else {
            imageView.setImage(new Image(IconLoader.getAudioMute()));
        }
    } 

    /**
     * Receives only the three event types listed in getNotifyTypes. Each case passes its menu work
     * to UiRunner.run instead of changing the menu directly in this callback.
     */
    @Override
    public void onEvent(net.dalnovan.iws_desktop_context.backend.event.Event event) {
        switch (event.getEventType()) {
            case LocationSharingEvent:
                LocationSharingEvent locationSharingEvent = (LocationSharingEvent) event;
                // The event is captured in a final local so the deferred lambda reads the shared
                // state carried by this event.
                UiRunner.run(() -> mLocationShareMenuItem.setSelected(locationSharingEvent.isShared()));
                break;
            case AudioDevicesChangedEvent:
                UiRunner.run(this::rebuildAudioDevices);
                break;
            case PttDeviceEvent:
                UiRunner.run(this::rebuildPttDevices);
                break;
            default:
                // Events not handled by this controller
                break;
        }
    }

    /**
     * Returns a new list on each call. A type added here also needs a case in onEvent, or its
     * events fall into the default branch.
     */
    @Override
    public List<EventType> getNotifyTypes() {
        List<EventType> eventTypes = new ArrayList<>();
        eventTypes.add(EventType.LocationSharingEvent);
        eventTypes.add(EventType.AudioDevicesChangedEvent);
        eventTypes.add(EventType.PttDeviceEvent);
        return eventTypes;
    }

    /**
     * Runs queued previews one at a time on its own thread. Because the queue holds only one item,
     * at most one preview waits while another plays.
     */
    private static class MenuAudioLooper implements Runnable {
        private final BlockingQueue<Runnable> mAudioQueue = new LinkedBlockingQueue<>(1);
        /**
         * Non-null only between start and stop; start does nothing while a thread exists, so
         * repeated showings do not create extra threads.
         */
        private Thread mWorkerThread;

        public void start() {
            if (mWorkerThread == null) {
                mWorkerThread = new Thread(this, "menuAudioLooper");
                mWorkerThread.start();
            }
        }

        /**
         * Interrupting ends the blocked take in run; the queue is cleared so a preview queued
         * before hiding does not play on the next start.
         */
        public void stop() {
            if (mWorkerThread != null) {
                mWorkerThread.interrupt();
                mWorkerThread = null;
                mAudioQueue.clear();
            }
        }

        /**
         * A non-blocking offer: when the single slot is full, the new runnable is dropped and the
         * caller is not told.
         */
        public void offer(Runnable runnable) {
            mAudioQueue.offer(runnable);
        }

        @Override
        public void run() {
            Runnable runnable;
            try {
                // take blocks and never returns null, so the loop ends only when the thread is
                // interrupted.
                while ((runnable = mAudioQueue.take()) != null) {
                    runnable.run();
                }
            } catch (InterruptedException ie) {
                // Interruption is the normal way this thread ends.
                LOGGER.info("Shutting down menuAudioLooper");
            }
        }
    }
}
