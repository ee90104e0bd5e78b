/*
 * Builds the main window's Action, Configuration and Help menus once FXML injection completes,
 * picking items from the edge context's roles, the runtime manager's flags and the launch
 * arguments. Each item's label is bound to an I18N key, and its action either forwards to the edge
 * or workspace context or opens a dialog over the primary stage. Device submenus are rebuilt each
 * time the Configuration menu opens and whenever an audio-devices-changed event arrives. The
 * location-sharing checkbox follows location sharing events. A single background worker, alive
 * only while the Configuration menu is open, plays the proceed-tone preview as the volume slider
 * moves.
 */
package net.dalnovan.iws.ui.controllers;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javafx.beans.value.ChangeListener;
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

import net.dalnovan.commons.Role;
import net.dalnovan.commons.data.Incident;
import net.dalnovan.ffmpeg_controller.VideoDevice;
import net.dalnovan.iws.application.ApplicationContext;
import net.dalnovan.iws.application.I18N;
import net.dalnovan.iws.application.UiRunner;
import net.dalnovan.iws.ui.IconLoader;
import net.dalnovan.iws.ui.SystemArgs;
import net.dalnovan.iws.ui.dialogs.HelpDialog;
import net.dalnovan.iws.ui.dialogs.LicenseInfoDialog;
import net.dalnovan.iws.ui.dialogs.NewIncidentDialog;
import net.dalnovan.iws.ui.dialogs.SubmitErrorDialog;
import net.dalnovan.iws.ui.dialogs.TitleMessageDialog;
import net.dalnovan.iws.ui.dialogs.TitleStyle;
import net.dalnovan.iws.ui.dialogs.VideoQualityDialog;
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

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Registers itself with the edge context as an event listener during initialize and reacts to the
 * two event types named in getNotifyTypes.
 */
public class MenuMainController implements EventListener {
    private static final Logger LOGGER = LogManager.getLogger(MenuMainController.class);

    /**
     * Injected from FXML; initialize fills these three top-level menus, so they must be non-null
     * when it runs.
     */
    @FXML private Menu actionMenu;
    @FXML private Menu configMenu;
    @FXML private Menu helpMenu;

    /**
     * Created only by addVideoCaptureDevices, which runs only when video sharing is allowed; while
     * it stays null, rebuildVideoCaptureDevices does nothing.
     */
    private Menu mCaptureDevices;
    private EdgeContext mEdgeContext;
    private RuntimeManager mRuntimeManager;
    /**
     * Created at the start of initialize; started when the Configuration menu shows and stopped
     * when it hides.
     */
    private MenuAudioLooper mAudioLooper;
    private SystemArgs mSystemArges;
    private Preferences mPreferences;
    /**
     * The two audio submenus are created only when the runtime is not the local Epsw runtime;
     * while they are null, rebuildAudioDevices returns at once.
     */
    private Menu mAudioCaptureDevices;
    private Menu mAudioPlaybackDevices;
    private Menu mVideoDisplay;
    /**
     * Set by addLocationSharingControl and kept so onEvent can reflect sharing changes made
     * elsewhere.
     */
    private CheckMenuItem mLocationShareMenuItem;

    /**
     * JavaFX calls this after the FXML fields are injected. Items are appended in order, so the
     * sequence of add calls below is the on-screen order, with separators between groups.
     */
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
        // EdgeContext, RuntimeManager and SystemArgs are all needed below; if any is missing, the
        // method logs all three and returns, leaving the menus with only their bound titles.
        // Preferences is optional and is checked where used.
        if (mEdgeContext != null && mRuntimeManager != null && mSystemArges != null) {
            mEdgeContext.addEventLisntener(this);
        } else {
            LOGGER.error("Invalid setup for MainMenuController - EdgeContext: '" + mEdgeContext +
                "' RuntimeManage: '" + mRuntimeManager + "' SystemArgs: '" + mSystemArges + "'");
            return;
        }

        // A context capable of both COMMAND and TEAM gets both creation items; one with neither
        // gets only the refresh item after the separator.
        List<Role> roles = mEdgeContext.getCapableRoles();
        if (roles.contains(Role.COMMAND)) {
            addCreateIncident(actionMenu);
        }
        if (roles.contains(Role.TEAM)) {
            addCreateTalkgroup(actionMenu);
        }

        actionMenu.getItems().add(new SeparatorMenuItem());
        addBrowserRefresh(actionMenu);
        // Dev tools appear if either the launch argument or the stored preference enables browser
        // debugging; a null Preferences counts as disabled.
        if (mSystemArges.isBrowserDebug() || (mPreferences != null && mPreferences.isBrowserDebug())) {
            addBrowserDevTools(actionMenu);
        }

        // Device lists are rebuilt on each opening so newly attached devices appear. The audio
        // worker runs only while this menu is open, so proceed-tone previews cannot play once it
        // is hidden.
        configMenu.setOnShowing(event -> {
            rebuildVideoCaptureDevices();
            rebuildAudioDevices();
            mAudioLooper.start();
        });
        configMenu.setOnHiding(event -> mAudioLooper.stop());

        addLanguageMenu(configMenu);

        // Audio device choice and the proceed-tone slider exist only outside the local Epsw
        // runtime; the immediate rebuild fills the new submenus before they are first displayed.
        if (!mRuntimeManager.isLocalEpswRuntime()) {
            configMenu.getItems().add(new SeparatorMenuItem());
            addAudioDevice(configMenu);
            rebuildAudioDevices();
            addProceedToneMenu(configMenu);
        }

        configMenu.getItems().add(new SeparatorMenuItem());
        // The capture-device and quality items depend on video sharing being allowed at build
        // time; the display submenu is added either way.
        if (mEdgeContext.isSharingVideoAllowed()) {
            addVideoCaptureDevices(configMenu);
            addVideoQualityControls(configMenu);
        }
        addVideoDisplay(configMenu);

        // Notification menu
        configMenu.getItems().add(new SeparatorMenuItem());
        addMissedInvite(configMenu);
        addLocationSharingControl(configMenu);

        configMenu.getItems().add(new SeparatorMenuItem());
        addTextScale(configMenu);

        // Add config menu option for the 'EMSLink' or 'Edge Endpoint Management' option
        if (mSystemArges.getEmsLink() != null) {
            // The endpoint management item and its separator appear only when a link was supplied
            // at launch.
            configMenu.getItems().add(new SeparatorMenuItem());
            addEmsLink(configMenu);
        }

        addHelpContents(helpMenu);
        helpMenu.getItems().add(new SeparatorMenuItem());
        if (mRuntimeManager.isUseAutoUpdate()) {
            addCheckForUpdate(helpMenu);
        }
        addSubmitErrorReport(helpMenu);
        helpMenu.getItems().add(new SeparatorMenuItem());
        addAboutDialog(helpMenu);
    }

    /**
     * Creates the empty capture and playback submenus and keeps them in fields; their items come
     * from rebuildAudioDevices.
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
     * Replaces both audio submenus' items with one radio item per device from the workspace
     * context, split into capture and playback groups. A device that is both capture and playback
     * appears in both, with the same isSelected state in each.
     */
    private void rebuildAudioDevices() {
        if (mAudioPlaybackDevices == null || mAudioCaptureDevices == null)
            return;

        List<AudioDevice> devices = mEdgeContext.getWorkspaceContext().getAudioDevices();

        // Showing state is read before clearing, because a cleared submenu that was open must be
        // shown again to display its new items.
        boolean isPlaybackShowing = mAudioPlaybackDevices.isShowing();
        boolean isCaptureShowing = mAudioCaptureDevices.isShowing();

        mAudioCaptureDevices.getItems().clear();
        mAudioPlaybackDevices.getItems().clear();

        ToggleGroup captureToggleGroup = new ToggleGroup();
        for (AudioDevice audioDevice : devices) {
            if (audioDevice.isCaptureDevice()) {
                RadioMenuItem menuItem = new RadioMenuItem(audioDevice.getName());
                // The initial selection is set before the listener is added, so building the menu
                // does not call setCaptureDevice; only later user changes do.
                menuItem.selectedProperty().setValue(audioDevice.isSelected());
                menuItem.setToggleGroup(captureToggleGroup);

                // The listener also fires on deselection, which is why it checks isSelected;
                // within the toggle group only the newly selected device is pushed to the
                // workspace context.
                menuItem.selectedProperty().addListener(observable -> {
                    if (menuItem.isSelected()) {
                        mEdgeContext.getWorkspaceContext().setCaptureDevice(audioDevice);
                    }
                });
                mAudioCaptureDevices.getItems().add(menuItem);
            }
        }

        ToggleGroup playbackToggleGroup = new ToggleGroup();
        for (AudioDevice audioDevice : devices) {
            if (audioDevice.isPlaybackDevice()) {
                RadioMenuItem menuItem = new RadioMenuItem(audioDevice.getName());
                menuItem.selectedProperty().setValue(audioDevice.isSelected());
                menuItem.setToggleGroup(playbackToggleGroup);

                // Same pattern as the capture loop, but in its own toggle group, so one capture
                // device and one playback device are chosen independently.
                menuItem.selectedProperty().addListener(observable -> {
                    if (menuItem.isSelected()) {
                        mEdgeContext.getWorkspaceContext().setPlaybackDevice(audioDevice);
                    }
                });
                mAudioPlaybackDevices.getItems().add(menuItem);
            }
        }


        // If the playback devices menu is showing, it needs to "show()" so it updates
        if (isPlaybackShowing) {
            mAudioPlaybackDevices.show();
        }
        if (isCaptureShowing) {
            mAudioCaptureDevices.show();
        }
    }

    /**
     * Opens the video quality dialog; the owner stage is null when no PrimaryStageService is
     * registered, and the dialog is built with that null owner.
     */
    private void addVideoQualityControls(Menu parent) {
        MenuItem menu = new MenuItem();
        menu.textProperty().bind(I18N.createStringBinding("menu_video_quality"));
        menu.setOnAction(action -> {
            PrimaryStageService primaryStageService = ApplicationContext.get(PrimaryStageService.class);
            Stage stage = null;
            if (primaryStageService != null)
                stage = primaryStageService.getPrimaryStage();
            VideoQualityDialog dialog = new VideoQualityDialog(stage);
            dialog.show();
        });
        parent.getItems().add(menu);
    }

    /**
     * Asks the workspace context to reload the embedded browser; the item carries the map reload
     * label.
     */
    private void addBrowserRefresh(Menu parent) {
        MenuItem reload = new MenuItem();
        reload.textProperty().bind(I18N.createStringBinding("menu_reload_map"));
        reload.setOnAction(action -> {
            mEdgeContext.getWorkspaceContext().requestBrowserReload();
        });
        parent.getItems().add(reload);
    }

    /**
     * Added only when browser debugging is enabled; the request is forwarded to the workspace
     * context.
     */
    private void addBrowserDevTools(Menu parent) {
        MenuItem devTools = new MenuItem();
        devTools.textProperty().bind(I18N.createStringBinding("menu_show_dev_tools"));
        devTools.setOnAction(action -> {
            mEdgeContext.getWorkspaceContext().requestBrowserDevelopmentTools();
        });
        parent.getItems().add(devTools);
    }

    /**
     * The checkbox starts from the context's current sharing flag, and each click writes the new
     * checked state back. onEvent keeps it in step with changes from other sources.
     */
    private void addLocationSharingControl(Menu parent) {
        mLocationShareMenuItem = new CheckMenuItem();
        mLocationShareMenuItem.textProperty().bind(I18N.createStringBinding("menubar_configuration_locationshare_label"));
        parent.getItems().add(mLocationShareMenuItem);

        mLocationShareMenuItem.setSelected(mEdgeContext.isLocationSharing());
        mLocationShareMenuItem.setOnAction(action -> {
            LOGGER.debug("Location sharing clicked and value is = "+mLocationShareMenuItem.isSelected());
            mEdgeContext.setLocationSharing(mLocationShareMenuItem.isSelected());
        });
    }

    /**
     * success becomes true only when browse returns without throwing; a missing desktop, a
     * malformed link or an I/O failure leaves it false.
     */
    private void addEmsLink(Menu parent) {
        MenuItem menuItem = new MenuItem();
        menuItem.textProperty().bind(I18N.createStringBinding("menu_endpoint_management"));
        menuItem.setOnAction(action -> {
            boolean success = false;
            if (Desktop.isDesktopSupported()) {
                try {
                    Desktop.getDesktop().browse(new URI(mSystemArges.getEmsLink()));
                    success = true;
                } catch (URISyntaxException e) {
                    LOGGER.error("Uri exception opening endpoint management link", e);
                } catch (IOException e) {
                    LOGGER.error("IO exception opening endpoint management link", e);
                }
            } else {
                LOGGER.error("Desktop not supported on platform to open endpoint management");
            }

            // On any failure the user sees an alert that includes the link text, so even a link
            // that cannot be parsed appears in the message.
            if (!success) {
                PrimaryStageService primaryStageService = ApplicationContext.get(PrimaryStageService.class);
                Stage stage = null;
                if (primaryStageService != null)
                    stage = primaryStageService.getPrimaryStage();
                TitleMessageDialog titleMessageDialog = new TitleMessageDialog(stage, TitleStyle.ALERT);
                titleMessageDialog.textPropertyTitle(I18N.createStringBinding("title_dalnovan_alert"));
                titleMessageDialog.textPropertyMessage(I18N.createStringBinding("message_unable_to_open_ems_link",
                        mSystemArges.getEmsLink()));
                titleMessageDialog.show();
            }
        });
        parent.getItems().add(menuItem);
    }

    /**
     * The slider runs from 0.75 to 2.0 and starts at the stored scale. Every value change is saved
     * to the edge context at once, including intermediate values while dragging.
     */
    private void addTextScale(Menu parent) {
        Menu menuItem = new Menu();
        menuItem.textProperty().bind(I18N.createStringBinding("menu_list_text_scale"));

        HBox hBox = new HBox();
        Slider slider = new Slider();
        slider.setOrientation(Orientation.HORIZONTAL);
        slider.setMax(2d);
        slider.setMin(.75d);
        slider.setValue(mEdgeContext.getTextScaleSize());

        Label sliderValueLabel = new Label();
        double originalScale = sliderValueLabel.getFont().getSize();
        updateTextScaleValue(sliderValueLabel, mEdgeContext.getTextScaleSize(), originalScale);
        hBox.setAlignment(Pos.CENTER);

        hBox.getChildren().addAll(slider, sliderValueLabel);
        CustomMenuItem customMenuItem = new CustomMenuItem(hBox);
        // Keeping the menu open on click lets the user drag the slider without the menu closing.
        customMenuItem.setHideOnClick(false);

        menuItem.getItems().add(customMenuItem);

        // This needs to have a listener on value changing or on value
        slider.valueProperty().addListener((observable, oldValue, newValue) -> {
            mEdgeContext.setTextScaleSize(newValue.doubleValue());
            updateTextScaleValue(sliderValueLabel, newValue.doubleValue(), originalScale);
        });

        parent.getItems().add(menuItem);
    }

    /**
     * Shows the scale as a whole percentage by truncation: 1.25 gives "125%", and 0.755 gives
     * 75.5, which becomes "75%".
     */
    private void updateTextScaleValue(Label label, double value, double originalFontSize) {
        label.setText((int)(value * 100) + "%");
    }

    /**
     * The slider covers -50 to 0 and starts at the stored proceed-tone volume; -50 is the lowest
     * position, where no preview plays.
     */
    private void addProceedToneMenu(Menu parent) {
        Menu menuItem = new Menu();
        menuItem.textProperty().bind(I18N.createStringBinding("menu_proceed_tone_volume"));

        HBox hBox = new HBox();
        Slider slider = new Slider();
        slider.setOrientation(Orientation.HORIZONTAL);
        slider.setMax(0d);
        slider.setMin(-50d);
        slider.setValue(mEdgeContext.getProceedToneVolume());

        ImageView imageView = new ImageView();
        // The icon uses the same -50 and 0 bounds as the slider, so its thresholds line up with
        // the slider's range.
        setVolumeSliderImage(imageView, -50f, 0f, mEdgeContext.getProceedToneVolume());
        hBox.setAlignment(Pos.CENTER);

        hBox.getChildren().addAll(slider, imageView);
        CustomMenuItem customMenuItem = new CustomMenuItem(hBox);
        customMenuItem.setHideOnClick(false);

        menuItem.getItems().add(customMenuItem);

        // Runs on the looper thread and reads the slider when it runs, so a preview queued earlier
        // still uses the latest position. It plays the tone once at that level unless the slider
        // is at -50, then stores the volume either way.
        Runnable soundPlayRunnable = () -> {
            if (slider.getValue() > -50d) {
                SoundPlayer soundPlayer = SoundPlayerFactory.create();
                soundPlayer.startPlaying(mRuntimeManager.getSoundFile(SoundFile.AUDIO_MOTO_SOUND),
                        false, (float)slider.getValue());
            }
            mEdgeContext.setProceedToneVolume((float)slider.getValue());
        };

        // This needs to have a listener on value changing or on value
        slider.valueProperty().addListener((observable, oldValue, newValue) -> {
            setVolumeSliderImage(imageView, -50f, 0f, newValue.floatValue());
            if (!slider.isValueChanging()) {
                mAudioLooper.offer(soundPlayRunnable);
            }
        });

        // When a drag ends, valueChanging turns false and one preview is queued for the final
        // position, so dragging does not play the tone for every intermediate value.
        slider.valueChangingProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                if (!newValue) {
                    mAudioLooper.offer(soundPlayRunnable);
                }
            }
        });

        parent.getItems().add(menuItem);
    }

    /**
     * Opens the new-incident dialog over the primary stage; this item is added only when the
     * context reports the COMMAND role.
     */
    private void addCreateIncident(Menu parent) {
        MenuItem menu = new MenuItem();
        menu.textProperty().bind(I18N.createStringBinding("button_new_incident"));
        menu.setOnAction(action -> {
            LOGGER.debug("New Incident context menu clicked");
            PrimaryStageService primaryStageService = ApplicationContext.get(PrimaryStageService.class);
            Stage stage = primaryStageService.getPrimaryStage();
            NewIncidentDialog dialog = new NewIncidentDialog(stage, Incident.Type.INCIDENT);
            dialog.show();
        });
        parent.getItems().add(menu);
    }

    /**
     * Same as the incident item but with the ad hoc talkgroup type; added only for the TEAM role.
     */
    private void addCreateTalkgroup(Menu parent) {
        MenuItem menu = new MenuItem();
        menu.textProperty().bind(I18N.createStringBinding("button_new_talkgroup"));
        menu.setOnAction(action -> {
            LOGGER.debug("New Talkgroup context menu clicked");
            PrimaryStageService primaryStageService = ApplicationContext.get(PrimaryStageService.class);
            Stage stage = primaryStageService.getPrimaryStage();
            NewIncidentDialog dialog = new NewIncidentDialog(stage, Incident.Type.TALKGROUP_ADHOC);
            dialog.show();
        });
        parent.getItems().add(menu);
    }

    /**
     * The help dialog is built without an owner stage.
     */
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

    /**
     * Shows the license information dialog, owned by the primary stage.
     */
    private void addAboutDialog(Menu parent) {
        MenuItem aboutDlg = new MenuItem();
        aboutDlg.textProperty().bind(I18N.createStringBinding("window_main_workspace_menubar_help_about"));
        aboutDlg.setOnAction(action -> {
            LOGGER.debug("Help about menu item is clicked");
            PrimaryStageService primaryStageService = ApplicationContext.get(PrimaryStageService.class);
            Stage stage = primaryStageService.getPrimaryStage();
            new LicenseInfoDialog(stage).show();
        });
        parent.getItems().add(aboutDlg);
    }

    // Only shown if auto update is enabled in the runtime manager
    private void addCheckForUpdate(Menu parent) {
        MenuItem checkForUpdate = new MenuItem();
        checkForUpdate.textProperty().bind(I18N.createStringBinding("window_main_workspace_menubar_help_updatecheck"));
        checkForUpdate.setOnAction(action -> {
            LOGGER.debug("Check for updates menu item is clicked");
            mEdgeContext.getUpdateManager().asyncCheckForUpdate(true, true);
        });
        parent.getItems().add(checkForUpdate);
    }

    /**
     * The checkbox is inverted relative to the workspace setting: checked means missed-invite
     * display is off. For example, when isDisplayMissedInvite is true the item starts unchecked,
     * and checking it calls setDisplayMissedInvite(false).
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
     * The prefer-embedded item is skipped on the local Epsw runtime; the autoplay item is always
     * present.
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

    /**
     * Mirrors the workspace's prefer-embedded flag; each click writes the new checked state back.
     */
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

    /**
     * Mirrors the workspace's video autoplay flag and writes the checked state back on each click.
     */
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
     * Offers two fixed locales, en-US and pt-BR; choosing one passes it to I18N.setLocale.
     */
    private void addLanguageMenu(Menu parent) {
        Menu languageItem = new Menu();
        languageItem.textProperty().bind(I18N.createStringBinding("menu_item_languages"));
        parent.getItems().add(languageItem);

        MenuItem englishItem = new MenuItem();
        englishItem.textProperty().bind(I18N.createStringBinding("menu_item_english"));
        englishItem.setOnAction(action -> {
            I18N.setLocale(new Locale("en", "US"));
        });
        languageItem.getItems().add(englishItem);

        MenuItem portugueseItem = new MenuItem();
        portugueseItem.textProperty().bind(I18N.createStringBinding("menu_item_portuguese"));
        portugueseItem.setOnAction(action -> {
            I18N.setLocale(new Locale("pt", "BR"));
        });
        languageItem.getItems().add(portugueseItem);
    }

    /**
     * The submenu is attached to the parent only when video sharing is allowed and at least one
     * device exists. The field is set either way, so later rebuilds still fill a detached submenu.
     */
    private void addVideoCaptureDevices(Menu parent) {
        mCaptureDevices = new Menu();
        mCaptureDevices.textProperty().bind(I18N.createStringBinding("window_main_workspace_menubar_configuration_videocapturedevices"));
        if (mEdgeContext.isSharingVideoAllowed()) {
            List<VideoDevice> videoDevices = mEdgeContext.getWorkspaceContext().getVideoDevices();
            if (videoDevices.size() > 0) {
                parent.getItems().add(mCaptureDevices);
            }
        }
        rebuildVideoCaptureDevices();
    }

    /**
     * Clears and refills the submenu with one radio item per video device, all in one toggle
     * group. The device whose id equals the selected device's id starts checked;
     * StringUtils.equals treats two null ids as equal.
     */
    private void rebuildVideoCaptureDevices() {
        if (mCaptureDevices != null) {
            mCaptureDevices.getItems().clear();
            if (mEdgeContext.isSharingVideoAllowed()) {
                List<VideoDevice> videoDevices = mEdgeContext.getWorkspaceContext().getVideoDevices();
                VideoDevice selectedDevice = mEdgeContext.getWorkspaceContext().getSelectedVideoDevice();

                ToggleGroup toggleGroup = new ToggleGroup();
                for (VideoDevice device : videoDevices) {
                    RadioMenuItem deviceItem = new RadioMenuItem();
                    deviceItem.setText(device.getLabel());
                    deviceItem.setToggleGroup(toggleGroup);
                    // setOnAction fires only on user clicks, so the setSelected call below does
                    // not push the device back to the workspace context.
                    deviceItem.setOnAction(action -> {
                        LOGGER.debug("Selecting video device: " + device.getLabel());
                        mEdgeContext.getWorkspaceContext().setSelectedVideoDevice(device);
                    });
                    if (StringUtils.equals(device.getId(), selectedDevice.getId())) {
                        deviceItem.setSelected(true);
                    }
                    mCaptureDevices.getItems().add(deviceItem);
                }
            }
        }
    }

    /**
     * Opens the error report dialog over the primary stage.
     */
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
     * Maps the current value to a fraction of the min-to-max span, measured from the minimum:
     * above 0.66 shows full, above 0.33 half, above 0 low, otherwise mute. With -50 and 0: -10
     * gives 40/50 = 0.8 (full), -20 gives 0.6 (half), -40 gives 0.2 (low) and -50 gives 0 (mute).
     */
    private void setVolumeSliderImage(ImageView imageView, float minVolume, float maxVolume, float current) {
        float difference = Math.abs(maxVolume - minVolume);
        float gain = Math.abs(minVolume - current);
        double percent = gain/difference;
        if (percent > 0.66) {
            imageView.setImage(new Image(IconLoader.getAudioFull()));
        } else if (percent > 0.33) {
            imageView.setImage(new Image(IconLoader.getAudioHalf()));
        } else if (percent > 0.0) {
            imageView.setImage(new Image(IconLoader.getAudioLow()));
        } else {
            // mute
            imageView.setImage(new Image(IconLoader.getAudioMute()));
        }
    }

    /**
     * Only the two types from getNotifyTypes are handled; any other type matches no case and is
     * ignored. Menu updates are passed to UiRunner instead of being done directly on the calling
     * thread.
     */
    @Override
    public void onEvent(net.dalnovan.iws_desktop_context.backend.event.Event event) {
        switch (event.getEventType()) {
            case LocationSharingEvent: {
                LocationSharingEvent locationSharingEvent = (LocationSharingEvent)event;
                UiRunner.run(() -> mLocationShareMenuItem.setSelected(locationSharingEvent.isShared()));
                break;
            }

            case AudioDevicesChangedEvent: {
                UiRunner.run(this::rebuildAudioDevices);
                break;
            }
        }
    }

    /**
     * Builds a fresh list on each call, naming the two event types that onEvent handles.
     */
    @Override
    public List<EventType> getNotifyTypes() {
        List<EventType> eventTypes = new ArrayList<>();
        eventTypes.add(EventType.LocationSharingEvent);
        eventTypes.add(EventType.AudioDevicesChangedEvent);
        return eventTypes;
    }

    /**
     * A single worker thread that runs queued tasks one at a time. The queue holds at most one
     * task, so a task offered while another is waiting is dropped. That is enough here, because
     * every queued task reads the slider's latest value when it runs.
     */
    private static class MenuAudioLooper implements Runnable {

        private final BlockingQueue<Runnable> mAudioQueue = new LinkedBlockingQueue<>(1);
        private Thread mWorkerThread;

        /**
         * Starts a worker only if none is recorded, so repeated menu openings do not create extra
         * threads.
         */
        public void start() {
            if (mWorkerThread == null) {
                mWorkerThread = new Thread(this, "menuAudioLooper");
                mWorkerThread.start();
            }
        }

        /**
         * Interrupts the worker, forgets it and drops any waiting task; a later start creates a
         * new thread. If the interrupt lands while a task is running, the next take throws once
         * that task finishes, unless the task clears the interrupt status.
         */
        public void stop() {
            if (mWorkerThread != null) {
                mWorkerThread.interrupt();
                mWorkerThread = null;
                mAudioQueue.clear();
            }
        }

        /**
         * Non-blocking; the boolean result is ignored, so a task offered while one is already
         * waiting is discarded.
         */
        public void offer(Runnable runnable) {
            mAudioQueue.offer(runnable);
        }

        /**
         * take blocks until a task arrives and never returns null, so the loop ends only through
         * the InterruptedException raised after stop.
         */
        @Override
        public void run() {
            try {
                Runnable runnable;
                while ((runnable = mAudioQueue.take()) != null) {
                    runnable.run();
                }
            } catch (InterruptedException e) {
                LOGGER.info("Shutting down menuAudioLooper");
            }
        }
    }
}
