/*
 * Dialog styles; TitleDialogBase picks a stylesheet and default icon from each.
 */
package net.dalnovan.iws.ui.dialogs;

public enum AlertType {
    ALERT,
    QUESTION,
    INFO,
    DALNOVAN,
    MAP;

    public static AlertType[] getValues() {
        return AlertType.values().clone();
    }
}
