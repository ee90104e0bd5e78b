/*
 * Stand-in for org.pjsip.pjsua2.AccountPresConfig (PJSIP's SWIG Java binding, whose native
 * library is not served). Presence settings of an account; 002 PjsipAccount only fetches it, no
 * field is set.
 */
package org.pjsip.pjsua2;

/**
 * Has no fields here, unlike PJSUA2, whose class holds the presence publish settings.
 */
public class AccountPresConfig {
}
