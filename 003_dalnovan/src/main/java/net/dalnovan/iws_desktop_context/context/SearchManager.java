package net.dalnovan.iws_desktop_context.context;

import java.util.List;

/**
 * Manages saved searches. Composite searches that can be saved and retrieved in the future.
 */

public interface SearchManager {

    /**
     * Creates a search list.
     */
    void createSearchList(String listName);

    /**
     * Deletes a search list.
     */
    void deleteSearchList(String listName);

    /**
     * Renames a search list.
     */
    void renameSearchList(String oldName, String newName);

    /**
     * Takes only the source list name, so the caller does not choose the name of the copy.
     */
    void duplicateList(String listName);

    /**
     * Returns the available search list names.
     * @return the available search list names
     */
    List<String> getSearchListNames();

    List<String> getAgencyFilter(String listName);

    List<String> getIconFilter(String listName);

    /**
     * Sets the agency and icon filters of one list in a single call; getAgencyFilter and
     * getIconFilter read them back separately.
     */
    void modifySearchRules(String listName, List<String> agencyFilter, List<String> iconFilter);
}
