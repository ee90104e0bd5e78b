/*
 * Declares management of named favorites lists: creating, renaming, duplicating and deleting them,
 * listing their names, getting an EndpointFilter for a list, and adding or removing agency names.
 */
package net.dalnovan.iws_desktop_context.context;

import java.util.List;

import net.dalnovan.commons.dao.EndpointFilter;

public interface FavoritesManager {
	void createFavoritesList(String name);
	void renameFavoritesList(String oldName, String newName);
	void duplicateList(String name);
	void deleteFavoriteList(String name);
	List<String> getFavorites();
	EndpointFilter getFilterForList(String listName);
	void addAgencyToList(String listName, String agencyName);
	void removeAgencyFromList(String listName, String agencyName);
}
