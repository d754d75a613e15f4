package net.galtenex.ecx.Protocol;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * The text of a comment; null when the rating came without one.
 */
public class CONTENT implements Serializable {
	public String text;

	public void fromJson(JSONObject jsonObject) throws JSONException {
		if (null == jsonObject) {
			return;
		}
		this.text = jsonObject.optString("text", null);
	}
}
