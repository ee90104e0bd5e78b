/*
 * Package-private callback contract through which call activity is reported: call status with a
 * SIP code and text, hooks to adjust transmit and receive levels on an AudioMedia, video media
 * confirmation, format change and setup failure, talk start and stop per SSRC, ICE address
 * changes, and two queries for a call's latest levels.
 */
package net.dalnovan.client.pjsipwrapper.pjsip;

import net.dalnovan.client.pjsipwrapper.VideoInfo;

import org.pjsip.pjsua2.AudioMedia;
import org.pjsip.pjsua2.VideoPreview;
import org.pjsip.pjsua2.VideoWindow;

interface SipEvents
{
    void notifyCallStatus( String uri, int status, int statusCode, String statusText );
    void onAdjustTxLevel( AudioMedia audioMedia );
    void onAdjustRxLevel( AudioMedia audioMedia );
    void onVideoMediaConfirmed( String uri, VideoWindow vid, VideoPreview vidPrev, VideoInfo local, VideoInfo remote);
    void onVideoMediaFmtChanged(String uri, VideoWindow vid, VideoPreview vidPrev, VideoInfo local, VideoInfo remote, boolean bWait);
    void onVideoSetupError( String uri, Exception e );
    void onStartTalking( String uri, long ssrc );

    void onStopTalking( String uri, long ssrc );
    void onIceAddressChanged(PjsipCall call);
    int getLatestTxLevel(String uri, AudioMedia media);
    int getLatestRxLevel(String uri, AudioMedia media);
}
