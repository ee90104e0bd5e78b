/*
 * Defines named favorites lists of agency nodes: lists are created, renamed, duplicated and
 * removed by name, and agencies within one list are read, added, or removed by UUID.
 */
package net.dalnovan.iws.app;

import java.util.List;

import net.dalnovan.iws.storage.NodeFactory;

public interface FavoritesStore {
    void createList(String listName);

    void renameList(String listNameOld, String listNameNew);

    void removeFavorite(String listName);

    void duplicateList(String name);

    List<String> getListNames();

    List<NodeFactory> getAgencies(String listName);

    void addAgency(String listName, NodeFactory agency);

    void removeAgency(String listName, String agencyUuid);
}
