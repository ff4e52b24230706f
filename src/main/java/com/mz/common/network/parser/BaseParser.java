/*
 * Adds the version and error_code reading that the response parsers share, on top of the JSON
 * helpers.
 */
package com.mz.common.network.parser;

import com.mz.common.network.data.NtBaseData;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseParser extends JsonParser {
    /**
     * Clears data before checking the object, so a null jsonObject still wipes the data and the
     * method returns false.
     */
    protected boolean parseCommon(JSONObject jsonObject, NtBaseData data)
        throws JSONException {
        data.clear();

        if (jsonObject != null) {
            data.setVersion(getString(jsonObject, "version"));
            data.setErrorCode(getString(jsonObject, "error_code"));
            return true;
        }
        return false;
    }
}
