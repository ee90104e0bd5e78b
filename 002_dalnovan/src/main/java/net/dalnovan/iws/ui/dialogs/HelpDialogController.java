/*
 * Hosts a JxBrowser view that fills the dialog pane and shows help pages. initialize creates a
 * browser from the application-wide engine, setHelpSelector loads a page in it, and destroy closes
 * it. setHelpSelector therefore belongs between loading and destroy.
 */
package net.dalnovan.iws.ui.dialogs;

import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.view.javafx.BrowserView;

import java.net.URI;

import javafx.fxml.FXML;
import javafx.scene.layout.AnchorPane;

import net.dalnovan.iws.app.ApplicationContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class HelpDialogController {
	private static final Logger LOGGER = LogManager.getLogger(HelpDialogController.class);

	@FXML
	private AnchorPane webViewAnchorPane;

	private Browser mBrowser;

	private BrowserView mBrowserView;

	@FXML
	private void initialize() {
		mBrowser = ApplicationContext.getInstance().getBrowserEngine().getBrowserEngine().newBrowser();

		// Create BrowserView component
		mBrowserView = BrowserView.newInstance(mBrowser);
		// Disable drag-n-drop handler
		mBrowserView.dragAndDrop().disable();

		// Zero anchors on all four sides stretch the view to fill the pane.
		AnchorPane.setRightAnchor(mBrowserView, 0.0);
		AnchorPane.setLeftAnchor(mBrowserView, 0.0);
		AnchorPane.setTopAnchor(mBrowserView, 0.0);
		AnchorPane.setBottomAnchor(mBrowserView, 0.0);
		webViewAnchorPane.getChildren().add(mBrowserView);
	}

	public void destroy() {
		if (mBrowser != null) {
			LOGGER.debug("Destroying help dialog browser");
			mBrowser.close();
		}
	}

	public void setHelpSelector(final URI uri) {
		// Only the URI path is loaded, and the scheme, host, query and fragment are dropped. For
		// example, file:/help/a.html#x loads /help/a.html.
		mBrowser.navigation().loadUrl(uri.getPath());
	}
}
