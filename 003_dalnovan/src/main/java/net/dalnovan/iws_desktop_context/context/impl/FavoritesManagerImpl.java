/*
 * Keeps named favorites lists as one JSON object in a single preference, mapping each list name to
 * an array of agency strings. Every public operation is synchronized, reloads the object from
 * preferences, changes it and writes the whole object back, so nothing is cached between calls.
 * Successful changes send a FavoritesUpdatedEvent, and a name clash sends a FavoritesFailedEvent.
 * getFilterForList turns a list into an EndpointFilter that matches any of its agencies exactly.
 */
package net.dalnovan.iws_desktop_context.context.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import net.dalnovan.commons.dao.EndpointFilter;
import net.dalnovan.commons.dao.FilterMatcher;
import net.dalnovan.commons.dao.Operator;
import net.dalnovan.iws_desktop_context.backend.event.FavoritesFailedEvent;
import net.dalnovan.iws_desktop_context.backend.event.FavoritesUpdatedEvent;
import net.dalnovan.iws_desktop_context.backend.eventbus.EventHandler;
import net.dalnovan.iws_desktop_context.context.FavoritesManager;
import net.dalnovan.iws_desktop_context.context.PreferenceManager;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class FavoritesManagerImpl implements FavoritesManager {
    private final static Log LOGGER = LogFactory.getLog(FavoritesManagerImpl.class);

    private final static String FILE_NAME = "favorite-list";
    private final static String PERSIST_FAVORITES = "favorites";

    private PreferenceManager mPreferenceManager;
    private EventHandler mEventHandler;

    public FavoritesManagerImpl(PreferenceManager preferenceManager, EventHandler eventHandler) {
        mPreferenceManager = preferenceManager;
        mEventHandler = eventHandler;
    }

    /**
     * Returns an empty object when nothing is stored or the stored text is not valid JSON; the
     * parse error is only logged, so the next save overwrites the unreadable content.
     */
    private JSONObject load() {
        JSONObject jsonObject = new JSONObject();

        try {
            String content = mPreferenceManager.getPreference(FILE_NAME, PERSIST_FAVORITES);
            if (!StringUtils.isEmpty(content)) {
                jsonObject = new JSONObject(content);
            }
        } catch (JSONException e) {
            LOGGER.error("Unable to load json content for favorites lists", e);
        }

        return jsonObject;
    }

    private void save(JSONObject jsonObject) {
        mPreferenceManager.setPreference(FILE_NAME, PERSIST_FAVORITES, jsonObject.toString());
    }

    @Override
    public synchronized void createFavoritesList(String name) {

        LOGGER.debug("Creating favorites list '" +  name + "'");

        JSONObject jsonObject = load();
        // opt finds any value under the name, so an existing list blocks creation and nothing is
        // written.
        if (jsonObject.opt(name) != null) {
            mEventHandler.sendEvent(new FavoritesFailedEvent(FavoritesFailedEvent.Reason.ALREADY_EXISTS, name));
        } else {
            jsonObject.put(name, new JSONArray());
            save(jsonObject);
            mEventHandler.sendEvent(new FavoritesUpdatedEvent());
        }
    }

    @Override
    public synchronized void renameFavoritesList(String favoriteName, String newName) {
        LOGGER.debug("renaming favorite list '" +  favoriteName + "' to '" + newName + "'");

        JSONObject jsonObject = load();
        // Only an existing array under the new name counts as a clash, so renaming a list to its
        // own name fails with ALREADY_EXISTS.
        if (jsonObject.optJSONArray(newName) != null) {
            mEventHandler.sendEvent(new FavoritesFailedEvent(FavoritesFailedEvent.Reason.ALREADY_EXISTS, newName));
        } else {
            JSONArray sourceJsonArray = (JSONArray) jsonObject.remove(favoriteName);
            jsonObject.put(newName, sourceJsonArray);
            save(jsonObject);
            mEventHandler.sendEvent(new FavoritesUpdatedEvent());
        }
    }

    @Override
    public synchronized void deleteFavoriteList(String favoriteName) {
        LOGGER.debug("removing favorite list '" +  favoriteName + "'");

        JSONObject jsonObject = load();
        // remove returns null for an unknown name, in which case nothing is saved and no event is
        // sent.
        if (jsonObject.remove(favoriteName) != null) {
            save(jsonObject);
            mEventHandler.sendEvent(new FavoritesUpdatedEvent());
        } else {
            LOGGER.debug("Unable to remove '" +  favoriteName + "', it does not exist");
        }
    }

    @Override
    public synchronized List<String> getFavorites() {
        List<String> items = new ArrayList<>();
        JSONObject jsonObject = load();
        // The object's keys are the list names; they are sorted case-insensitively, e.g. "fire",
        // "Police", "ems" becomes "ems", "fire", "Police".
        Iterator<String> iter = jsonObject.keys();
        if (iter != null) {
            iter.forEachRemaining(items::add);
        }
        Collections.sort(items, String.CASE_INSENSITIVE_ORDER);
        return items;
    }

    @Override
    public synchronized EndpointFilter getFilterForList(String favoriteName) {
        EndpointFilter endpointFilter = new EndpointFilter();
        JSONObject jsonObject = load();

        JSONArray array = jsonObject.optJSONArray(favoriteName);
        // Returns null for an unknown or empty list; otherwise each agency becomes an exact-match
        // filter joined by OR, so ["A", "B"] matches endpoints of agency A or agency B.
        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                endpointFilter.addAgencyFilter(array.getString(i), FilterMatcher.EXACT, Operator.OR);
            }
        } else {
            endpointFilter = null;
        }

        return endpointFilter;

    }

    @Override
    public synchronized void addAgencyToList(String favoriteName, String agency) {
        LOGGER.debug("Adding agency '" + agency + "' to list '" +  favoriteName + "'");

        JSONObject jsonObject = load();

        JSONArray jsonArray = jsonObject.optJSONArray(favoriteName);
        // Unknown list names are ignored, and an agency already present by StringUtils.equals is
        // not added twice; in both cases nothing is saved or sent.
        if (jsonArray != null) {
            boolean add = true;
            for (int i = 0; i < jsonArray.length(); i++) {
                if (StringUtils.equals(jsonArray.getString(i), agency)) {
                    add = false;
                    break;
                }
            }
            if (add) {
                jsonArray.put(agency);
                save(jsonObject);
                mEventHandler.sendEvent(new FavoritesUpdatedEvent());
            }
        }
    }

    @Override
    public synchronized void removeAgencyFromList(String favoriteName, String agency) {
        LOGGER.debug("Removing agency '" + agency + "' from list '" +  favoriteName + "'");

        JSONObject jsonObject = load();
        JSONArray jsonArray = jsonObject.optJSONArray(favoriteName);
        if (jsonArray != null) {
            // Removes only the first matching entry and stops; with no match nothing is saved or
            // sent.
            for (int i = 0; i < jsonArray.length(); i++) {
                if (StringUtils.equals(jsonArray.getString(i), agency)) {
                    jsonArray.remove(i);
                    mEventHandler.sendEvent(new FavoritesUpdatedEvent());
                    save(jsonObject);
                    break;
                }
            }
        }
    }

    @Override
    public synchronized void duplicateList(String favoriteName) {
        LOGGER.debug("duplicating list '" + favoriteName + "'");

        JSONObject jsonObject = load();
        String checkName = favoriteName;
        JSONArray src = jsonObject.optJSONArray(checkName);

        // Prefixes "Copy of " until the name is free, e.g. with "Fire" and "Copy of Fire" present
        // the copy becomes "Copy of Copy of Fire".
        while(jsonObject.optJSONArray(checkName) != null) {
            checkName = "Copy of " + checkName;
        }

        // If the source list does not exist the loop never ran, so an empty list is created under
        // the original name.
        if (src == null) {
            src = new JSONArray();
        }
        // The same array object goes under both keys, but because the object is written as text
        // and every call reloads it, the two lists are separate from the next load on.
        jsonObject.put(checkName, src);
        save(jsonObject);
        mEventHandler.sendEvent(new FavoritesUpdatedEvent());
    }
}
