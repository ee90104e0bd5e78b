/*
 * Keeps a registry of open dialogs keyed by whatever object the caller chooses, plus a set of
 * class-name strings for dialogs that may have several instances open at once. The set is empty
 * until declareNonSingleDialogs is called. clearDialogsTracking empties both collections, so that
 * set must be declared again afterwards. isDialogActive looks up a key and, if a dialog is
 * registered under it, brings that dialog's stage forward.
 */
package net.dalnovan.iws.ui.service;

import java.util.HashSet;
import java.util.Hashtable;

import net.dalnovan.iws.ui.dialogs.BaseDialog;

public class DialogService {
    private Hashtable<Object, BaseDialog> mActiveDialogs = new Hashtable<Object, BaseDialog>();
    private HashSet<String> mNonSingleDialogs = new HashSet<String>();

    /**
     * Entries are fully qualified class names, and isMultipleDialogsAllowed matches them as exact
     * strings, so a simple class name will not match.
     */
    public void declareNonSingleDialogs() {
        mNonSingleDialogs.add("net.dalnovan.iws.ui.dialogs.VideoDialog");
        mNonSingleDialogs.add("net.dalnovan.iws.ui.dialogs.TitleMessageDialog");
        mNonSingleDialogs.add("net.dalnovan.iws.ui.dialogs.TitleInputDialog");
        mNonSingleDialogs.add("net.dalnovan.iws.ui.dialogs.invitation.InvitationDialog");
        mNonSingleDialogs.add("net.dalnovan.iws.ui.dialogs.invitation.MissedInviteDialog");
    }

    public boolean isMultipleDialogsAllowed(final String dlgName) {
        if (mNonSingleDialogs.contains(dlgName)) {
            return true;
        }
        return false;
    }

    /**
     * A second call with the same key replaces the earlier instance. Hashtable throws
     * NullPointerException for a null key or value.
     */
    public void addToActiveDialogs(final Object dlgClass, final BaseDialog dlgInstance) {
        mActiveDialogs.put(dlgClass, dlgInstance);
    }

    public BaseDialog getActiveDialog(final  Object dlgClass) {
        return mActiveDialogs.get(dlgClass);
    }

    public void removeFromActiveDialogs(final Object dlgClass) {
        mActiveDialogs.remove(dlgClass);
    }

    public void clearDialogsTracking() {
        mActiveDialogs.clear();
        mNonSingleDialogs.clear();
    }

    /**
     * This is not a pure check: when a dialog is found, its stage is focused, raised and set
     * always-on-top, and it stays pinned after this returns.
     */
    public boolean isDialogActive(final Object dlgClass) {
        final BaseDialog dlg = getActiveDialog(dlgClass);
        if (dlg != null) {
            dlg.getStage().requestFocus();
            dlg.getStage().toFront();
            dlg.getStage().setAlwaysOnTop(true);
            return true;
        }
        return false;
    }
}
