// Stand-in for the zero toolkit's JSONUtils: turns the API's JSON envelope and nested JSON texts into maps of strings.
package cn.zero.android.common.util;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class JSONUtils {

    /** The envelope's "data" object as a map; empty when missing or not an object. */
    public static Map<String, String> parseDataToMap(String json) {
        return toMap(data(json));
    }

    /** The envelope's "data" array as a list of maps; empty when missing or not an array. */
    public static ArrayList<Map<String, String>> parseDataToMapList(String json) {
        return toMapList(data(json));
    }

    /** The top-level keys of a JSON object text; nested values are kept as JSON text. */
    public static Map<String, String> parseKeyAndValueToMap(String json) {
        return toMap(parse(json));
    }

    /** Each object of a JSON array text as a map. */
    public static ArrayList<Map<String, String>> parseKeyAndValueToMapList(String json) {
        return toMapList(parse(json));
    }

    private static Object parse(String json) {
        if (json == null || json.trim().length() == 0) return null;
        try {
            return new JSONTokener(json).nextValue();
        } catch (Exception e) {
            return null;
        }
    }

    private static Object data(String json) {
        Object envelope = parse(json);
        if (!(envelope instanceof JSONObject)) return null;
        Object data = ((JSONObject) envelope).opt("data");
        // A data value sent as a string holding JSON is read as that JSON.
        return data instanceof String ? parse((String) data) : data;
    }

    private static Map<String, String> toMap(Object value) {
        Map<String, String> map = new HashMap<String, String>();
        if (!(value instanceof JSONObject)) return map;
        JSONObject object = (JSONObject) value;
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, text(object.opt(key)));
        }
        return map;
    }

    private static ArrayList<Map<String, String>> toMapList(Object value) {
        ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
        if (!(value instanceof JSONArray)) return list;
        JSONArray array = (JSONArray) value;
        for (int i = 0; i < array.length(); i++) {
            Object item = array.opt(i);
            if (item instanceof String) item = parse((String) item);
            list.add(toMap(item));
        }
        return list;
    }

    private static String text(Object value) {
        if (value == null || value == JSONObject.NULL) return "";
        if (value instanceof Number) {
            try {
                return JSONObject.numberToString((Number) value);
            } catch (Exception e) {
                return String.valueOf(value);
            }
        }
        return value.toString();
    }
}
