/*
 * Fills the About dialog with localized title and version texts, the license text read from disk,
 * and a server version fetched asynchronously. JavaFX calls initialize() after injecting the @FXML
 * fields. The OK button then closes the dialog through whatever CloseListener was set with
 * setOnCloseRequest.
 */
package net.dalnovan.iws.ui.dialogs.about;

import java.io.File;
import java.util.Locale;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;

import net.dalnovan.iws.app.ApplicationContext;
import net.dalnovan.iws.ui.AppPaths;
import net.dalnovan.iws.ui.FxUtils;
import net.dalnovan.iws.ui.LocaleManager;
import net.dalnovan.iws.ui.element.map.MapVersion;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AboutDialogController
{
	private static final Logger LOGGER = LogManager.getLogger(AboutDialogController.class);
	
	@FXML
	private TextArea licenseTextArea;
	
	@FXML
	private Label dalnovanLabel;
	
	@FXML
	private Label appVersion;
	
	@FXML
	private Label mapVersion;
	
	@FXML
	private Label serverVersion;
	
	@FXML
	private Button okButton;
	
	/**
	 * Null until setOnCloseRequest is called; while it is null, OK does nothing.
	 */
	private CloseListener mCloseRequest;

	
	
	@FXML
	private void initialize()
	{		
		okButton.textProperty().bind(LocaleManager.bindMessage("button_ok_label"));
		
		okButton.setOnAction(event ->
		{
			if (mCloseRequest != null)
				mCloseRequest.close();
		});

		ApplicationContext core = ApplicationContext.getInstance();
		
		dalnovanLabel.textProperty().bind(LocaleManager.bindMessage("main_title_edge_iws"));

		appVersion.textProperty().bind(LocaleManager.bindMessage("label_software_version", core.getVersion()));
		
		mapVersion.textProperty().bind(LocaleManager.bindMessage("label_map_version", MapVersion.getVersion()));

		String licenseFile=getLicensePath();
		licenseTextArea.setText(AppPaths.readFileText(licenseFile));

		// Shows a placeholder until the server answers; if the callback brings no version, as on
		// an error, the placeholder stays.
		serverVersion.textProperty().bind(LocaleManager.bindMessage("label_server_version", "..."));

		// The callback's label update is deferred through FxUtils.runLater. Binding again replaces
		// the placeholder binding, since a JavaFX property holds only one binding at a time.
		core.getClientSession().getRestService().platform().getCurrentVersion((error, version) ->
		{
			if (version != null)
				FxUtils.runLater(() -> serverVersion.textProperty().bind(LocaleManager.bindMessage("label_server_version", version.getVersion())));
		});
	}
	
	public void setOnCloseRequest(CloseListener listener)
	{
		mCloseRequest = listener;
	}
	
	/**
	 * Builds <external base>/license/license_<locale>.txt, e.g. license_de_DE.txt for a German
	 * locale in Germany. If that file is missing, it falls back to the en_US file without checking
	 * that one exists.
	 */
	private String getLicensePath()
	{
		String licenseDir = AppPaths.getExternalBase() + File.separator + "license" + File.separator;
		String licenseBase = "license_";
		
		Locale locale = LocaleManager.getLocale();
		String extension = ".txt";
		String licenseFile = licenseDir + licenseBase + locale + extension;
		
		if (!AppPaths.fileExists(licenseFile))
		{
			LOGGER.error("The requested license file does not exist: '{}'.", licenseFile);
			licenseFile = licenseDir + licenseBase + "en_US" + extension;
		}
		
		LOGGER.info("Returning license: '{}'", licenseFile);
		return licenseFile;
	}
}
