/*
 * Keeps named search lists as one JSON object in the "smart-list" preference section, each name
 * mapping to an object whose "agencies" array holds that list's entries. Every public method is
 * synchronized and does a full load, change and save of that object. Changes then post a
 * SearchUpdatedEvent on the bus, while a name clash on create or rename posts a
 * FavoritesFailedEvent instead. Unreadable stored JSON is logged and treated as having no lists.
 */
package net.dalnovan.iws.app;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import net.dalnovan.iws.core.events.SearchUpdatedEvent;
import net.dalnovan.iws.events.FavoritesFailedEvent;
import net.dalnovan.iws.events.SipLogListener;
import net.dalnovan.iws.preferences.PreferenceStore;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class SearchListStore implements ListStore {

  private static final Log log = LogFactory.getLog(SearchListStore.class);
  private PreferenceStore preferences;
  private EventBus eventBus;

  public SearchListStore(PreferenceStore preferences, EventBus eventBus) {
    this.preferences = preferences;
    this.eventBus = eventBus;
  }

  /**
   * Returns a fresh empty object when nothing is stored or parsing fails, so callers never get
   * null.
   */
  private JSONObject loadLists() {
    JSONObject results = new JSONObject();
    try {
      String json = preferences.getString("smart-list", "smartlist");
      if (!StringUtils.isEmpty(json)) {
        results = new JSONObject(json);
      }
    } catch (JSONException ex) {
      log.error("Unable to load json content for favorites lists", ex);
    }
    return results;
  }

  private void saveLists(JSONObject lists) {
    preferences.setString("smart-list", "smartlist", lists.toString());
  }

  @Override
  public final synchronized boolean addSearchList(String key) {
    if (log.isDebugEnabled()) {
      log.debug("Creating search list " + key);
    }

    JSONObject lists = loadLists();
    // opt finds any value under the key, not only objects.
    if (lists.opt(key) != null) {
      eventBus.post(new FavoritesFailedEvent(SipLogListener.ALREADY_EXISTS, key));
      return false;
    }

    lists.put(key, new JSONObject());

    saveLists(lists);
    eventBus.post(new SearchUpdatedEvent(key));
    return true;
  }

  @Override
  public final synchronized void removeSearchList(String key) {
    if (log.isDebugEnabled()) {
      log.debug("deleting search list " + key);
    }

    JSONObject lists = loadLists();
    // Saves and notifies only when the key was present.
    if (lists.remove(key) != null) {
      saveLists(lists);
      eventBus.post(new SearchUpdatedEvent());
    } else if (log.isDebugEnabled()) {
      log.debug("Unable to remove '" + key + "', it does not exist");
    }
  }

  @Override
  public final synchronized void putEntry(String key, String newKey) {
    if (log.isDebugEnabled()) {
      log.debug("Renaming search list " + key + " to " + newKey);
    }

    JSONObject lists = loadLists();
    // The rename is refused when the target name already holds an object.
    if (lists.optJSONObject(newKey) != null) {
      eventBus.post(new FavoritesFailedEvent(SipLogListener.ALREADY_EXISTS, newKey));
      return;
    }

    // The list object moves to the new key with its content unchanged.
    JSONObject list = (JSONObject) lists.remove(key);
    lists.put(newKey, list);
    saveLists(lists);
    eventBus.post(new SearchUpdatedEvent());
  }

  @Override
  public final synchronized void clearKey(String key) {
    if (log.isDebugEnabled()) {
      log.debug("duplicating list " + key);
    }

    String newKeyName = key;
    JSONObject lists = loadLists();

    // Copies the list under a name freed by prefixing; with "A" and "Copy of A" both taken, the
    // copy becomes "Copy of Copy of A". If the key holds no object the loop never runs and an
    // empty list is stored under the key itself.
    JSONObject lst = lists.optJSONObject(key);
    // Prefix "Copy of " until the name is free
    while (lists.optJSONObject(newKeyName) != null) {
      newKeyName = "Copy of " + newKeyName;
    }

    if (lst == null) {
      lst = new JSONObject();
    }

    // Both keys reference the same object here, but saving writes its content once per key.
    lists.put(newKeyName, lst);
    saveLists(lists);
    eventBus.post(new SearchUpdatedEvent());
  }

  @Override
  public final synchronized void setEntries(String key, List<String> entries) {
    if (log.isDebugEnabled()) {
      log.debug("Modifying search rules for list " + key);
    }

    // Get search list
    JSONObject lists = loadLists();
    JSONObject list = lists.optJSONObject(key);
    // Entries for an unknown list are dropped without any event.
    if (list != null) {
      list.put("agencies", new JSONArray(entries));
      saveLists(lists);
      eventBus.post(new SearchUpdatedEvent(key));
    }
  }

  @Override
  public final synchronized List<String> getEntries(String key) {
    List<String> results = new ArrayList<>();
    JSONObject lists = loadLists();

    JSONObject list = lists.optJSONObject(key);
    if (list != null) {
      JSONArray jsonAgencies = list.optJSONArray("agencies");
      if (jsonAgencies != null) {
        for (int ix = 0; ix < jsonAgencies.length(); ix++) {
          results.add(jsonAgencies.getString(ix));
        }
      }
    }
    return results;
  }

  @Override
  public final synchronized List<String> getKeys() {
    JSONObject lists;
    List<String> results = new ArrayList<>();
    Iterator<String> keys;
    lists = loadLists();
    // Names are returned sorted case-insensitively, so "beta" comes before "Gamma".
    if ((keys = lists.keys()) != null) {
      keys.forEachRemaining(results::add);
    }
    Collections.sort(results, String.CASE_INSENSITIVE_ORDER);
    return results;
  }

}
