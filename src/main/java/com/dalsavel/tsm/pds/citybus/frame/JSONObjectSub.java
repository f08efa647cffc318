/*
 * JSONObject whose optString returns an empty string for a missing key, a JSON null or the text
 * "null"/"NULL". Example: for {"a":null,"b":5}, optString("a") gives "" and optString("b") gives
 * "5".
 */
package com.dalsavel.tsm.pds.citybus.frame;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONObjectSub extends JSONObject{
	
	public JSONObjectSub(String json) throws JSONException{
		super(json);
	}
	public String optString(String name) {
		return optString(name, "");
	}
	
	public String optString(String name, String fallback) {
		Object opt = opt(name);
		String result = toString(opt);
		if (result == null || result.equals("null") || result.equals("NULL")) {
			result = "";
		} else {
			result = (result != null) ? result : fallback;
		}
		return result;
	}
	
	public String toString( Object opt ) {
        return opt instanceof String ? (String) opt : opt != null ? String.valueOf( opt ) : null;
    }

}
