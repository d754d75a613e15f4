package net.galtenex.ecx.Protocol;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Answer of the coin requests: the balance, or a page of the coin history with the more flag.
 */
public class coinResponse {
	public String coin;
	public ArrayList<COIN> coins = new ArrayList<COIN>();
	public int more;

	public void fromJson(JSONObject jsonObject) throws JSONException {
		if (null == jsonObject) {
			return;
		}
		this.coin = jsonObject.optString("coin", null);
		JSONArray subItemArray = jsonObject.optJSONArray("coins");
		if (null != subItemArray) {
			for (int i = 0; i < subItemArray.length(); i++) {
				COIN subItem = new COIN();
				subItem.fromJson(subItemArray.getJSONObject(i));
				this.coins.add(subItem);
			}
		}
		this.more = jsonObject.optInt("more");
	}
}
