package net.galtenex.ecx.Protocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A message to the user; is_readed is 0 until it is opened. created_at is epoch seconds as text.
 */
public class MESSAGE {
	public int id;
	public String content;
	public int is_readed;
	public String created_at;

	public void fromJson(JSONObject jsonObject) throws JSONException {
		if (null == jsonObject) {
			return;
		}
		this.id = jsonObject.optInt("id");
		this.content = jsonObject.optString("content", null);
		this.is_readed = jsonObject.optInt("is_readed");
		this.created_at = jsonObject.optString("created_at", null);
	}
}
