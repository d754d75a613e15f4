package net.galtenex.ecx.Protocol;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The prices of one service type. prices_base: 0 start fee, 1 per minute, 2 per km, 3 minimum.
 * prices_ext: 0 and 1 long-distance bands (km), 2 and 3 night bands (hours).
 */
public class CONFIG {
	public int service_type_id;
	public ArrayList<PRICESBASE> prices_base = new ArrayList<PRICESBASE>();
	public ArrayList<PRICESEXT> prices_ext = new ArrayList<PRICESEXT>();

	public void fromJson(JSONObject jsonObject) throws JSONException {
		if (null == jsonObject) {
			return;
		}
		this.service_type_id = jsonObject.optInt("service_type_id");
		JSONArray subItemArray = jsonObject.optJSONArray("prices_base");
		if (null != subItemArray) {
			for (int i = 0; i < subItemArray.length(); i++) {
				PRICESBASE subItem = new PRICESBASE();
				subItem.fromJson(subItemArray.getJSONObject(i));
				this.prices_base.add(subItem);
			}
		}
		subItemArray = jsonObject.optJSONArray("prices_ext");
		if (null != subItemArray) {
			for (int i = 0; i < subItemArray.length(); i++) {
				PRICESEXT subItem = new PRICESEXT();
				subItem.fromJson(subItemArray.getJSONObject(i));
				this.prices_ext.add(subItem);
			}
		}
	}
}
