/*
 * Stores named search lists, each with agency and icon filter arrays, as one JSON object
 * serialized into a single preference value. Every public method reloads that JSON, changes it in
 * memory, saves the whole object back, and then sends a SearchUpdatedEvent or SearchFailureEvent.
 * Nothing is cached between calls. The public methods are synchronized, so two changes through
 * this instance cannot interleave their load and save.
 */
package net.dalnovan.iws_desktop_context.context.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import net.dalnovan.iws_desktop_context.backend.event.SearchFailureEvent;
import net.dalnovan.iws_desktop_context.backend.event.SearchUpdatedEvent;
import net.dalnovan.iws_desktop_context.backend.eventbus.EventHandler;
import net.dalnovan.iws_desktop_context.context.PreferenceManager;
import net.dalnovan.iws_desktop_context.context.SearchManager;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementation for managing search list persistence.
 *
 */
class SearchManagerImpl implements SearchManager {
    private static final Log LOGGER = LogFactory.getLog(SearchManagerImpl.class);
    /**
     * The whole store lives under this preference group and key. Each top-level JSON key is a list
     * name, and its value is an object with optional agencies and icons arrays.
     */
    private static final String FILE_NAME = "smart-list";
    private static final String PERSIST_SEARCH = "smartlist";
    private static final String KEY_AGENCIES = "agencies";
    private static final String KEY_ICONS = "icons";

    private PreferenceManager mPreferenceManager;
    private EventHandler mEventHandler;

    /**
      * Instantiates this implementation for search lists.
      *
      * @param preferenceManager PreferenceManager for persistence
      * @param eventHandler application event bus
      */
    public SearchManagerImpl(PreferenceManager preferenceManager, EventHandler eventHandler) {
        mPreferenceManager = preferenceManager;
        mEventHandler = eventHandler;
    }

    /**
     * loads the search lists from json text to a JSONObject
     * @return JSONObject
     */
    private JSONObject load() {
        // Starts empty, so a missing, empty or unparsable value yields no lists. The next save
        // then replaces unparsable text with the in-memory object.
        JSONObject json = new JSONObject();
        try {
            final String persist = mPreferenceManager.getPreference(FILE_NAME, PERSIST_SEARCH);
            if (!StringUtils.isEmpty(persist)) {
                json = new JSONObject(persist);
            }
        } catch (JSONException e) {
            LOGGER.error("Unable to load json content for favorites lists", e);
        }
        return json;
    }

    /**
     * saves the JSONObject to the search list preferences.
     *
     * @param json JSONObject to save
     */
    private void save(JSONObject json) {
        mPreferenceManager.setPreference(FILE_NAME, PERSIST_SEARCH, json.toString());
    }

    /**
     * Processes json to provide a list of filters using JSONArray.
     *
     * @param searchName smart list name
     * @param key key to query
     * @return List of String filters - should not be null
     */
    private List<String> getFilterForSearch(final String searchName, final String key) {
        // Returns an empty list, never null, when the list or the key is absent.
        List<String> textSearch = new ArrayList<>();
        JSONObject root = load();
        JSONObject list = root.optJSONObject(searchName);
        if (list != null) {
            JSONArray filter = list.optJSONArray(key);
            if (filter != null) {
                for (int i=0; i<filter.length(); i++) {
                    String search = filter.getString(i);
                    textSearch.add(search);
                }
            }
        }
        return textSearch;
    }

    /**
     * Load our file using JSONObject and insert a new smart list
     * @param searchList non-null string not containing whitespace preferrably
     */
    @Override
    public synchronized void createSearchList(String searchList) {
        LOGGER.debug("Creating search list " + searchList);
        JSONObject root = load();
        // opt matches any value under the name, so a name held by a non-object value also counts
        // as taken.
        if (root.opt(searchList) != null) {
            mEventHandler.sendEvent(new SearchFailureEvent(SearchFailureEvent.Reason.ALREADY_EXISTS, searchList));
        } else {
            // A new list starts as an empty object, so its filters read back as empty until
            // modifySearchRules sets them.
            root.put(searchList, new JSONObject());
            save(root);
            mEventHandler.sendEvent(new SearchUpdatedEvent(searchList));
        }
    }

    @Override
    public synchronized void deleteSearchList(String searchList) {
        LOGGER.debug("deleting search list " + searchList);
        JSONObject root = load();
        if (root.remove(searchList) != null) {
            save(root);
            // Sent without a list name, unlike the event in createSearchList.
            mEventHandler.sendEvent(new SearchUpdatedEvent());
        } else {
            // Deleting an unknown name saves nothing and sends no event.
            LOGGER.debug("Unable to remove '" + searchList + "', it does not exist");
        }
    }

    /**
     * Renames a smart list.
     *
     * @param searchList old name
     * @param newName new name
     */
    @Override
    public synchronized void renameSearchList(String searchList, String newName) {
        LOGGER.debug("Renaming search list " + searchList + " to " + newName);
        JSONObject root = load();
        // Only an existing object value under newName blocks the rename.
        if (root.optJSONObject(newName) != null) {
            mEventHandler.sendEvent(new SearchFailureEvent(SearchFailureEvent.Reason.ALREADY_EXISTS, newName));
        } else {
            // The old entry's object is moved whole, so its filters are kept.
            JSONObject list = (JSONObject) root.remove(searchList);
            root.put(newName, list);
            save(root);
            mEventHandler.sendEvent(new SearchUpdatedEvent());
        }
    }

    @Override
    public synchronized void duplicateList(String searchList) {
        LOGGER.debug("duplicating list " + searchList);
        JSONObject root = load();
        String newListName = searchList;
        JSONObject dupeList = root.optJSONObject(searchList);
        // Adds the prefix until the name is free. Example: with "A" and "Copy of A" present,
        // duplicating "A" gives "Copy of Copy of A". If searchList does not exist, the loop never
        // runs and an empty list is created under that name.
        while (root.optJSONObject(newListName) != null) {
            newListName = "Copy of " + newListName;
        }
        if (dupeList == null) {
            dupeList = new JSONObject();
        }
        // The same JSONObject sits under both keys in memory. save writes it out twice, so the two
        // lists are separate once reloaded.
        root.put(newListName, dupeList);
        save(root);
        mEventHandler.sendEvent(new SearchUpdatedEvent());

    }

    /**
     * modifies our JSONObject and inserts an array of strings used for the agency and filter list.
     *
     * @param searchList smart list name
     * @param agencies list of string agencies
     * @param iconAuras list of string iconAuras
     */
    @Override
    public synchronized void modifySearchRules(String searchList, List<String> agencies, List<String> iconAuras) {
        LOGGER.debug("Modifying search rules for list " + searchList);
        JSONObject root = load();
        JSONObject list = root.optJSONObject(searchList);
        // If the list does not exist, nothing is saved and no event is sent.
        if (list != null) {
            // Both arrays are replaced wholesale, not merged with earlier values.
            list.put(KEY_AGENCIES, new JSONArray(agencies));
            list.put(KEY_ICONS, new JSONArray(iconAuras));
            save(root);
            mEventHandler.sendEvent(new SearchUpdatedEvent(searchList));
        }
    }

    /**
     * returns the agency filter for the smart search.
     *
     * @param searchName smart list name
     * @return list of strings
     */
    @Override
    public synchronized List<String> getAgencyFilter(String searchName) {
        return getFilterForSearch(searchName, KEY_AGENCIES);
    }

    /**
     * returns the aura icon filter for the smart search.
     *
     * @param searchName smart list name
     * @return list of search smart list strings
     */
    @Override
    public synchronized List<String> getIconFilter(String searchName) {
        return getFilterForSearch(searchName, KEY_ICONS);
    }

    /**
     * returns the smart list names inside the json file sorted alphabetically
     *
     * @return list of strings
     */
    @Override
    public synchronized List<String> getSearchListNames() {
        List<String> searchListNames = new ArrayList<>();
        JSONObject root = load();
        Iterator<String> keys = root.keys();
        if (keys != null) {
            keys.forEachRemaining(searchListNames::add);
        }
        // The sort is case-insensitive, so "beta" and "Alpha" come back as "Alpha", "beta".
        Collections.sort(searchListNames, String.CASE_INSENSITIVE_ORDER);
        return searchListNames;
    }
}
