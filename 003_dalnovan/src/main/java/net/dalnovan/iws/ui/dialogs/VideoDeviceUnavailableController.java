package net.dalnovan.iws.ui.dialogs;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.util.Callback;

import net.dalnovan.ffmpeg_controller.VideoDevice;
import net.dalnovan.iws.application.ApplicationContext;
import net.dalnovan.iws.application.I18N;
import net.dalnovan.iws_desktop_context.context.EdgeContext;

/**
 * Handles video devices unavailable
 *
 */
public class VideoDeviceUnavailableController
{
	/**
	 * Label to notify the user
	 */
	@FXML private Label videoInformationLabel;

	/**
	 * List view holding list of video devices
	 */
	@FXML private ListView<VideoDevice> videoDeviceList;

	/**
	 * Video device list data model
	 */
	private ObservableList<VideoDevice>
		mData = FXCollections.observableArrayList();

	/**
	 * Initialize
	 */
	@FXML private void initialize()
	{
		videoInformationLabel.textProperty().bind(I18N.createStringBinding("label_video_device_unavailable"));

		EdgeContext
			edgeContext = ApplicationContext.get(EdgeContext.class);

		// The list is a snapshot taken at load time. Devices that appear later are not added.
		for (VideoDevice videoDevice : edgeContext.getWorkspaceContext().getVideoDevices())
		{
			mData.add(videoDevice);
		}

		videoDeviceList.setCellFactory(new Callback<ListView<VideoDevice>, ListCell<VideoDevice>>()
		{
			@Override
			public ListCell<VideoDevice> call(ListView<VideoDevice> param)
			{
				ListCell<VideoDevice>
					cell = new ListCell<VideoDevice>()
					{
						@Override
						protected void updateItem(VideoDevice item, boolean empty)
						{
							super.updateItem(item, empty);

							// Empty or reused cells must clear their text, or a recycled cell
							// keeps a stale device label.
							if (item != null)
							{
								setText(item.getLabel());
							}
							else
							{
								setText("");
							}
						}
					};

				return cell;
			}
		});

		videoDeviceList.setItems(mData);
	}

	/**
	 * Highlights the list view to warn user they need to make a decision
	 */
	public void warnUser()
	{
		// Negative insets draw the red background 6 px beyond the list's edge, framing it. The
		// style is not reset when a device is chosen later.
		videoDeviceList.setStyle("-fx-background-color: firebrick; -fx-background-insets: -6");
	}

	/**
	 * Returns the user selected video device. Null if none is selected
	 *
	 * @return user selected video device. Null if none is selected
	 */
	public VideoDevice getSelectedVideoDevice()
	{
		// Returns null when nothing is selected; onOkPressed relies on this.
		return videoDeviceList.getSelectionModel().getSelectedItem();
	}
}
