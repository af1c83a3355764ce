/*
 * Carries an operation outcome as one mutable JSON object. It holds an op status (succeeded or
 * failed), an optional yes/no answer, optional info text and free string fields, all set through
 * chained setters. It travels inside messages as its JSON text under "opResult", and
 * from(JSONObject) reads it back from there.
 */
package baseapp.gphone.main.util;

import org.json.JSONException;
import org.json.JSONObject;

public class OpResult {
	public static final int Op_Succeeded    = 0;
	public static final int Op_Failed       = 1;
	public static final int Result_Yes = 6;
	public static final int Result_No  = 7;
	private static final String Key_Op_Result_Type = "key_ort";
	private static final String Key_Result_Type = "key_rt";
	private static final String Key_Info = "key_info";
	/**
	 * Shared with callers through the JSONObject constructor and getJSONObject, so changes made on
	 * either side show in both.
	 */
	protected JSONObject mJSONObject;

	protected OpResult(int opResultType) throws JSONException {
		mJSONObject = new JSONObject();
		mJSONObject.put(Key_Op_Result_Type, opResultType);
	}

	public OpResult(JSONObject fromJSONObject) {
		mJSONObject = fromJSONObject;
	}

	public static OpResult from(String fromJSONString) throws JSONException {
		return new OpResult(new JSONObject(fromJSONString));
	}
	
	public static OpResult from(JSONObject obj) throws JSONException {
		// Expects the "opResult" value to be the JSON string written by JSONHelper.setOpResult; a
		// missing key or invalid JSON throws.
		return new OpResult(new JSONObject(obj.getString("opResult")));
	}

	public static OpResult ofSucceeded() throws JSONException {
		return new OpResult(Op_Succeeded);
	}

	public static OpResult ofFailed() throws JSONException {
		return new OpResult(Op_Failed);
	}
	
	public static OpResult ofNo() throws JSONException {
		// Yes and no results still count as succeeded operations.
		return new OpResult(Op_Succeeded).no();
	}
	
	public static OpResult ofYes() throws JSONException {
		return new OpResult(Op_Succeeded).yes();
	}
	
	public OpResult put(String key, String value) throws JSONException {
		mJSONObject.put(key, value);
		return this;
	}

	public OpResult yes() throws JSONException {
		mJSONObject.put(Key_Result_Type, Result_Yes);
		return this;
	}
	
	public OpResult no() throws JSONException {
		mJSONObject.put(Key_Result_Type, Result_No);
		return this;
	}

	public OpResult info(String info) throws JSONException {
		mJSONObject.put(Key_Info, info);
		return this;
	}

	public boolean isYes() throws JSONException {
		// getInt throws JSONException when neither yes() nor no() has been called.
		return mJSONObject.getInt(Key_Result_Type) == Result_Yes;
	}
	
	public boolean isNo() throws JSONException {
		return mJSONObject.getInt(Key_Result_Type) == Result_No;
	}

	public boolean hasSucceeded() throws JSONException {
		// Also throws when the result was parsed from JSON that lacks the op status key.
		return mJSONObject.getInt(Key_Op_Result_Type) == Op_Succeeded;
	}

	public boolean hasFailed() throws JSONException {
		return mJSONObject.getInt(Key_Op_Result_Type) == Op_Failed;
	}

	public String getInfo() throws JSONException {
		// Missing info gives an empty string rather than an exception.
		return mJSONObject.has(Key_Info) ? mJSONObject.getString(Key_Info) : "";
	}
	
	public String get(String key) throws JSONException {
		return mJSONObject.has(key)?  mJSONObject.getString(key) : "";
	}

	@Override
	public String toString() {
		return mJSONObject.toString();
	}

	public JSONObject getJSONObject() {
		return mJSONObject;
	}
}
