package com.calvirio.kr.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class VKUtil {

	/** Decodes what a page encoded with encodeURIComponent; text that is not encoded stays as it is. */
	public static String decodeURL(String s) {
		// what encodeURIComponent leaves as it is must come out as it went in
		String[][] escapes = {{"%20", "+"}, {"!", "%21"}, {"'", "%27"}, {"\\(", "%28"}, {"\\)", "%29"}, {"~", "%7E"}};
		for (String[] escape : escapes) {
			// The patterns are regular expressions, which is why the parentheses are escaped. For
			// example, "a%20b" becomes "a+b" and then decodes to "a b".
			s = s.replaceAll(escape[0], escape[1]);
		}
		try {
			s = URLDecoder.decode(s, "UTF-8");
		} catch (Exception ignored) {
		}
		return s;
	}

	/** The object as a map, nested objects as maps and arrays as lists. */
	public static HashMap<String, Object> jsonObjectToMap(JSONObject object) throws JSONException {
		HashMap<String, Object> map = new HashMap<>();
		Iterator<String> keys = object.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			// Key order follows object.keys() and is not preserved by the HashMap.
			map.put(key, toValue(object.get(key)));
		}
		return map;
	}

	private static Object toValue(Object value) throws JSONException {
		if (value instanceof JSONObject) return jsonObjectToMap((JSONObject) value);
		if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			List<Object> list = new ArrayList<>();
			for (int i = 0; i < array.length(); i++) list.add(toValue(array.get(i)));
			return list;
		}
		// JSONObject.NULL becomes Java null, so map values and list items can be null. Other
		// values keep their JSON types.
		return value == JSONObject.NULL ? null : value;
	}
}
