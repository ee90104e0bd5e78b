/*
 * Fills the update-available layout from an UpdateAvailableEvent and reports which candidate the
 * user picked. setUpdateCandidates must run after FXML injection. With one candidate, it shows
 * that version in upgradeVersionLabel and stores the candidate as the label's user data. With
 * several, it swaps one HBox child for a group of radio buttons. displayChanges fills the numbered
 * change list, either directly or through ChannelChangeListener, and getCandidate reads the choice
 * back from the label or from the group.
 */
package net.dalnovan.iws.ui.dialogs.update;

import java.text.DateFormat;

import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextArea;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.HBox;

import net.dalnovan.client.update.UpdateCandidate;
import net.dalnovan.client.update.UpdateChannel;
import net.dalnovan.iws.app.ApplicationContext;
import net.dalnovan.iws.events.UpdateAvailableEvent;
import net.dalnovan.iws.ui.LocaleManager;

import org.json.JSONArray;

public class UpdateAvailableController {

    @FXML
    private Label versionAvailableLabel;
    @FXML
    private Label currentLabel;
    @FXML
    private Label currentVersionLabel;
    @FXML
    private Label upgradeLabel;
    @FXML
    private Label upgradeVersionLabel;
    @FXML
    private Label changesLabel;
    @FXML
    private TextArea changesTextArea;
    @FXML
    private HBox upgradeHBox;
    /**
     * Set only when several candidates are shown; it stays null for a single candidate.
     */
    private ToggleGroup mGroup;

    @FXML
    private void initialize() {
        // FXMLLoader calls this after injection; the changes heading starts empty until
        // displayChanges binds it.
        currentLabel.textProperty().bind(LocaleManager.bindMessage("label_update_current_version"));
        upgradeLabel.textProperty().bind(LocaleManager.bindMessage("label_update_available_version"));
        changesLabel.setText("");
    }

    /**
     * The single-candidate label's user data takes precedence; otherwise the selected radio button
     * is used. The result is null when several candidates are shown and none is selected, since no
     * button is preselected.
     */
    public UpdateCandidate getCandidate() {
        UpdateCandidate candidate = null;
        if (upgradeVersionLabel.getUserData() != null) {
            candidate = (UpdateCandidate) upgradeVersionLabel.getUserData();
        } else if (mGroup != null && mGroup.getSelectedToggle() != null) {
            candidate = (UpdateCandidate) mGroup.getSelectedToggle().getUserData();
        }
        return candidate;
    }

    public void setUpdateCandidates(UpdateAvailableEvent event) {
        // set up the labels
        currentVersionLabel.setText(getCurrentVersionLabel(event.getExpiration(), event.getChannel()));
        // Expiring takes precedence over mandatory, so an event that is both gets
        // label_update_expiring. An empty candidate list takes the else branch and gets no
        // buttons.
        if (event.getCandidates().size() == 1) {
            String key;
            if (event.isExpiring()) {
                key = "label_update_expiring";
            } else if (event.isMandatory()) {
                key = "label_update_mandatory";
            } else {
                key = "label_update_available";
            }
            versionAvailableLabel.textProperty().bind(LocaleManager.bindMessage(key));
            upgradeVersionLabel.setText(getUpdateVersionLabel(event.getCandidates().get(0)));
            upgradeVersionLabel.setUserData(event.getCandidates().get(0));
            displayChanges(event.getCandidates().get(0));
        } else {
            String key;
            if (event.isExpiring()) {
                key = "label_updates_expiring";
            } else if (event.isMandatory()) {
                key = "label_updates_mandatory";
            } else {
                key = "label_updates_available";
            }
            versionAvailableLabel.textProperty().bind(LocaleManager.bindMessage(key));
            // Removes the HBox child at index 1 before the radio buttons are appended; this throws
            // if the layout holds fewer than two children.
            upgradeHBox.getChildren().remove(1);
            ToggleGroup group = new ToggleGroup();
            mGroup = group;
            RadioButton radioButton;
            for (UpdateCandidate candidate : event.getCandidates()) {
                radioButton = new RadioButton();
                radioButton.setToggleGroup(group);
                radioButton.setUserData(candidate);
                radioButton.setText(getUpdateVersionLabel(candidate));
                radioButton.setPadding(new Insets(0, 0, 0, 4));
                upgradeHBox.getChildren().add(radioButton);
            }
            // Nothing is selected here and displayChanges is not called, so changes appear only
            // once the user picks a version.
            group.selectedToggleProperty().addListener(new ChannelChangeListener(this, group));
        }
    }

    /**
     * Appends a localized beta or alpha suffix when the release type matches that channel's name,
     * ignoring case. For example, type "beta" on version 2.1 gives "2.1 " followed by the beta
     * label. Any other type returns the bare version.
     */
    private String getUpdateVersionLabel(UpdateCandidate candidate) {
        String version = candidate.getVersion();
        if (UpdateChannel.BETA.toString().equalsIgnoreCase(candidate.getReleaseType())) {
            version += " " + LocaleManager.formatMessage("label_update_beta");
        } else if (UpdateChannel.ALPHA.toString().equalsIgnoreCase(candidate.getReleaseType())) {
            version += " " +LocaleManager.formatMessage("label_update_alpha");
        }
        return version;
    }

    /**
     * Adds the channel suffix to the installed version, then an expiry note. A null expiration
     * means no note, and 0 means expired with no date. Any other value is a millisecond timestamp:
     * a past one gives expired-on, a future one expiring-on, each with the formatted date.
     */
    private String getCurrentVersionLabel(Long expiration, UpdateChannel channel) {
        String version = ApplicationContext.getInstance().getVersion();
        if (channel == UpdateChannel.ALPHA) {
            version += " " + LocaleManager.formatMessage("label_update_alpha");
        } else if (channel == UpdateChannel.BETA) {
            version += " " + LocaleManager.formatMessage("label_update_beta");
        }

        if (expiration == null) {
            return version;
        }

        if (expiration == 0) {
            version += LocaleManager.formatMessage("label_version_expired");
        } else {
            String expirationDate = DateFormat.getDateTimeInstance().format(expiration);
            if (expiration < System.currentTimeMillis()) {
                version += LocaleManager.formatMessage("label_version_expired_on", expirationDate);
            } else {
                version += LocaleManager.formatMessage("label_version_expiring_on", expirationDate);
            }
        }
        return version;
    }

    /**
     * Numbers each change from 1, one per line; entries ["Fix A","Fix B"] give "1) Fix A\n2) Fix
     * B\n". The heading is bound with the entry count. A null or empty array hides the heading and
     * clears the text area.
     */
    final void displayChanges(UpdateCandidate candidate) {
        StringBuilder sb = new StringBuilder();
        JSONArray arr = candidate.getChanges();
        if (arr != null && arr.length() > 0) {
            changesLabel.textProperty().bind(LocaleManager.bindMessage("label_update_changes", arr.length()));
            changesLabel.setVisible(true);
            for (int i = 0; i < arr.length(); ++i) {
                sb.append(i + 1).append(")").append(" ").append(arr.get(i)).append('\n');
            }
            changesTextArea.setText(sb.toString());
        } else {
            changesLabel.setVisible(false);
            changesTextArea.setText(null);
        }
    }
}
