package net.dalnovan.iws.ui.service;

import java.util.HashSet;
import java.util.Hashtable;

import net.dalnovan.iws.ui.dialogs.BaseDialog;

/**
 * Tracks at most one open dialog per key, plus the set of class names allowed to have several
 * instances at once.
 */
public class DialogService {

  /**
   * Hashtable rejects null keys and values, so put, get or remove with a null key throws
   * NullPointerException.
   */
  private Hashtable<Object, BaseDialog> mActiveDialogs = new Hashtable<>();
  private HashSet<String> mNonSingleDialogs = new HashSet<>();

  public DialogService() {
    super();
  }

  /**
   * Non single dialogs are dialogs where have multiple instances can exist for the given type
   */
  public void declareNonSingleDialogs() {
    // Entries must be fully qualified class names, because isMultipleDialogsAllowed matches the
    // exact string.
    mNonSingleDialogs.add("net.dalnovan.iws.ui.dialogs.VideoDialog");
    mNonSingleDialogs.add("net.dalnovan.iws.ui.dialogs.TitleMessageDialog");
    mNonSingleDialogs.add("net.dalnovan.iws.ui.dialogs.TitleInputDialog");
    mNonSingleDialogs.add("net.dalnovan.iws.ui.dialogs.invitation.InvitationDialog");
    mNonSingleDialogs.add("net.dalnovan.iws.ui.dialogs.invitation.MissedInviteDialog");
    mNonSingleDialogs.add("net.dalnovan.iws.ui.dialogs.ToastDialog");
  }

  /**
   * Ask if more than one of this type of dialog can exist
   *
   * @param dlgName dialog instance name
   * @return true if more than one of this type of dialog can be created
   */
  public boolean isMultipleDialogsAllowed(String dlgName) {
    if (mNonSingleDialogs.contains(dlgName)) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Add instance of dialog to list of active dialogs
   *
   * @param dlgClass    - Dialog Class
   * @param dlgInstance - Actual instance of that class
   */
  public void addToActiveDialogs(Object dlgClass, BaseDialog dlgInstance) {
    // A second dialog under the same key replaces the first, which is then no longer tracked.
    mActiveDialogs.put(dlgClass, dlgInstance);
  }

  /**
   * Get the active dialog registered for the given class
   * @param dlgClass - Dialog Class
   * @return the active dialog, or null if none is active
   */
  public BaseDialog getActiveDialog(Object dlgClass) {
    return mActiveDialogs.get(dlgClass);
  }

  /**
   * After a dialog has closed remove from list of active dialogs.
   * @param dlgClass - Dialog Class
   */
  public void removeFromActiveDialogs(Object dlgClass) {
    mActiveDialogs.remove(dlgClass);
  }

  /**
   * Reset list of opened and non single dialogs tracking.
   */
  public void clearDialogsTracking() {
    mActiveDialogs.clear();
    // This also empties the non-single set, so declareNonSingleDialogs must run again before
    // multiple instances are allowed.
    mNonSingleDialogs.clear();
  }

  /**
   * Checks whether a dialog of the given class is active and, if so, brings it to the front
   *
   * @param dlgClass - Dialog Class
   * @return boolean  where true means dialog is active
   */
  public boolean isDialogActive(Object dlgClass) {

    BaseDialog dlg = getActiveDialog(dlgClass);

    if (dlg != null) {
      // Dialog is already open so bring to front and return.
      dlg.getStage().requestFocus();
      dlg.getStage().toFront();
      // This leaves the dialog always on top after it is brought forward.
      dlg.getStage().setAlwaysOnTop(true);
      return true;
    }
    return false;
  }

}
