/*
 * Stand-in for org.pjsip.pjsua2.MediaTransportInfo (PJSIP's SWIG Java binding, whose native
 * library is not served). Media transport information (Call.getMedTransportInfo()); callers
 * only pass it through, so it carries no fields.
 */
package org.pjsip.pjsua2;

public class MediaTransportInfo {
}
