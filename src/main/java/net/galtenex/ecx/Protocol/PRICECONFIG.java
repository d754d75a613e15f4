package net.galtenex.ecx.Protocol;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The price configuration served to PriceModel.getprice and kept as JSON under "price_config" in
 * the user_info preferences; configs[0] is the taxi service's.
 */
public class PRICECONFIG {
	public ArrayList<CONFIG> configs = new ArrayList<CONFIG>();

	public void fromJson(JSONObject jsonObject) throws JSONException {
		if (null == jsonObject) {
			return;
		}
		JSONArray subItemArray = jsonObject.optJSONArray("configs");
		if (null != subItemArray) {
			for (int i = 0; i < subItemArray.length(); i++) {
				CONFIG subItem = new CONFIG();
				subItem.fromJson(subItemArray.getJSONObject(i));
				this.configs.add(subItem);
			}
		}
	}
}
