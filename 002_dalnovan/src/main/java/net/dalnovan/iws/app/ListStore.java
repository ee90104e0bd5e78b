/*
 * The contract for named lists of string entries, keyed by list name, with adding and removing
 * lists, single-entry and whole-list updates, and key listing.
 */
package net.dalnovan.iws.app;

import java.util.List;

/**
 * Named search (smart) lists; each list holds the search entries it runs.
 */
public interface ListStore {
  boolean addSearchList(String key);

  void removeSearchList(String key);

  void putEntry(String key, String newKey);

  void clearKey(String key);

  void setEntries(String key, List<String> entries);

  List<String> getEntries(String key);

  List<String> getKeys();
}
