package net.dalnovan.iws.ui.dialogs;

/**
 * Selects the page to load in the help dialog
 */
public enum HelpDialogSelector {
    /**
     * DEFAULT has no page of its own; the help dialog shows the index for it.
     */
    DEFAULT,
    CREATE_NEW_INCIDENT,
    CREATE_NEW_TALKGROUP,
    LOGIN,
    LOGIN_ADVANCED_SETUP,
    NEW_FAVORITE,
    NEW_SEARCH,
    MODIFY_SEARCH,
    MISSED_INVITE,
    TNIC_INVITATION,
    SELECT_EXTERNAL_CHANNEL,
    NETWORK_MAP,
    VIDEO_TRANSMIT_QUALITY
}
