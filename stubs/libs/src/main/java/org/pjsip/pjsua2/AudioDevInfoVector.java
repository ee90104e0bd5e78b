/*
 * Stand-in for org.pjsip.pjsua2.AudioDevInfoVector (PJSIP's SWIG Java binding, whose native
 * library is not served). Audio device list returned by AudDevManager.enumDev() (003
 * PjSipClient).
 */
package org.pjsip.pjsua2;

import java.util.ArrayList;

/**
 * A plain Java list here; PJSUA2's class wraps a native vector.
 */
public class AudioDevInfoVector extends ArrayList<AudioDevInfo> {
}
