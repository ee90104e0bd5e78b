/*
 * Shows help pages in an embedded Chromium browser that fills the dialog's anchor pane. The page
 * address is the external asset path of the help index plus a fragment chosen from a
 * HelpDialogSelector. FXML calls initialize first, which creates the browser and view.
 * setHelpSelector then builds the address and loads it. destroy releases the browser when the
 * dialog is done.
 */
package net.dalnovan.iws.ui.dialogs;

import com.teamdev.jxbrowser.chromium.Browser;
import com.teamdev.jxbrowser.chromium.BrowserType;
import com.teamdev.jxbrowser.chromium.javafx.BrowserView;

import javafx.fxml.FXML;
import javafx.scene.layout.AnchorPane;

import net.dalnovan.iws.application.ResourceLoader;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class HelpDialogController {

  /**
   * Each fragment is appended directly after the index path. A selector constant picks one
   * fragment; TNIC_INVITATION maps to TNIC_INVITATION_HELP.
   */
  protected static final String SELECT_EXTERNAL_CHANNEL     = "?#Resources/Resource/AddResource/SelectExternalChannelDialog.htm";
  protected static final String CREATE_NEW_INCIDENT         = "?#Resources/UserInterface/Incident/NewIncidentDialog.htm";
  protected static final String CREATE_NEW_TALKGROUP        = "?#Resources/UserInterface/@Team/NewTalkgroupDialog.htm";
  protected static final String LOGIN                       = "?#Resources/Installation/Login.htm";
  protected static final String NEW_FAVORITE                = "?#Resources/UserInterface/Favorites Tab/NewFavoriteDialog.htm";
  protected static final String NEW_SEARCH                  = "?#Resources/UserInterface/Search Tab/NewSearchDialog.htm";
  protected static final String MODIFY_SEARCH               = "?#Resources/UserInterface/Search Tab/ModifySearchDialog.htm";
  protected static final String MISSED_INVITE               = "?#Resources/IWS/MissedInviteDialog.htm";
  protected static final String TNIC_INVITATION_HELP        = "?#Resources/Resource/AddResource/MakingPBChanges.htm";
  protected static final String LOGIN_ADVANCED_SETUP        = "?#Resources/Installation/LoginAdvancedSetup.htm";
  protected static final String VIDEO_TRANSMIT_QUALITY      = "?#Resources/FileSharing/VideoTransmitQuality.htm";
  protected static final String NETWORK_MAP                 = "?#Resources/UserInterface/Endpoint Location/MapInterface.htm";

    private static final Logger LOGGER = LogManager.getLogger(HelpDialogController.class);
    /**
     * Relative path that ResourceLoader.getExternalAssetPath turns into the base address for every
     * help page.
     */
    private static final String URL = "help/index.htm";
    @FXML
    private AnchorPane webViewAnchorPane;

    private Browser mBrowser;
    private BrowserView mBrowserView;
    @FXML
    private void initialize() {
        // A new browser is created on each FXML load and stays owned by this controller until
        // destroy disposes it.
        mBrowser = new Browser(BrowserType.HEAVYWEIGHT);
        mBrowserView = new BrowserView(mBrowser);
        // Anchoring all four edges at 0 makes the view fill the pane and resize with it.
        AnchorPane.setRightAnchor(mBrowserView, 0.0);
        AnchorPane.setLeftAnchor(mBrowserView, 0.0);
        AnchorPane.setTopAnchor(mBrowserView, 0.0);
        AnchorPane.setBottomAnchor(mBrowserView, 0.0);
        webViewAnchorPane.getChildren().add(mBrowserView);
    }

    /**
     * The null check covers a controller whose initialize never ran, so there is no browser to
     * dispose.
     */
    public void destroy() {
        if(mBrowser != null) {
            LOGGER.debug("Destroying help dialog browser");
            mBrowser.dispose();
        }
    }

    /**
     * Example: LOGIN gives getExternalAssetPath("help/index.htm") followed by
     * "?#Resources/Installation/Login.htm". A null selector, DEFAULT, or any unlisted constant
     * loads the bare index. This needs initialize to have run, because mBrowser is used without a
     * null check.
     */
    public void setHelpSelector(HelpDialogSelector selector) {
        StringBuilder builder = new StringBuilder(ResourceLoader.getExternalAssetPath(URL));
        if( selector != null ) {
            switch (selector) {
                case CREATE_NEW_INCIDENT: {
                    builder.append(CREATE_NEW_INCIDENT);
                    break;
                }
                case CREATE_NEW_TALKGROUP: {
                    builder.append(CREATE_NEW_TALKGROUP);
                    break;
                }
                case LOGIN: {
                    builder.append(LOGIN);
                    break;
                }
                case LOGIN_ADVANCED_SETUP: {
                    builder.append(LOGIN_ADVANCED_SETUP);
                    break;
                }
                case MISSED_INVITE: {
                    builder.append(MISSED_INVITE);
                    break;
                }
                case MODIFY_SEARCH: {
                    builder.append(MODIFY_SEARCH);
                    break;
                }
                case NEW_FAVORITE: {
                    builder.append(NEW_FAVORITE);
                    break;
                }
                case NEW_SEARCH: {
                    builder.append(NEW_SEARCH);
                    break;
                }
                case SELECT_EXTERNAL_CHANNEL: {
                    builder.append(SELECT_EXTERNAL_CHANNEL);
                    break;
                }
                case TNIC_INVITATION: {
                    builder.append(TNIC_INVITATION_HELP);
                    break;
                }
                case VIDEO_TRANSMIT_QUALITY: {
                    builder.append(VIDEO_TRANSMIT_QUALITY);
                    break;
                }
                case NETWORK_MAP: {
                    builder.append(NETWORK_MAP);
                    break;
                }
                // DEFAULT only logs a warning. Like the silent default branch, it adds no
                // fragment.
                case DEFAULT:
                    LOGGER.warn("Unsupported Help menu type: " + selector);
                    break;
                default:
                    break;
            }
        }

        String path = builder.toString();
        // A load is skipped only when both the asset path and the fragment are empty.
        if( !StringUtils.isEmpty(path)) {
            LOGGER.debug("Loading help dialog at path: " + path);
            mBrowser.loadURL(path);
        }
    }

}
