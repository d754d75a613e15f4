package net.galtenex.ecx.Protocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The part every answer of the server has: succeed is 1 or 0, and a failure carries an
 * APIErrorCode value and a text to show.
 */
public class commonResponse {
	public int succeed;
	public int error_code;
	public String error_desc;

	public void fromJson(JSONObject jsonObject) throws JSONException {
		if (null == jsonObject) {
			return;
		}
		this.succeed = jsonObject.optInt("succeed");
		this.error_code = jsonObject.optInt("error_code");
		this.error_desc = jsonObject.optString("error_desc", null);
	}
}
