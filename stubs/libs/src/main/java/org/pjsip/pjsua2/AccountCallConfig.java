/*
 * Stand-in for org.pjsip.pjsua2.AccountCallConfig (PJSIP's SWIG Java binding, whose native
 * library is not served). Call settings of an account; 002 PjsipAccount only fetches it, no
 * field is set.
 */
package org.pjsip.pjsua2;

/**
 * This class has no fields, while the SWIG class holds call settings such as timerUse and
 * prackUse.
 */
public class AccountCallConfig {
}
