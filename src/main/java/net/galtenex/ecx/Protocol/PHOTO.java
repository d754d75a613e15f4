package net.galtenex.ecx.Protocol;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * A picture on the server; thumb is null when there is none.
 */
public class PHOTO implements Serializable {
	public String thumb;

	public void fromJson(JSONObject jsonObject) throws JSONException {
		if (null == jsonObject) {
			return;
		}
		this.thumb = jsonObject.optString("thumb", null);
	}
}
