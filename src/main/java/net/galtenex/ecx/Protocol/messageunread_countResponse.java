/*
 * Reads the unread message count from a server answer, after the succeed and error fields common
 * to every answer.
 */
package net.galtenex.ecx.Protocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answer to the unread message count.
 */
public class messageunread_countResponse extends commonResponse {
	public int unread;

	public void fromJson(JSONObject jsonObject) throws JSONException {
		if (null == jsonObject) {
			return;
		}
		super.fromJson(jsonObject);
		this.unread = jsonObject.optInt("unread");
	}
}
