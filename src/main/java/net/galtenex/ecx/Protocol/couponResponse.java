package net.galtenex.ecx.Protocol;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Answer of the coupon requests: a page of coupons with the more flag, a coupon count, or the
 * coupon a payment can earn (coupon.name stays null when none is on offer).
 */
public class couponResponse {
	public ArrayList<MYCOUPONS> coupons = new ArrayList<MYCOUPONS>();
	public int more;
	public int count;
	public MYCOUPONS coupon = new MYCOUPONS();

	public void fromJson(JSONObject jsonObject) throws JSONException {
		if (null == jsonObject) {
			return;
		}
		JSONArray subItemArray = jsonObject.optJSONArray("coupons");
		if (null != subItemArray) {
			for (int i = 0; i < subItemArray.length(); i++) {
				MYCOUPONS subItem = new MYCOUPONS();
				subItem.fromJson(subItemArray.getJSONObject(i));
				this.coupons.add(subItem);
			}
		}
		this.more = jsonObject.optInt("more");
		this.count = jsonObject.optInt("count");
		this.coupon.fromJson(jsonObject.optJSONObject("coupon"));
	}
}
