package net.galtenex.ecx.Protocol;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * A certification the user has passed; id is an ENUM_CERTIFY_TYPE value.
 */
public class CERTIFY implements Serializable {
	public int id;
	public String name;

	public void fromJson(JSONObject jsonObject) throws JSONException {
		if (null == jsonObject) {
			return;
		}
		this.id = jsonObject.optInt("id");
		this.name = jsonObject.optString("name", null);
	}
}
