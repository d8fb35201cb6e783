// Replaces the offer-wall SDK's com.cy.cy.libs.common.util.JsonUtils: org.json look-ups that give the
// default instead of throwing or returning null.
package com.cy.cy.libs.common.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
    public static JSONObject toJSONObject(String json) {
        if (json == null) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }

    public static JSONObject getJSONObject(JSONObject jo, String key, JSONObject defaultValue) {
        JSONObject value = jo == null ? null : jo.optJSONObject(key);
        return value == null ? defaultValue : value;
    }

    public static String getString(JSONObject jo, String key, String defaultValue) {
        if (jo == null || jo.isNull(key)) {
            return defaultValue;
        }
        return jo.optString(key, defaultValue);
    }

    public static int getInt(JSONObject jo, String key, int defaultValue) {
        return jo == null ? defaultValue : jo.optInt(key, defaultValue);
    }

    public static JSONArray getJSONArray(JSONObject jo, String key, JSONArray defaultValue) {
        JSONArray value = jo == null ? null : jo.optJSONArray(key);
        return value == null ? defaultValue : value;
    }

    public static JSONObject getJSONObjectAt(JSONArray ja, int index, JSONObject defaultValue) {
        JSONObject value = ja == null ? null : ja.optJSONObject(index);
        return value == null ? defaultValue : value;
    }
}
