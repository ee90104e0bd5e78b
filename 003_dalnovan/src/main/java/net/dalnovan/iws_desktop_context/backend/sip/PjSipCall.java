/*
 * Watches media state changes on a pjsua2 Call and passes the first active audio stream to a
 * listener. The library calls onCallMediaState when the media state changes. The method then reads
 * the call info, scans the media vector, and hands the first active audio entry, cast to
 * AudioMedia, to the CallMediaListener given at construction.
 */
package net.dalnovan.iws_desktop_context.backend.sip;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.pjsip.pjsua2.Account;
import org.pjsip.pjsua2.AudioMedia;
import org.pjsip.pjsua2.Call;
import org.pjsip.pjsua2.CallInfo;
import org.pjsip.pjsua2.CallMediaInfo;
import org.pjsip.pjsua2.CallMediaInfoVector;
import org.pjsip.pjsua2.Media;
import org.pjsip.pjsua2.OnCallMediaStateParam;
import org.pjsip.pjsua2.pjmedia_type;
import org.pjsip.pjsua2.pjsua_call_media_status;

/**
 * The one call PjSipClient places. When the call's audio media becomes active it is handed to the
 * CallMediaListener, which connects it to the sound devices.
 */
class PjSipCall extends Call {

    private final static Log LOGGER = LogFactory.getLog(PjSipCall.class);

    /**
     * Told when the call audio can be connected.
     */
    interface CallMediaListener {
        void onCallActive(AudioMedia audioMedia);
    }

    private final CallMediaListener mListener;

    PjSipCall(final Account account, final CallMediaListener listener) {
        super(account);
        mListener = listener;
    }

    @Override
    public void onCallMediaState(final OnCallMediaStateParam prm) {
        try {
            final CallInfo ci = getInfo();
            final CallMediaInfoVector cmiv = ci.getMedia();
            // The index i is both the position in the media info vector and the media index
            // getMedia takes, so the two stay in step.
            for (int i = 0; i < cmiv.size(); i++) {
                final CallMediaInfo cmi = cmiv.get(i);
                if (cmi.getType() == pjmedia_type.PJMEDIA_TYPE_AUDIO
                        && cmi.getStatus() == pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE) {
                    final Media media = getMedia(i);
                    if (media != null && mListener != null) {
                        mListener.onCallActive(AudioMedia.typecastFromMedia(media));
                    }
                    // Stops at the first active audio entry even when media or the listener is
                    // null, so there is at most one onCallActive per state change.
                    break;
                }
            }
        } catch (Exception e) {
            // Any failure while reading the state is logged and swallowed, so no exception
            // propagates back into the library's callback.
            LOGGER.error("Unable to read call media state", e);
        }
    }
}
