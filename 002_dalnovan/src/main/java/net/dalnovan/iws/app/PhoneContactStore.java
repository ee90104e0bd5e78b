/*
 * Stores phone contacts, recent call numbers and the last call as strings in the "phone.contacts"
 * preference section, encoding the first two as JSON arrays. Contacts become objects with name,
 * work, mobile, home and sip fields, while previous calls are a plain array of strings capped at
 * ten.
 */
package net.dalnovan.iws.app;

import java.util.ArrayList;
import java.util.List;

import net.dalnovan.iws.app.core.ContactRecord;
import net.dalnovan.iws.preferences.PreferenceStore;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PhoneContactStore implements ContactStore {

	    private final PreferenceStore preferences;

	    public PhoneContactStore(PreferenceStore preferences) {
	      this.preferences = preferences;
	    }

	    @Override
	    public final void saveContacts(List<ContactRecord> contacts) {
	      JSONArray array = new JSONArray();
	      for (ContactRecord item : contacts) {
	        JSONObject obj = new JSONObject();
	        // Null fields are left out of the object rather than written as JSON null.
	        if (item.getName() != null) {
	          obj.put("name", item.getName());
	        }
	        if (item.getWork() != null) {
	          obj.put("work", item.getWork());
	        }
	        if (item.getMobile() != null) {
	          obj.put("mobile", item.getMobile());
	        }
	        if (item.getHome() != null) {
	          obj.put("home", item.getHome());
	        }
	        if (item.getSip() != null) {
	          obj.put("sip", item.getSip());
	        }
	        array.put(obj);
	      }
	      preferences.setString("phone.contacts", "contacts", array.toString());
	    }

	    @Override
	    public final List<ContactRecord> loadContacts() {
	      String json = preferences.getString("phone.contacts", "contacts");

	      List<ContactRecord> results = new ArrayList<>();

	      // A missing or empty value gives an empty list instead of a parse error.
	      if (json == null || json.isEmpty()) {
	        return results;
	      }

	      JSONArray array = new JSONArray(json);
	      for (int ix = 0; ix < array.length(); ix++) {
	        JSONObject obj = array.getJSONObject(ix);
	        // optString yields an empty string for a field omitted on save, so a null field comes
	        // back as "".
	        ContactRecord contact = new ContactRecord(
	            obj.optString("name"),
	            obj.optString("work"),
	            obj.optString("mobile"),
	            obj.optString("home"),
	            obj.optString("sip"));

	        results.add(contact);
	      }
	      return results;
	    }

	    @Override
	    public final List<String> loadPreviousCalls() {
	      String json = preferences.getString("phone.contacts", "previous.calls");

	      List<String> results = new ArrayList<>();

	      if (json == null || json.isEmpty()) {
	        return results;
	      }

	      JSONArray array = new JSONArray(json);
	      for (int ix = 0; ix < array.length(); ix++) {
	        String entry = array.getString(ix);
	        results.add(entry);
	      }
	      return results;
	    }

	    @Override
	    public final void savePreviousCalls(List<String> numbers) {
	      JSONArray array = new JSONArray();
	      int maxCount = 10;

	      // A null list writes nothing, leaving the stored calls as they were.
	      if (numbers == null) {
	        return;
	      }

	      // Keeps only the first ten entries in list order; 12 numbers store indexes 0 to 9, while
	      // 3 numbers store all 3.
	      if (numbers.size() < 10) {
	        maxCount = numbers.size();
	      }

	      // Limit to max storage count
	      for (int ix = 0; ix < maxCount; ix++) {
	        array.put(numbers.get(ix));
	      }
	      preferences.setString("phone.contacts", "previous.calls", array.toString());
	    }

	    @Override
	    public final String loadLastCall() {
	      return preferences.getString("phone.contacts", "last.call");
	    }

	    @Override
	    public final void saveLastCall(String lastCall) {
	      // The value is stored as given, with no JSON encoding.
	      preferences.setString("phone.contacts", "last.call", lastCall);
	    }
	  }
