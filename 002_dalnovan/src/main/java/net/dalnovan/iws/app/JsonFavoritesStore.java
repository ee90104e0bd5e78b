/*
 * Keeps every favorites list in one JSON object, mapping each list name to an array of agency
 * objects, stored as a single preference string under a key built from the logged-in user's world
 * UUID. Each operation loads the whole object, changes it, writes it back and posts
 * FavoritesUpdatedEvent, while name clashes post FavoritesFailedEvent instead. The public methods
 * are synchronized, so load-change-save cycles on one instance do not interleave. Without a world
 * UUID, loads yield an empty object and saves write nothing.
 */
package net.dalnovan.iws.app;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.dalnovan.iws.core.events.FavoritesUpdatedEvent;
import net.dalnovan.iws.events.FavoritesFailedEvent;
import net.dalnovan.iws.events.SipLogListener;
import net.dalnovan.iws.preferences.PreferenceStore;
import net.dalnovan.iws.storage.NodeFactory;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class JsonFavoritesStore implements FavoritesStore {
    private static final Log LOG = LogFactory.getLog(JsonFavoritesStore.class);

    private final PreferenceStore settings;
    private final EventBus eventBus;

    public JsonFavoritesStore(PreferenceStore settings, EventBus eventBus) {
        this.settings = settings;
        this.eventBus = eventBus;
    }

    // Build a key from the local user's world
    private static String buildStorageKey() {
        // getWorldUuid2 gives an empty string without a session, which becomes a null key.
        // Otherwise colons become dots, so world w:1 yields favorite-list_w.1.
        String worldUuid = ApplicationContext.getInstance().getWorldUuid2();
        return (StringUtils.isBlank(worldUuid)) ? null : String.format("%s_%s","favorite-list", worldUuid.replaceAll(":","."));
    }

    /**
     * A missing key, an empty stored string or unparsable JSON all give an empty object; a parse
     * failure is only logged.
     */
    private JSONObject loadFavorites() {
        JSONObject obj = new JSONObject();

        try {
            String key = buildStorageKey();
            if (key != null) {
                String entry = settings.getString(key, "favorites");
                if (!StringUtils.isEmpty(entry)) {
                    obj = new JSONObject(entry);
                }
            }
        } catch (JSONException e) {
            LOG.error("Unable to load json content for favorites lists",e);
        }

        return obj;
    }

    /**
     * Without a key, nothing is written.
     */
    private void saveFavorites(JSONObject json) {
        if (buildStorageKey() != null) {
            settings.setString(buildStorageKey(), "favorites", json.toString());
        }
    }

    @Override
    public final synchronized void createList(String listname) {
        if(LOG.isDebugEnabled()) {
            LOG.debug("Creating favorites list '"+listname+"'");
        }
        JSONObject obj = loadFavorites();
        Object o = obj.opt(listname);
        if(o != null) {
            eventBus.post(new FavoritesFailedEvent(SipLogListener.ALREADY_EXISTS, listname));
            return;
        }
        obj.put(listname, new JSONArray());
        saveFavorites(obj);
        eventBus.post(new FavoritesUpdatedEvent());
    }

    @Override
    public final synchronized void renameList(String listnameOld, String listnameNew) {
        if(LOG.isDebugEnabled()) {
            LOG.debug("renaming favorite list '"+listnameOld+"' to '"+listnameNew+"'");
        }
        JSONObject obj = loadFavorites();

        JSONArray newArr = obj.optJSONArray(listnameNew);
        if(newArr != null) {
            eventBus.post(new FavoritesFailedEvent(SipLogListener.ALREADY_EXISTS, listnameNew));
            return;
        }

        JSONArray oldArr = (JSONArray) obj.remove(listnameOld);
        obj.put(listnameNew, oldArr);
        saveFavorites(obj);
        eventBus.post(new FavoritesUpdatedEvent());
    }

    @Override
    public final synchronized void removeFavorite(String listName) {
        if(LOG.isDebugEnabled()) {
            LOG.debug("removing favorite list '"+listName+"'");
        }
        JSONObject obj = loadFavorites();
        if(obj.remove(listName) != null) {
            saveFavorites(obj);
            eventBus.post(new FavoritesUpdatedEvent());
        } else {
            if(LOG.isDebugEnabled()) {
                LOG.debug("Unable to remove '"+listName+"', it does not exist");
            }
        }
    }

    @Override
    public final synchronized List<String> getListNames() {
        List<String> result = new ArrayList<>();
        JSONObject obj = loadFavorites();
        Iterator<String> itr = obj.keys();
        if (itr != null) {
            itr.forEachRemaining(result::add);
        }
        result.sort(String.CASE_INSENSITIVE_ORDER);
        return result;
    }

    @Override
    public final synchronized List<NodeFactory> getAgencies(String listname) {
        JSONObject obj = loadFavorites();
        JSONArray arr = obj.optJSONArray(listname);
        List<NodeFactory> agencies = new ArrayList<>();
        if (arr == null) {
            return agencies;
        }
        Gson gson = new Gson();
        for(int i = 0; i < arr.length(); i++) {
            NodeFactory agency = gson.fromJson(arr.getJSONObject(i).toString(), NodeFactory.class);
            agencies.add(agency);
        }
        return agencies;
    }

    @Override
    public final synchronized void addAgency(String listname, NodeFactory agency) {
        if(LOG.isDebugEnabled()) {
            LOG.debug("Adding agency '" + agency.getLabel() + "' to list '" + listname + "'");
        }
        JSONObject obj = loadFavorites();
        JSONArray arr = obj.optJSONArray(listname);
        if (arr != null) {
            boolean add = true;
            for (int i = 0; i < arr.length(); i++) {
                JSONObject jsonAgency = arr.getJSONObject(i);
                String uuid = jsonAgency.getString("uuid");
                if (StringUtils.equals(uuid, agency.getUuid())) {
                    add = false;
                    // If the label is different, update the existing label
                    if (agency.getLabel() != null) {
                        if (!agency.getLabel().equals(jsonAgency.getString("label"))) {
                            jsonAgency = new JSONObject(new Gson().toJson(agency));
                            arr.put(i, jsonAgency);
                            saveFavorites(obj);
                            eventBus.post(new FavoritesUpdatedEvent());
                        }
                    }
                    break;
                }
            }
            if (add) {
                JSONObject jsonAgency = new JSONObject(new Gson().toJson(agency));
                arr.put(jsonAgency);
                saveFavorites(obj);
                eventBus.post(new FavoritesUpdatedEvent());
            }
        }
    }

    @Override
    public final synchronized void removeAgency(String listname, String uuid) {
        JSONObject obj = loadFavorites();
        JSONArray arr = obj.optJSONArray(listname);
        if(arr != null) {
            for(int i = 0; i < arr.length(); i++) {
                JSONObject agency = arr.getJSONObject(i);
                String au = agency.getString("uuid");
                if(StringUtils.equals(au,uuid)) {
                    arr.remove(i);
                    saveFavorites(obj);
                    eventBus.post(new FavoritesUpdatedEvent());
                    break;
                }
            }
        }
    }

    @Override
    public final synchronized void duplicateList(String name) {
        if(LOG.isDebugEnabled()) {
            LOG.debug("duplicating list '"+name+"'");
        }

        JSONObject obj = loadFavorites();
        String newName = name;

        JSONArray existingArr = obj.optJSONArray(newName);
        JSONArray arr = existingArr;

        // Ensure 'newName' does not already exist
        while(arr != null) {
            newName = "Copy of " + newName;
            arr = obj.optJSONArray(newName);
        }

        if(existingArr == null) {
            existingArr = new JSONArray();
        }
        obj.put(newName,existingArr);
        saveFavorites(obj);
        eventBus.post(new FavoritesUpdatedEvent());
    }
}
