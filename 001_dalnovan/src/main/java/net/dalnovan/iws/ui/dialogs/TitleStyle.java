/*
 * Title styles a TitleDialogBase is constructed with; four constants.
 */
package net.dalnovan.iws.ui.dialogs;

public enum TitleStyle {
    ALERT, QUESTION, INFO, DALNOVAN
}
