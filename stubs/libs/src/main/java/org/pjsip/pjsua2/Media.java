/*
 * Stand-in for org.pjsip.pjsua2.Media (PJSIP's SWIG Java binding, whose native library is not
 * served). A media port of the conference bridge, returned by Call.getMedia(); callers cast it
 * with AudioMedia.typecastFromMedia().
 */
package org.pjsip.pjsua2;

/**
 * Exposes no getType(), unlike the binding's Media.
 */
public class Media {
    private final int mPortId;

    Media(int portId) {
        mPortId = portId;
    }

    int portId() {
        return mPortId;
    }
}
