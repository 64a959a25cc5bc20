package com.igaworks.adbrix.internal.json;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Adds nothing to JSONArray beyond its two constructors.
 */
public class SafeJSONArray extends JSONArray {

	public SafeJSONArray(){
		super();
	}

    /**
     * Creates an array from a JSON string.
     * @param data A string formatted as a JSON array
     * @exception JSONException The supplied string is not formatted as a JSON array
     */
	public SafeJSONArray(String data) throws JSONException{
		super(data);
	}
}
