/*
 * Holds a controller class that has no members.
 */
package net.dalnovan.iws.ui.dialogs;

public class LegacyMapInviteDialogController {
}
