/*
 * Holds the string key-value pairs attached to an event and converts them to and from a JSON
 * object, so they can be stored as text. A null map becomes an empty one, so the map read by
 * getEventContextJson is never null.
 */
package com.brisario.mobileprotect.model;

import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class EventContext {

    private HashMap<String, String> contextValuesMap;

    public EventContext(HashMap<String, String> contextValuesMap) {

        this.contextValuesMap = (contextValuesMap == null) ?
                            new HashMap<String, String>() : contextValuesMap;
    }

    public static EventContext getEventContextFromJson(JSONObject eventContextJsonObj) {

        HashMap<String, String> contextValuesMap = new HashMap<>();

        Iterator<String> keys = eventContextJsonObj.keys();
        while(keys.hasNext()) {
            String key = keys.next();

            // optString turns numbers and booleans into their text form, for example 5 becomes
            // "5", so every value read back is a string.
            contextValuesMap.put(key, eventContextJsonObj.optString(key) );
        }

        return new EventContext(contextValuesMap);
    }

    public JSONObject getEventContextJson() {

        JSONObject eventContextJson = new JSONObject();

        for (String key: contextValuesMap.keySet()) {
            try {
                eventContextJson.put(key, contextValuesMap.get(key));
            } catch (JSONException e) {
                Log.d("MP_ANDROID", e.getMessage());
            }

        }

        return eventContextJson;
    }
}
