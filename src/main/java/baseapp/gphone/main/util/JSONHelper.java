/*
 * Builds a JSONObject through chained setters; each puts one key and returns this, and getJson()
 * hands back the live object. A put on an existing key replaces its value. copyFrom copies by
 * serializing and reparsing, so later sets do not change the source.
 */
package baseapp.gphone.main.util;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fluent style JSON builder.
 */
public class JSONHelper {
	private JSONObject json;
	
	public JSONHelper() {
		json = new JSONObject();
	}
	
	public JSONHelper(JSONObject fromJSON) throws JSONException {
		// The round trip through toString copies nested objects as well, not just the top level.
		json = new JSONObject(fromJSON.toString());
	}
	
	public static JSONHelper newInstance() {
		return new JSONHelper();
	}
	
	public static JSONHelper copyFrom(JSONObject fromJSON) throws JSONException {
		return new JSONHelper(fromJSON);
	}
	
	public JSONHelper setString(String key, String value) throws JSONException {
		json.put(key, value);
		return this;
	}
	
	public JSONHelper setJson(String key, JSONObject obj) throws JSONException {
		json.put(key, obj);
		return this;
	}
	
	public JSONHelper setArray(String key, JSONArray array) throws JSONException {
		json.put(key, array);
		return this;
	}
	
	public JSONHelper setArray(String key, List<?> list) throws JSONException {
		// Wraps the list in a new JSONArray at call time.
		json.put(key, new JSONArray(list));
		return this;
	}
	
	public JSONHelper setInt(String key, int value) throws JSONException {
		json.put(key, value);
		return this;
	}
	
	public JSONHelper setLong(String key, long value) throws JSONException {
		json.put(key, value);
		return this;
	}
	
	public JSONHelper setBoolean(String key, boolean value) throws JSONException {
		json.put(key, value);
		return this;
	}
	
	public JSONHelper setType(int type) throws JSONException {
		// Stored under the fixed key "msgType".
		json.put("msgType", type);
		return this;
	}
	
	public JSONHelper setOpResult(OpResult opResult) throws JSONException {
		// Stored as a string holding the OpResult's JSON text, which OpResult.from(JSONObject)
		// parses back.
		json.put("opResult", opResult.toString());
		return this;
	}
	
	public JSONObject getJson() {
		return json;
	}
	
}
