/*
 * Converts org.json values into this package's JSON types without letting errors escape.
 * toSafeJSONObject copies a JSONObject into a SafeJSONObject. arrayToString writes an array as
 * compact JSON text and calls itself for nested arrays. Nested objects go through toSafeJSONObject
 * and their own toString. Read and copy failures are logged as warnings, and an empty object or a
 * "null" token is used in their place.
 */
package com.igaworks.adbrix.internal.json;

import com.igaworks.adbrix.Adbrix;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers for converting JSON values.
 */

public abstract class JsonUtils {
	public static SafeJSONObject toSafeJSONObject(JSONObject source){
		if(source == null) return new SafeJSONObject();
		
		JSONArray names = source.names(); 
		if(names == null) return new SafeJSONObject();
		
		// A null, missing or empty key list all give a fresh empty object rather than an error.
		if(names.length() == 0) return new SafeJSONObject();
		
		String[] refinedNames = new String[names.length()];
		
		for(int i=0; i<names.length(); i++){
			try {
				// A name that cannot be read stays null in refinedNames, and the copy below still
				// runs.
				refinedNames[i] = names.getString(i);
			} catch (JSONException e) {				
				Adbrix.getInstance().getLogger().w("JSONWrapper", e);
			}
		}
		try {
			return new SafeJSONObject(source, refinedNames);
		} catch (JSONException e) {
			Adbrix.getInstance().getLogger().w("JSONWrapper", e);
		}
		return new SafeJSONObject();
	}
	
	public static String arrayToString(JSONArray jsonArray){
		if(jsonArray == null)
			return "null";

		StringBuilder sb = new StringBuilder();
		sb.append("[");

		for(int i=0; i<jsonArray.length(); i++){
			if(i > 0)
				sb.append(",");

			Object object = null;
			try {
				object = jsonArray.get(i);
			} catch (JSONException e) {
				Adbrix.getInstance().getLogger().w("JSONWrapper", e);
				// An element that cannot be read is written as null, after the comma already written.
				sb.append("null");
				continue;
			}

			// JSONObject.NULL is the library's marker for an explicit JSON null, so it is written
			// the same way as a Java null.
			if(object == null || object.equals(JSONObject.NULL)){
				sb.append("null");
			} else if (object instanceof Double || object instanceof Float) {
				double n = ((Number)object).doubleValue();
				// JSON has no form for NaN or infinity, so such doubles and floats are written as
				// null.
				if (Double.isInfinite(n) || Double.isNaN(n))
					sb.append("null");
				else
					sb.append(object.toString());
			} else if (object instanceof Number || object instanceof Boolean) {
				sb.append(object.toString());
			} else if (object instanceof String) {
				// quote adds the surrounding quotes and escapes the content, so a string such as
				// a"b is written as "a\"b".
				sb.append(JSONObject.quote((String)object));
			} else if (object instanceof JSONArray) {
				sb.append(arrayToString((JSONArray)object));
			} else if (object instanceof JSONObject) {
				sb.append(toSafeJSONObject((JSONObject)object).toString());
			} else {
				sb.append(JSONObject.quote(object.toString()));
			}
		}

		sb.append("]");
		return sb.toString();
	}
}
