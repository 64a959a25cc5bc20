package com.igaworks.adbrix.internal.json;

import android.util.Log;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSONObject that reads JSON null as Java null and writes Java null as JSONObject.NULL, with its
 * own pretty-printer.
 */
public class SafeJSONObject extends JSONObject {

	public SafeJSONObject(){
		super();
	}

    /**
     * Creates a new object containing only those entries that have names
     * contained in the supplied list of names.
     *
     * @param source JSONObject to create new object from
     * @param names The property names in source to add to the new object.
     * @throws JSONException if the entries cannot be copied.
     */
	public SafeJSONObject(JSONObject source, String[] names) throws JSONException {
        super(source, names);
    }

    /**
     * @param    data A source string formatted as a JSON object.
     * @throws JSONException if there's a syntax error.
     */
	public SafeJSONObject(String data) throws JSONException{
		super(data);
	}

    /**
     * @param key the name of the property
     * @return the value, or null if the value is null.
     */
    @Override
    public Object get(String key) throws JSONException {
        // A missing key or a JSON null value both give null here instead of an exception.
        if(isNull(key)){
            return null;
        }
        else
            return super.get(key);
    }

    /**
     * Get the string mapped by <code>key</code>.
     *
     * @param key the key whose value is a string.
     * @return the string, or null if there is no such key or its value is null.
     */
	@Override
	public String getString(String key) throws JSONException {
		// A missing key gives null instead of the JSONException the base method throws.
		if (!super.has(key)) return null;
        if(isNull(key)){
            return null;
        }
        else
            return super.getString(key);
	}

    /**
     * Get the string mapped by <code>key</code>.
     *
     * @param key the key whose value is a string.
     * @return the string, or null if there is no such key or its value is null.
     */
    @Override
    public String optString(String key) {
        // Unlike the base optString, which gives an empty string, a missing key or null value
        // gives null here.
        if (!super.has(key)) return null;
        if(isNull(key)){
            return null;
        }
        else
            return super.optString(key);
    }

    /**
     * Get an optional string associated with a key. It returns the defaultValue if there is no such key, or if its value is null.
     * @param key   A key string.
     * @param defaultValue   The default.
     * @return   A string which is the value.
     */
    @Override
    public String optString(String key, String defaultValue) {
        if (!super.has(key)) return defaultValue;
        if(isNull(key)){
            return defaultValue;
        }
        else
            return super.optString(key, defaultValue);
    }

    /**
     * Put a key/value pair in the JSONObject. If the value is null,
     * JSONObject.NULL is stored instead.
     * @param key   A key string.
     * @param value An object which is the value. It should be of one of these
     *  types: Boolean, Double, Integer, JSONArray, JSONObject, Long, String, or the JSONObject.NULL object.
     * @return this.
     */
    @Override
    public JSONObject put(String key,
                          Object value) throws JSONException {
        // Storing NULL keeps the key present, where the base put would remove it for a null value.
        if(value==null)
            return super.put(key, JSONObject.NULL);

        return super.put(key, value);
    }

    @Override
    public String toString() {
        StringBuilder json = new StringBuilder();
        try {
            // Indent 0 still breaks lines: every entry goes on its own line, just without leading
            // spaces.
            appendObject(json, this, 0, 0);
        } catch (JSONException e) {
            Log.e("BaseJSONObject", "processing error.", e);
            // On failure this falls back to the base compact form, so the output format can
            // differ.
            return super.toString();
        }
        return json.toString();
    }

    @Override
    public String toString(int indentSpaces) throws JSONException {
        StringBuilder json = new StringBuilder();
        appendObject(json, this, indentSpaces, 0);
        return json.toString();
    }

    private void appendObject(StringBuilder json, JSONObject object, int indentSpaces, int indentStart) throws JSONException {
        if (object == null) {
            json.append("null");
            return;
        }
        if (object.length() == 0) {
            json.append("{}");
            return;
        }
        json.append("{\n");
        {
            Iterator<String> names = object.keys();
            // Children sit indentSpaces deeper than this object's closing brace; for example,
            // indentSpaces 2 at depth 0 puts keys at 2 spaces and nested keys at 4.
            int indent = indentStart + indentSpaces;
            boolean first = true;
            while (names.hasNext()) {
                String name = names.next();
                if (!first) {
                    json.append(",\n");
                }
                appendIndent(json, indent);
                json.append(JSONObject.quote(name));
                json.append(": ");
                Object value = object.get(name);
                appendValue(json, value, indentSpaces, indent);
                first = false;
            }
        }
        json.append("\n");
        appendIndent(json, indentStart);
        json.append("}");
    }

    private void appendArray(StringBuilder json, JSONArray array, int indentSpaces, int indentStart) throws JSONException {
        if (array == null) {
            json.append("null");
            return;
        }
        if (array.length() == 0) {
            json.append("[]");
            return;
        }
        json.append("[\n");
        {
            for (int i = 0; i < array.length(); i++) {
                if (i > 0) {
                    json.append(",\n");
                }
                int indent = indentStart + indentSpaces;
                appendIndent(json, indent);
                Object value = array.get(i);
                appendValue(json, value, indentSpaces, indent);
            }
        }
        json.append("\n");
        appendIndent(json, indentStart);
        json.append("]");
    }

    private void appendValue(StringBuilder json, Object value, int indentSpaces, int indentStart) throws JSONException {
        // NaN and infinite doubles or floats are written as null, since JSON cannot encode them.
        if (value == null || value.equals(JSONObject.NULL)) {
            json.append("null");
        } else if (value instanceof Double || value instanceof Float) {
            Number n = (Number) value;
            if (Double.isInfinite(n.doubleValue()) || Double.isNaN(n.doubleValue())) {
                json.append("null");
            } else {
                json.append(n.toString());
            }
        } else if (value instanceof Number || value instanceof Boolean) {
            json.append(value.toString());
        } else if (value instanceof JSONObject) {
            appendObject(json, (JSONObject) value, indentSpaces, indentStart);
        } else if (value instanceof JSONArray) {
            appendArray(json, (JSONArray) value, indentSpaces, indentStart);
        } else {
            // Any other type, such as a String, is written as a quoted string of its toString.
            json.append(JSONObject.quote(value.toString()));
        }
    }

    private void appendIndent(StringBuilder json, int indentStart) {
        for (int i = 0; i < indentStart; i++) {
            json.append(" ");
        }
    }

    public void clear() {
        // Each pass asks for a fresh key iterator, so removing a key never invalidates an iterator
        // that is still in use.
        while (this.keys().hasNext())
            this.remove(this.keys().next());
    }
}
