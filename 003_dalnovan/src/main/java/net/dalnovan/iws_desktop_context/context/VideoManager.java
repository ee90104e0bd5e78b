package net.dalnovan.iws_desktop_context.context;

import java.util.List;

import net.dalnovan.commons.data.IncidentMember;
import net.dalnovan.iws_desktop_context.context.extra.VideoHolder;

/**
 * Maintains the local and remote video feeds.
 */
public interface VideoManager {

    /**
     * Holders are looked up by member ID string, while the start, stop, expand and collapse calls
     * take an IncidentMember.
     */
    VideoHolder getVideoHolder(String memberId);

    List<VideoHolder> getVideoHolders();

    /**
     * The count of holders, which may differ from unseenVideoCount.
     */
    int getVideoHolderCount();

    /**
     * Starts share video.
     */
    void startShareVideo();

    /**
     * Stops share video.
     */
    void stopShareVideo();

    /**
     * Starts receive video.
     * @param member {@link IncidentMember} of whom we are starting the receiving video for
     */
    void startReceiveVideo(IncidentMember member);

    /**
     * Stops receive video.
     * @param member {@link IncidentMember} of whom we are stopping the receiving video for
     */
    void stopReceiveVideo(IncidentMember member);

    /**
     * Expands a received video.
     * @param member for whom we want to expand their video
     */
    void expandVideo(IncidentMember member);

    /**
     * Collapses a received video
     * @param member {@link IncidentMember} of whom we are collapsing the receiving video for.
     */
    void collapseVideo(IncidentMember member);

    /**
     * Finds a particular video.
     * @param member for which we want to find their video.
     */
    void findVideo(IncidentMember member);

    /**
     * Marks a video as seen.
     */
    void videoIsSeen(String memberId);

    /**
     * Clears video notifications.
     */
    void clearUnseenVideos();

    /**
     * Returns the number of unseen videos.
     * @return Number of unseen videos.
     */
    int unseenVideoCount();

}
