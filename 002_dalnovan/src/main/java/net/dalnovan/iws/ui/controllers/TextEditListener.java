package net.dalnovan.iws.ui.controllers;

/**
 *  TextEditListener is a text edit interface for hooking into SuggestionTextField text edits.
 */
public interface TextEditListener {
    /**
     * Called on every change to the field text, before the delayed search restarts.
     */
    void onTextChanged(String oldValue, String newValue );
}
