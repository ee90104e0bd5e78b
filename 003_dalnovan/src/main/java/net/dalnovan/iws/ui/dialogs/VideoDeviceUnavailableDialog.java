/*
 * Lets the user pick a video device before video sharing starts for an incident. The content view
 * lists the workspace's devices. OK with no selection only highlights the list. Otherwise the
 * chosen device is stored in the workspace context. Sharing is then started through the incident's
 * context, looked up by the incident's net id, if one exists. Only after that does the base OK
 * handling run.
 */
package net.dalnovan.iws.ui.dialogs;

import java.io.IOException;

import javafx.fxml.FXMLLoader;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.stage.Stage;

import net.dalnovan.commons.data.Incident;
import net.dalnovan.ffmpeg_controller.VideoDevice;
import net.dalnovan.iws.application.ApplicationContext;
import net.dalnovan.iws.application.I18N;
import net.dalnovan.iws_desktop_context.context.EdgeContext;
import net.dalnovan.iws_desktop_context.context.IncidentContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class VideoDeviceUnavailableDialog extends TitleDialogBase
{
	private final Incident
		mIncident;

	private Logger
		LOGGER = LogManager.getLogger(VideoDeviceUnavailableDialog.class);

	private VideoDeviceUnavailableController
		mController;

	/**
	 * Constructs the dialog with the info title style
	 *
	 * @param parent parent stage
	 * @param incident incident whose video share button was pressed
	 */
	public VideoDeviceUnavailableDialog(Stage parent, Incident incident)
	{
		super(parent, TitleStyle.INFO);

		mIncident = incident;
	}

	@Override
	protected void dialogSetup()
	{
		super.dialogSetup();
		textPropertyTitle(I18N.createStringBinding("title_video_share"));
		textPropertyCancelButton(I18N.createStringBinding("button_cancel"));
		textPropertyOkButton(I18N.createStringBinding("button_ok_label"));
	}

	@Override
	public Node getContentArea()
	{
		Node node = null;
		try
		{
			FXMLLoader
				fxmlLoader = new FXMLLoader(getClass().getResource("/layout/dialogs/view/video_device_unavailable.fxml"));

			node = fxmlLoader.load();
			mController = fxmlLoader.getController();
		}
		catch (IOException e)
		{
			LOGGER.error("Unable to load fxml", e);
		}

		return node;
	}

	@Override
	protected Point2D initialSize()
	{
		return new Point2D(-1, 400);
	}

	@Override
	public void onOkPressed()
	{
		VideoDevice
			videoDevice = mController.getSelectedVideoDevice();

		// With no selection, super.onOkPressed is skipped, so the base OK handling waits until the
		// user chooses a device.
		if (videoDevice == null)
		{
			mController.warnUser();
		}
		else
		{
			EdgeContext
				edgeContext = ApplicationContext.get(EdgeContext.class);

			edgeContext.getWorkspaceContext().setSelectedVideoDevice(videoDevice);

			IncidentContext
				incidentContext = edgeContext.getWorkspaceContext().getIncidentContext(mIncident.getIncidentNetId());

			// A missing incident context is tolerated: the device choice is still saved and the
			// base OK handling still runs, but no sharing is started.
			if (incidentContext != null)
			{
				incidentContext.getVideoManager().startShareVideo();
			}

			super.onOkPressed();
		}
	}
}
