/*
 * Stand-in for org.pjsip.pjsua2.StreamStat (PJSIP's SWIG Java binding, whose native library is
 * not served). Statistics of one media stream (Call.getStreamStat()); callers only pass it
 * through, so it carries no fields.
 */
package org.pjsip.pjsua2;

public class StreamStat {
}
