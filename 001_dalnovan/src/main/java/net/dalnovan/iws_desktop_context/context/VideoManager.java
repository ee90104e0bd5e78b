/*
 * Declares video sharing and receiving for an incident, plus per-member expand, collapse and find
 * actions.
 */
package net.dalnovan.iws_desktop_context.context;

import java.util.List;

import net.dalnovan.commons.data.IncidentMember;
import net.dalnovan.iws_desktop_context.context.extra.VideoHolder;

public interface VideoManager {

    /**
     * Holders are looked up by a member id string, while the actions below take an IncidentMember.
     */
    VideoHolder getVideoHolder(String memberId);
    List<VideoHolder> getVideoHolders();
    int getVideoHolderCount();
    void startShareVideo();
    void stopShareVideo();
    void startReceiveVideo(IncidentMember member);
    void stopReceiveVideo(IncidentMember member);
    void expandVideo(IncidentMember member);
    void collapseVideo(IncidentMember member);
    void findVideo(IncidentMember member);

}
