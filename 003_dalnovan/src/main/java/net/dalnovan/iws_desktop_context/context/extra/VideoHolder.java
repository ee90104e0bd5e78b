package net.dalnovan.iws_desktop_context.context.extra;

import net.dalnovan.commons.data.IncidentMember;
import net.dalnovan.commons.listeners.VideoReceiveListener;
import net.dalnovan.commons.listeners.VideoShareListener;
import net.dalnovan.ffmpeg_controller.FfmpegCommand;
import net.dalnovan.iws_desktop_context.backend.smaxe.VideoPlayer;

/**
 * Video holder is used to hold onto video information and properly display or remove video. The
 * implementers are responsible for making sure that all of the internal variables are correctly
 * used. that means clearing if we are no longer stored etc. In otherwords, this class doesn't
 * "do" anything, only holds onto information and lets the implementers handle it all.
 */
public class VideoHolder {

	/**
	 * Representation of the current state of this share, used for view orchestration etc.
	 */
	public enum State {
		COLLAPSED, EXPANDED
	}

	/**
	 * can be null
	 */
	private volatile String mUrl;

	/**
	 * can be null
	 */
	private volatile FfmpegCommand mFfmpegCommand;

	/**
	 * can be null
	 */
	private volatile VideoPlayer mVideoPlayer;

	private volatile String mEndpointId;

	private volatile String mIncidentNetId;

	/**
	 * can be null
	 */
	private volatile State mState = State.COLLAPSED;

	/**
	 * defaults to false
	 */
	private volatile boolean mShowing;

	/**
	 * indicates the video invitation has been sent or accepted.
	 */
    private volatile boolean mConsumed;

	/**
	 * can be null
	 */

	private VideoReceiveListener mVideoReceiveListener;

	/**
	 * can be null
	 */
	private VideoShareListener mVideoShareListener;

    public boolean isConsumed() {
        return mConsumed;
    }

    /**
     * Stays true until setShowing(false) clears it.
     */
    public void markConsumed() {
        mConsumed = true;
    }

	// ffmpeg
	public FfmpegCommand getFfmpegCommand() {
		return mFfmpegCommand;
	}

	/**
	 * Setters return this so calls can be chained.
	 */
	public VideoHolder setFfmpegCommand(FfmpegCommand ffmpegCommand) {
		this.mFfmpegCommand = ffmpegCommand;
		return this;
	}

	// url
	public String getUrl() {
		return mUrl;
	}

	public VideoHolder setUrl(String mUrl) {
		this.mUrl = mUrl;
		return this;
	}

	// state
	public State getState() {
		return mState;
	}

	public VideoHolder setState(State mState) {
		this.mState = mState;
		return this;
	}

	// VideoReceiveListener
	public VideoReceiveListener getVideoReceiveListener() {
		return mVideoReceiveListener;
	}

	public VideoHolder setVideoReceiveListener(VideoReceiveListener videoReceiveListener) {
		this.mVideoReceiveListener = videoReceiveListener;
		return this;
	}

	// endpoint id
	public String getEndpointId() {
		return mEndpointId;
	}

	public VideoHolder setEndpointId(String endpointId) {
		this.mEndpointId = endpointId;
		return this;
	}

	// incidentNetId
	public String getIncidentNetId() {
		return mIncidentNetId;
	}

	public VideoHolder setIncidentNetId(String incidentNetId) {
		this.mIncidentNetId = incidentNetId;
		return this;
	}

	// ShareListener
	public VideoShareListener getVideoShareListener() {
		return mVideoShareListener;
	}

	public VideoHolder setVideoShareListener(VideoShareListener videoShareListener) {
		this.mVideoShareListener = videoShareListener;
		return this;
	}

	public VideoPlayer getVideoPlayer() {
		return mVideoPlayer;
	}

	public VideoHolder setVideoPlayer(VideoPlayer videoPlayer) {
		this.mVideoPlayer = videoPlayer;
		return this;
	}

	public boolean isShowing() {
		return mShowing;
	}

	public VideoHolder setShowing(boolean showing) {
		this.mShowing = showing;

        // when we are no longer showing then we are no longer consumed.
        if(showing == false) {
            // Hiding the video resets consumed, so the same holder can be consumed again later.
            mConsumed = false;
        }

		return this;
	}

	/**
	 * Compares every field except mConsumed. The fields are mutable, so a holder stored in a hash
	 * set or as a map key cannot be found once any of them changes.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		VideoHolder that = (VideoHolder) o;

		if (mShowing != that.mShowing) {
			return false;
		}
		if (mUrl != null ? !mUrl.equals(that.mUrl) : that.mUrl != null) {
			return false;
		}
		if (mFfmpegCommand != null ? !mFfmpegCommand.equals(that.mFfmpegCommand) : that.mFfmpegCommand != null) {
			return false;
		}
		if (mState != that.mState) {
			return false;
		}
		if (mVideoPlayer != null ? !mVideoPlayer.equals(that.mVideoPlayer) : that.mVideoPlayer != null) {
			return false;
		}
		if (mEndpointId != null ? !mEndpointId.equals(that.mEndpointId) : that.mEndpointId != null) {
			return false;
		}
		if (mIncidentNetId != null ? !mIncidentNetId.equals(that.mIncidentNetId) : that.mIncidentNetId != null) {
			return false;
		}
		if (mVideoReceiveListener != null ? !mVideoReceiveListener.equals(that.mVideoReceiveListener)
				: that.mVideoReceiveListener != null) {
			return false;
		}
		if (mVideoShareListener != null ? !mVideoShareListener.equals(that.mVideoShareListener)
				: that.mVideoShareListener != null) {
			return false;
		}

		return true;
	}

	/**
	 * Uses the same fields as equals, leaving out mConsumed.
	 */
	@Override
	public int hashCode() {
		int result = mUrl != null ? mUrl.hashCode() : 0;
		result = 31 * result + (mFfmpegCommand != null ? mFfmpegCommand.hashCode() : 0);
		result = 31 * result + (mState != null ? mState.hashCode() : 0);
		result = 31 * result + (mVideoPlayer != null ? mVideoPlayer.hashCode() : 0);
		result = 31 * result + (mEndpointId != null ? mEndpointId.hashCode() : 0);
		result = 31 * result + (mIncidentNetId != null ? mIncidentNetId.hashCode() : 0);
		result = 31 * result + (mShowing ? 1 : 0);
		result = 31 * result + (mVideoReceiveListener != null ? mVideoReceiveListener.hashCode() : 0);
		result = 31 * result + (mVideoShareListener != null ? mVideoShareListener.hashCode() : 0);
		return result;
	}

	/**
	 * This overloads equals rather than overriding it, so it is used only when the static type is
	 * IncidentMember. It matches on endpoint id and incident net id alone, returns false if either
	 * of this holder's ids is null, and needs a non-null member.
	 */
	public boolean equals(IncidentMember incidentMember) {
		if(mEndpointId == null || mIncidentNetId == null)  {
			return false;
		}
		return mEndpointId.equals(incidentMember.getEndpointId()) && mIncidentNetId.equals(incidentMember.getIncidentNetId());
	}
}
