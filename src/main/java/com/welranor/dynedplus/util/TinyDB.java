package com.welranor.dynedplus.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps lists of string maps in the app's default SharedPreferences, each list stored under its
 * key as JSON text (an array of objects).
 */
public class TinyDB {
    private SharedPreferences preferences;

    public TinyDB(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * The stored list in its stored order, or null when nothing is stored under the key (or the
     * text can't be read).
     */
    public ArrayList<HashMap<String, String>> getListHashmap(String key) {
        // A null default separates "nothing stored" from a stored empty list "[]", which reads
        // back as an empty list.
        String json = preferences.getString(key, null);
        if (json == null) {
            return null;
        }
        ArrayList<HashMap<String, String>> list = new ArrayList<>();
        try {
            JSONArray arr = new JSONArray(json);
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.getJSONObject(i);
                HashMap<String, String> map = new HashMap<>();
                Iterator<String> names = obj.keys();
                while (names.hasNext()) {
                    String name = names.next();
                    map.put(name, obj.getString(name));
                }
                list.add(map);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Unreadable text is treated like a missing key, so the next add starts a new list and
            // overwrites the stored text.
            return null;
        }
        return list;
    }

    private void putListHashMap(String key, ArrayList<HashMap<String, String>> list) {
        JSONArray arr = new JSONArray();
        for (int i = 0; i < list.size(); i++) {
            // Each map becomes one JSON object. Key order inside a map is not kept, because
            // reading builds a HashMap.
            arr.put(new JSONObject(list.get(i)));
        }
        // commit() writes before returning, so a read right after an add sees the new list. Each
        // add reads, changes and rewrites the whole list.
        preferences.edit().putString(key, arr.toString()).commit();
    }

    /**
     * Inserts the map at the front of the list, starting the list when there is none.
     */
    public void addFromStartListHashMap(String key, HashMap<String, String> map) {
        ArrayList<HashMap<String, String>> list = getListHashmap(key);
        if (list == null) {
            list = new ArrayList<>();
        }
        // Earlier entries shift back by one, so the list reads newest first.
        list.add(0, map);
        putListHashMap(key, list);
    }

    /**
     * Appends the map at the end of the list, starting the list when there is none.
     */
    public void addListHashMap(String key, HashMap<String, String> map) {
        ArrayList<HashMap<String, String>> list = getListHashmap(key);
        if (list == null) {
            list = new ArrayList<>();
        }
        list.add(map);
        putListHashMap(key, list);
    }
}
