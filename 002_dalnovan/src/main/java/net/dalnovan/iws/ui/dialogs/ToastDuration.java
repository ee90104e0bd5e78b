/*
 * Two toast display lengths passed through ToastDialog to its controller.
 */
package net.dalnovan.iws.ui.dialogs;

public enum ToastDuration {
    SHORT,
    LONG;
}
