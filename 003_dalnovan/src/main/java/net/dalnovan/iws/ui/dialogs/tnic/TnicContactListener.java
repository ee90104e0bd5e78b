package net.dalnovan.iws.ui.dialogs.tnic;

/**
 * Implemented by TnicContactListController. TnicNewContactDialog calls it once, when Save passes
 * validation.
 */
public interface TnicContactListener {
    /**
     * Notifies listeners that a new contact has been created
     *
     * @param newContact The new contact to be added to the list
     */
    void onTnicContact(TnicContactBean newContact);

    /**
     * Notifies listeners that the contact has been edited
     *
     * @param original The original contact
     * @param editedContact The newly edited contact
     */
    void onContactEdited(TnicContactBean original, TnicContactBean editedContact);

}
