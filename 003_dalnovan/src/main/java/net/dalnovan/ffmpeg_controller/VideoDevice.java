/*
 * Immutable pair of a display label and a device id, both set once in the constructor; toString
 * prints both in quotes.
 */
package net.dalnovan.ffmpeg_controller;

/**
 * A video capture device found by FFMpeg: the label shown to users and the id (the raw device
 * name) passed to FFMpeg as input.
 *
 */
public class VideoDevice {
	private final String mLabel;
	private final String mId;

	/**
	 * @param label human-readable device name
	 * @param id device name as FFMpeg reports it
	 */
	public VideoDevice(String label, String id) {
		mLabel = label;
		mId = id;
	}

	public String getLabel() {
		return mLabel;
	}

	public String getId() {
		return mId;
	}

	@Override
	public String toString() {
		// A null field prints as 'null' inside the quotes.
		return "VideoDevice{" + "label='" + mLabel + '\'' + ", id='" + mId + '\'' + '}';
	}
}
