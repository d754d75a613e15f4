package net.galtenex.ecx.Protocol;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * The rider's rating of an order: rank 1 to 5, or 0 while the order is not rated.
 */
public class COMMENT implements Serializable {
	public int rank;
	public CONTENT content = new CONTENT();

	public void fromJson(JSONObject jsonObject) throws JSONException {
		if (null == jsonObject) {
			return;
		}
		this.rank = jsonObject.optInt("rank");
		this.content.fromJson(jsonObject.optJSONObject("content"));
	}
}
