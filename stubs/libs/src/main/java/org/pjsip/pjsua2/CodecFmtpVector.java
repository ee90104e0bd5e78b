/*
 * Stand-in for org.pjsip.pjsua2.CodecFmtpVector (PJSIP's SWIG Java binding, whose native
 * library is not served). List of codec fmtp name/value pairs of a VidCodecParam.
 */
package org.pjsip.pjsua2;

import java.util.ArrayList;

public class CodecFmtpVector extends ArrayList<CodecFmtp> {
}
