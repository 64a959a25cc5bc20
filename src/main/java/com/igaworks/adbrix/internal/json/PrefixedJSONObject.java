/*
 * Stores event properties as strings that carry a type tag, in the form "type:value". For example,
 * put("score", 2.5) stores "double:2.5" and put("name", "abc") stores "string:abc". The Object
 * overload picks the tag from the runtime type, so a boxed Integer is stored as "long:5". The
 * primitive overloads build the text directly, or hand int and long values to ValueFormatter with
 * the "long:" tag. A null value, a JSONObject, or a JSONArray under any key other than "abx:items"
 * is logged and dropped, and this is returned unchanged. putPrefixed with skipPrefix goes straight
 * to SafeJSONObject.put and stores the value untouched.
 */
package com.igaworks.adbrix.internal.json;

import com.igaworks.adbrix.Adbrix;
import com.igaworks.adbrix.internal.format.ValueFormatter;
import com.igaworks.adbrix.internal.logging.LogFormatter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrefixedJSONObject extends SafeJSONObject {

	public PrefixedJSONObject() {
		super();
	}
	
	public PrefixedJSONObject(JSONObject jsonObject)  throws JSONException {
        // Copies by re-parsing the source's text form, so the values keep whatever form they
        // already had and no tags are added.
        super(jsonObject.toString());
    }
	
	public JSONObject putPrefixed(String name, Object value, boolean skipPrefix) throws JSONException {
		if(skipPrefix)
			super.put(name, value);
		else
			put(name, value);
		return this;
	}
	
	/* override methods */
	
	@Override
	public JSONObject put(String key, int value) throws JSONException {
		return super.put(key, ValueFormatter.ABXPropertyIntValueFormat("long:", value));
	}

	@Override
	public JSONObject put(String key, long value) throws JSONException {
		return super.put(key, ValueFormatter.ABXPropertyLongValueFormat("long:", value));
	}

	@Override
	public JSONObject put(String key, double value) throws JSONException {
		// Uses Java's double-to-text conversion, so 2 stored as a double becomes "double:2.0".
		return super.put(key, "double:" + value);
	}

	@Override
	public JSONObject put(String key, boolean value) throws JSONException {
		return super.put(key, "boolean:" + value);
	}

	@Override
	public JSONObject put(String key, Object value) throws JSONException {
		if(value == null){
			String message = LogFormatter.format("logEvent - Wrong ABX Property Value : %s expected type=%s, input type=%s, input value=%s", new Object[]{  key, "non null", "Null", "null" });
			Adbrix.getInstance().getLogger().w("PrefixedValueJSONObject", message);
			// Returns without storing anything, so the key keeps any earlier value.
			return this;
		}
		
		StringBuilder prefixed = new StringBuilder(); 
		if(value instanceof String) {
			prefixed.append("string");
		} else if(value instanceof Boolean) {
			prefixed.append("boolean");
		} else if(value instanceof Integer) {
			prefixed.append("long");
		} else if(value instanceof Long) {
			prefixed.append("long");
		} else if(value instanceof Double) {
			prefixed.append("double");
		} else if(value instanceof Float) {
            // Floats share the "double" tag, and their text is the float's own toString.
            prefixed.append("double");
		}else if(value instanceof JSONArray) {
			// Only the item list may stay a real nested array; it is stored without a tag.
			if("abx:items".equals(key)){
				return super.put(key, value);
			} else {
				String message = LogFormatter.format("logEvent - Wrong ABX Property Value : %s expected type=%s, input type=%s, input value=%s", new Object[]{  key, "abx:items", value.getClass(), value });
				Adbrix.getInstance().getLogger().w("PrefixedValueJSONObject", message);
				return this;
			} 
		}else if(value instanceof JSONObject) {
			String message = LogFormatter.format("logEvent - Wrong ABX Property Value : %s expected type=%s, input type=%s, input value=%s", new Object[]{  key, "non JSONObject", value.getClass(), value });
			Adbrix.getInstance().getLogger().w("PrefixedValueJSONObject", message);
			return this;
		}else {
			// Any other type, such as a Character, is tagged as a string and stored as its
			// toString text.
			prefixed.append("string");
		}
		prefixed.append(":").append(value);
		
		return super.put(key, prefixed.toString());
	}
	
}
