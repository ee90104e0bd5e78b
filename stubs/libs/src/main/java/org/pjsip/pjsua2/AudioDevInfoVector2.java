/*
 * Stand-in for org.pjsip.pjsua2.AudioDevInfoVector2 (PJSIP's SWIG Java binding, whose native
 * library is not served). Audio device list returned by AudDevManager.enumDev2() (002
 * PjsipContext).
 */
package org.pjsip.pjsua2;

import java.util.ArrayList;

/**
 * A plain Java list here; PJSUA2's class wraps a native vector.
 */
public class AudioDevInfoVector2 extends ArrayList<AudioDevInfo> {
}
