/*
 * Stores a phone contact list, a list of previous calls and the last call in a PreferenceManager,
 * all under one group id, serialising each list as a JSON array string. Each load method reverses
 * its save method. Contacts become JSON objects whose keys are set only for non-null fields,
 * previous calls become a plain string array capped at ten entries, and the last call is stored
 * raw. A null list passed to either list save leaves the stored value untouched, while an empty
 * list overwrites it with an empty array.
 */
package net.dalnovan.iws_desktop_context.context.impl;

import java.util.ArrayList;
import java.util.List;

import net.dalnovan.iws_desktop_context.context.PreferenceManager;
import net.dalnovan.iws_desktop_context.context.TnicContactManager;
import net.dalnovan.iws_desktop_context.context.extra.TnicContact;

import org.json.JSONArray;
import org.json.JSONObject;

public class TnicContactManagerImpl implements TnicContactManager{

    /**
     * The group id under which all three settings below are read and written, so every stored
     * value shares one preference namespace.
     */
    private static final String PERSIST_ID = "phone.contacts";
    private static final String SETTING_PREVIOUS_CALLS = "previous.calls";
    private static final String SETTING_CONTACTS = "contacts";
    private static final String SETTING_LAST_CALL = "last.call";

    /**
     * Field names inside each contact's JSON object; loadContacts must read with the same keys
     * saveContacts writes.
     */
    private static final String KEY_NAME = "name";
    private static final String KEY_WORK = "work";
    private static final String KEY_MOBILE = "mobile";
    private static final String KEY_HOME = "home";
    private static final String KEY_SIP = "sip";

    private PreferenceManager mPreferences;

    public TnicContactManagerImpl(PreferenceManager preferenceManager) {
        mPreferences = preferenceManager;
    }

    @Override
    public void saveContacts(List<TnicContact> contacts) {
        JSONArray array = new JSONArray();
        // A null list skips the write entirely, so the previously saved contacts stay in place; an
        // empty list still writes "[]".
        if (contacts != null) {
            //Build the json
            for (TnicContact tnicContact : contacts) {
                JSONObject jsonEntry  = new JSONObject();
                if (tnicContact.getName() != null) {
                    jsonEntry.put(KEY_NAME, tnicContact.getName());
                }
                if (tnicContact.getWork() != null) {
                    jsonEntry.put(KEY_WORK, tnicContact.getWork());
                }
                if (tnicContact.getMobile() != null) {
                    jsonEntry.put(KEY_MOBILE, tnicContact.getMobile());
                }
                if (tnicContact.getHome() != null) {
                    jsonEntry.put(KEY_HOME, tnicContact.getHome());
                }
                if (tnicContact.getSip() != null) {
                    jsonEntry.put(KEY_SIP, tnicContact.getSip());
                }
                // Every contact is appended even when all its fields are null, which yields an
                // empty object {} that loads back as a contact with five empty strings.
                array.put(jsonEntry);
            }
            mPreferences.setPreference(PERSIST_ID, SETTING_CONTACTS, array.toString());
        }
    }

    @Override
    public List<TnicContact> loadContacts() {
        String savedState = mPreferences.getPreference(PERSIST_ID, SETTING_CONTACTS);
        List<TnicContact> contacts = new ArrayList<>();
        // No stored value or an empty string gives an empty list; a stored value that is not a
        // JSON array of objects makes the org.json parsing throw JSONException.
        if (savedState != null && ! savedState.isEmpty()) {
            JSONArray array = new JSONArray(savedState);

            for (int i = 0; i < array.length(); ++i) {
                JSONObject object = array.getJSONObject(i);

                // optString returns "" for a missing key, so a field that was null when saved
                // comes back as an empty string rather than null.
                contacts.add(new TnicContact(
                        object.optString(KEY_NAME),
                        object.optString(KEY_WORK),
                        object.optString(KEY_MOBILE),
                        object.optString(KEY_HOME),
                        object.optString(KEY_SIP)));
            }
        }
        return contacts;
    }

    @Override
    public List<String> loadPreviousCalls() {
        String calls = mPreferences.getPreference(PERSIST_ID, SETTING_PREVIOUS_CALLS);
        List<String> previousCalls = new ArrayList<>();
        if (calls != null && ! calls.isEmpty()) {
            JSONArray jsonArray = new JSONArray(calls);
            for (int i = 0; i < jsonArray.length(); ++i) {
                previousCalls.add(jsonArray.getString(i));
            }
        }
        return previousCalls;
    }

    @Override
    public void savePreviousCalls(List<String> previousCalls) {
        JSONArray array = new JSONArray();
        if (previousCalls != null) {
            // Only the first ten entries, by list position, are kept: a list of 14 calls stores
            // indexes 0 to 9, a list of 3 stores all 3.
            int limit = 10; //Define the max size of the previous calls
            if (previousCalls.size() < 10) {
                limit = previousCalls.size();
            }

            for (int i = 0; i < limit; ++i) {
                String call = previousCalls.get(i);
                array.put(call);
            }

            mPreferences.setPreference(PERSIST_ID, SETTING_PREVIOUS_CALLS, array.toString());
        }
    }

    @Override
    public String loadLastCall() {
        // Returns whatever string saveLastCall stored, with no JSON wrapping; no list format
        // applies here.
        return mPreferences.getPreference(PERSIST_ID, SETTING_LAST_CALL);
    }

    @Override
    public void saveLastCall(String lastCall) {
        mPreferences.setPreference(PERSIST_ID, SETTING_LAST_CALL, lastCall);
    }
}
