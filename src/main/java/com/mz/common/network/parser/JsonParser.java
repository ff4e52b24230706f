/*
 * Null-tolerant accessors over org.json. Each getter first checks that the key exists and is not
 * JSON null, logging which test failed. If either test fails it returns a fallback (-1, null or
 * the empty string) instead of throwing. A present value of the wrong type still makes the
 * org.json call throw JSONException.
 */
package com.mz.common.network.parser;

import com.mz.common.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonParser extends StreamParser {
    protected int getInt(JSONObject jsonObject, String key)
        throws JSONException {
        if (hasKey(jsonObject, key) && isNotNull(jsonObject, key)) {
            return jsonObject.getInt(key);
        }
        // -1 is also a legal stored value, so a caller cannot tell it apart from a missing key.
        return -1;
    }

    protected JSONArray getJSONArray(JSONObject jsonObject, String key)
        throws JSONException {
        if (hasKey(jsonObject, key) && isNotNull(jsonObject, key)) {
            return jsonObject.getJSONArray(key);
        }
        return null;
    }

    protected JSONObject getJSONObject(JSONObject jsonObject, String key)
        throws JSONException {
        if (hasKey(jsonObject, key) && isNotNull(jsonObject, key)) {
            return jsonObject.getJSONObject(key);
        }
        return null;
    }

    protected String getString(JSONObject jsonObject, String key)
        throws JSONException {
        if (hasKey(jsonObject, key) && isNotNull(jsonObject, key)) {
            return jsonObject.getString(key);
        }
        return "";
    }

    /**
     * Expects a non-null jsonObject, because has is called on it directly.
     */
    protected boolean hasKey(JSONObject jsonObject, String key) {
        if (jsonObject.has(key)) {
            return true;
        }
        Logger.error(key + " : don't has");
        return false;
    }

    protected boolean isNotNull(JSONObject jsonObject, String key) {
        if (!jsonObject.isNull(key)) {
            return true;
        }
        Logger.error(key + " : is null");
        return false;
    }

    protected JSONObject getItem(JSONArray jsonArray, int index)
        throws JSONException {
        if (null == jsonArray) {
            Logger.error ("item : is null");
            return null;
        }
        // An index at or past the end yields null with a log message instead of an exception.
        if (jsonArray.length() > index) {
            return jsonArray.getJSONObject(index);
        }
        Logger.error ("item : don't has.");
        return null;
    }
}
