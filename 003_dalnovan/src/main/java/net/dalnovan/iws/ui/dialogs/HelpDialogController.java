/*
 * Hosts a Chromium browser view inside the dialog's anchor pane and points it at a help page
 * chosen by a selector. FXMLLoader runs initialize after injecting webViewAnchorPane. initialize
 * builds a browser from the shared engine and stretches its view to fill the pane. setHelpSelector
 * then builds a URL from the help index path plus a suffix for the selector and loads it, and
 * destroy closes the browser. setHelpSelector uses mBrowser without a null check, so it must only
 * be called after initialize has run.
 */
package net.dalnovan.iws.ui.dialogs;

import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.view.javafx.BrowserView;

import javafx.fxml.FXML;
import javafx.scene.layout.AnchorPane;

import net.dalnovan.iws.application.ApplicationContext;
import net.dalnovan.iws.application.ResourceLoader;
import net.dalnovan.iws.jxbrowser.ChromiumBrowserService;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class HelpDialogController {

    /**
     * Suffixes appended to the resolved index URL, one per selector constant; TNIC_INVITATION maps
     * to TNIC_INVITATION_HELP. Some contain spaces or "@", and they are passed to loadUrl as
     * written.
     */
    protected static final String SELECT_EXTERNAL_CHANNEL   = "?#Resources/Resource/AddResource/SelectExternalChannelDialog.htm";
    protected static final String CREATE_NEW_INCIDENT       = "?#Resources/UserInterface/Incident/NewIncidentDialog.htm";
    protected static final String CREATE_NEW_TALKGROUP      = "?#Resources/UserInterface/@Team/NewTalkgroupDialog.htm";
    protected static final String LOGIN                     = "?#Resources/Installation/Login.htm";
    protected static final String NEW_FAVORITE              = "?#Resources/UserInterface/Favorites Tab/NewFavoriteDialog.htm";
    protected static final String NEW_SEARCH                = "?#Resources/UserInterface/Search Tab/NewSearchDialog.htm";
    protected static final String MODIFY_SEARCH             = "?#Resources/UserInterface/Search Tab/ModifySearchDialog.htm";
    protected static final String MISSED_INVITE             = "?#Resources/UserInterface/Incident/MissedInviteDialog.htm";
    protected static final String TNIC_INVITATION_HELP      = "?#Resources/Resource/AddResource/MakingPBChanges.htm";
    protected static final String LOGIN_ADVANCED_SETUP      = "?#Resources/Installation/LoginAdvancedSetup.htm";
    protected static final String VIDEO_TRANSMIT_QUALITY    = "?#Resources/FileSharing/VideoTransmitQuality.htm";
    protected static final String NETWORK_MAP               = "?#Resources/UserInterface/Endpoint Location/NetworkMap.htm";

    private static final Logger LOGGER = LogManager.getLogger(HelpDialogController.class);

    /**
     * Relative path of the help index page, resolved by ResourceLoader.getExternalAssetPath before
     * any suffix is appended.
     */
    private static final String URL = "help/index.htm";

    @FXML
    private AnchorPane webViewAnchorPane;

    /**
     * Set in initialize and released in destroy; it stays null if initialize never ran.
     */
    private Browser mBrowser;
    private BrowserView mBrowserView;

    @FXML
    private void initialize() {
        ChromiumBrowserService browserService = ApplicationContext.get(ChromiumBrowserService.class);

        // Each controller gets its own browser from the shared engine, so destroy has to be called
        // to release it.
        mBrowser = browserService.getEngine().newBrowser();
        mBrowserView = BrowserView.newInstance(mBrowser);

        // Zero anchors on all four sides make the view follow the pane's size.
        AnchorPane.setRightAnchor(mBrowserView, 0d);
        AnchorPane.setLeftAnchor(mBrowserView, 0d);
        AnchorPane.setTopAnchor(mBrowserView, 0d);
        AnchorPane.setBottomAnchor(mBrowserView, 0d);

        webViewAnchorPane.getChildren().add(mBrowserView);
    }

    public void destroy() {
        // The guard covers a controller whose initialize never ran.
        if (mBrowser != null) {
            LOGGER.debug("Destroying help dialog browser");
            mBrowser.close();
        }
    }

    /**
     * Example: NEW_FAVORITE yields the resolved index path followed by
     * "?#Resources/UserInterface/Favorites Tab/NewFavoriteDialog.htm". A null selector, or
     * DEFAULT, loads the bare index page, and DEFAULT also logs a warning.
     */
    public void setHelpSelector(HelpDialogSelector selector) {
        StringBuilder builder = new StringBuilder(ResourceLoader.getExternalAssetPath(URL));
        if (selector != null) {
            switch (selector) {
                case CREATE_NEW_INCIDENT:
                    builder.append(CREATE_NEW_INCIDENT);
                    break;
                case CREATE_NEW_TALKGROUP:
                    builder.append(CREATE_NEW_TALKGROUP);
                    break;
                case LOGIN:
                    builder.append(LOGIN);
                    break;
                case LOGIN_ADVANCED_SETUP:
                    builder.append(LOGIN_ADVANCED_SETUP);
                    break;
                case MISSED_INVITE:
                    builder.append(MISSED_INVITE);
                    break;
                case MODIFY_SEARCH:
                    builder.append(MODIFY_SEARCH);
                    break;
                case NEW_FAVORITE:
                    builder.append(NEW_FAVORITE);
                    break;
                case NEW_SEARCH:
                    builder.append(NEW_SEARCH);
                    break;
                case SELECT_EXTERNAL_CHANNEL:
                    builder.append(SELECT_EXTERNAL_CHANNEL);
                    break;
                case TNIC_INVITATION:
                    builder.append(TNIC_INVITATION_HELP);
                    break;
                case VIDEO_TRANSMIT_QUALITY:
                    builder.append(VIDEO_TRANSMIT_QUALITY);
                    break;
                case NETWORK_MAP:
                    builder.append(NETWORK_MAP);
                    break;
                case DEFAULT:
                    LOGGER.warn("Unsupported Help menu type: " + selector);
                    break;
                // Every current constant has its own case. A constant added later without one
                // falls through to here and loads the bare index page with no warning.
                default:
                    break;
            }
        }

        String path = builder.toString();
        // The path is empty only when the resolved index path is empty and no suffix was appended.
        if (!StringUtils.isEmpty(path)) {
            LOGGER.debug("Loading help dialog at path: " + path);
            mBrowser.navigation().loadUrl(path);
        }
    }
}
