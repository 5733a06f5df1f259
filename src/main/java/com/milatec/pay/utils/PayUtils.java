package com.milatec.pay.utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PayUtils {

    /**
     * The "data" object of the server's envelope as a map of strings (nested values as JSON
     * text); empty when the text is no JSON object or has no data object.
     */
    public static Map<String, String> parseDataToMap(String result) {
        Map<String, String> map = new HashMap<>();
        try {
            JSONObject data = new JSONObject(result).optJSONObject("data");
            if (data != null) {
                Iterator<String> keys = data.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    map.put(key, data.isNull(key) ? null : data.get(key).toString());
                }
            }
        } catch (JSONException | NullPointerException e) {
            // not an envelope: no parameters
        }
        return map;
    }
}
