/*
 * Captures decoded video frames from a pjsua2 window renderer into a reusable byte array for one
 * call's media. The native side calls videoFrame, which copies the shared ByteBuffer only while no
 * frame is pending; a consumer reads getFrame, getWidth and getHeight and then calls resetFrame to
 * allow the next copy. VideoSessionManager creates one instance per call URI, changes its size
 * through setSize when the stream resolution changes, and toggles its visibility flag. The size
 * fields and the ready flag are volatile so that the frame callback and readers on other threads
 * see each other's writes.
 */
package net.dalnovan.iws.video;

import java.nio.ByteBuffer;

import net.dalnovan.eii.client.data.Media;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.pjsip.pjsua2.VideoWindowRenderer;

public class VideoFrameRenderer extends VideoWindowRenderer {
	@SuppressWarnings("unused")
	private final static Logger logger = LogManager.getLogger(VideoSessionManager.class);
	
	private final int renderId;
	private final String callUri;
	private final Media media;
	private final String collaborationUuid;
	
	/**
	 * Supplied by the caller rather than allocated here; videoFrame copies out of it from position
	 * 0 on every capture.
	 */
	private final ByteBuffer buffer;
	/**
	 * Lazily allocated in videoFrame and replaced whenever the size changes, so callers must not
	 * keep an old reference across a resize.
	 */
	private byte[] frame;
	
	private boolean visible = true;
	private volatile int width;
	private volatile int height;
	/**
	 * Acts as a handshake: true means frame holds an unread image and further callbacks leave it
	 * untouched until resetFrame.
	 */
	private volatile boolean frameReady = false;

	public VideoFrameRenderer(int renderId, String callUri, Media media, String collaborationUuid, int width, int height, ByteBuffer buffer) {
		this.renderId = renderId;
		this.callUri = callUri;
		this.media = media;
		this.collaborationUuid = collaborationUuid;
		this.width = width;
		this.height = height;
		this.buffer = buffer;
	}

	public final int getRenderId() {
		return renderId;
	}
	
	public final String getCallUri() {
		return callUri;
	}
	
	public final String getMediaUuid() {
		return media.getUuid();
	}
	
	public final Media getMedia() {
		return media;
	}
	
	public final String getCollaborationUuid() {
		return collaborationUuid;
	}
	
	public final boolean isVisible() {
		return visible;
	}
	
	public final boolean isCollapsed() {
		return isVisible();
	}

	public final void setVisible(boolean visible) {
		this.visible = visible;
	}
	
	public final void setSize(int width, int height)
	{
		this.width = width;
		this.height = height;
	}
	
	@Override
	public void videoFrame() {
		if (!frameReady) {
			// Four bytes per pixel, so 1280x720 gives 3,686,400 bytes; the shift is the same as
			// multiplying by 4.
			int frameSize = (width * height) << 2;
			// Reallocates only when the size differs, so a setSize call takes effect on the next
			// capture.
			if (frame == null || frame.length != frameSize) {
				frame = new byte[frameSize];
			}
			buffer.position(0);
			buffer.limit(frame.length);
			// The min keeps the copy within both the buffer's remaining bytes and the array.
			buffer.get(frame, 0, Math.min(buffer.remaining(), frame.length));
			frameReady = true;
		}
		// The parent callback still runs on every frame, including those skipped because the
		// previous one is unread.
		super.videoFrame();
	}

	public final void resetFrame() {
		frameReady = false;
	}

	public final byte[] getFrame() {
		return frame;
	}

	public final int getWidth() {
		return width;
	}

	public final int getHeight() {
		return height;
	}

	public final boolean isFrameReady() {
		return frameReady;
	}
}
