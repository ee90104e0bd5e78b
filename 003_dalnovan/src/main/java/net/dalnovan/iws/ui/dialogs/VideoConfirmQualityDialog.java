/*
 * Asks the user to confirm proposed video quality settings. getContent loads the confirmation view
 * and passes the parameters to its controller. Yes writes the frame rate, scale and bit rate into
 * the workspace context of the application's EdgeContext. No reopens a VideoQualityDialog on the
 * same parent with the same parameters.
 */
package net.dalnovan.iws.ui.dialogs;

import java.io.IOException;

import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.stage.Stage;

import net.dalnovan.iws.application.ApplicationContext;
import net.dalnovan.iws.application.I18N;
import net.dalnovan.iws_desktop_context.context.EdgeContext;
import net.dalnovan.iws_desktop_context.context.WorkspaceContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class VideoConfirmQualityDialog extends ButtonDialogBase
{
	private static final Logger
		LOGGER = LogManager.getLogger(VideoConfirmQualityDialog.class);

	private final VideoQualityController.Parameters
		mParameters;

	private final Stage
		mParent;

	private VideoConfirmQualityController
		mController;

	public VideoConfirmQualityDialog(Stage parent, VideoQualityController.Parameters parameters)
	{
		super(parent);

		// The parent is kept so the cancel path can open the quality dialog again on the same
		// stage.
		mParent = parent;
		mParameters = parameters;
	}

	@Override
	protected void dialogSetup()
	{
		super.dialogSetup();
		textPropertyOkButton(I18N.createStringBinding("button_yes_apply"));
		textPropertyCancelButton(I18N.createStringBinding("button_no_go_back"));
	}

	@Override
	public Node getContent()
	{
		Parent
			node = null;

		try
		{
			FXMLLoader
				loader = new FXMLLoader(getClass().getResource("/layout/dialogs/view/video_confirm_quality.fxml"));

			node = loader.load();
			mController = loader.getController();
			mController.setParameters(mParameters);
		}
		catch (IOException e)
		{
			LOGGER.error("Unable to load video quality controls", e);
		}

		return node;
	}

	@Override
	public void onOkPressed()
	{
		super.onOkPressed();

		EdgeContext
			edgeContext = ApplicationContext.get(EdgeContext.class);

		WorkspaceContext
			workspaceContext = edgeContext.getWorkspaceContext();

		// The three values come from the parameters captured at construction, not from anything
		// read back from the view.
		workspaceContext.setVideoFramerate(mParameters.getFrameRate());
		workspaceContext.setVideoScale(mParameters.getScale());
		workspaceContext.setVideoBitrate(mParameters.getBitRate());
	}

	@Override
	public void onCancelPressed()
	{
		super.onCancelPressed();
		// Cancel still runs the base cancel handling first. It then returns to the quality dialog
		// with the same parameters instead of dropping the proposed values.
		new VideoQualityDialog(mParent, mParameters).show();
	}
}
