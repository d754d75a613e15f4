package net.galtenex.ecx.Protocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answer to a sign-in or sign-up: the signed-in user (the session is kept by UserModel).
 */
public class usersigninResponse extends commonResponse {
	public USER user = new USER();

	public void fromJson(JSONObject jsonObject) throws JSONException {
		if (null == jsonObject) {
			return;
		}
		super.fromJson(jsonObject);
		this.user.fromJson(jsonObject.optJSONObject("user"));
	}
}
