/*
 * Callbacks through which the contact form reports a new or edited contact.
 */
package net.dalnovan.iws.ui.dialogs.tnic;

public interface TnicContactListener {
    void onTnicContact(TnicContactBean tnicContactBean);
    void onContactEdited(TnicContactBean oldContact, TnicContactBean newContact);
}
