package net.dalnovan.iws_desktop_context.backend.smaxe;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class VideoPlayerFactory
{
    private static final Log LOGGER = LogFactory.getLog(VideoPlayerFactory.class);

    private VideoPlayerFactory()
    {
        // nothing to do
    }

    public static VideoPlayer create(final String udpOrSdp)
    {
        VideoPlayer player;

        // A plain substring test, so any text containing "//" selects the RTSP player; a null
        // argument throws NullPointerException.
        if (udpOrSdp.contains("//"))
        {
            LOGGER.debug("Returning an RTSP player for REMOTE playback");
            player = new RtspPlayer(udpOrSdp);
        }
        else
        {
            LOGGER.debug("Returning a RTP player for LOCAL playback");
            player = new RtpPlayer(udpOrSdp);
        }

        return player;
    }
}
