/*
 * Parses one page of published orders: each object in the orders array becomes an ORDER_INFO
 * appended to orders, and more is read as an int.
 */
package net.galtenex.ecx.Protocol;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A page of the user's published orders with the more flag.
 */
public class orderlistpublishedResponse {
	public ArrayList<ORDER_INFO> orders = new ArrayList<ORDER_INFO>();
	public int more;

	public void fromJson(JSONObject jsonObject) throws JSONException {
		if (null == jsonObject) {
			return;
		}
		JSONArray subItemArray = jsonObject.optJSONArray("orders");
		if (null != subItemArray) {
			// Orders are appended, never replaced, so parsing twice into one object doubles the
			// list; a missing orders array leaves it empty, and a non-object element throws
			// JSONException.
			for (int i = 0; i < subItemArray.length(); i++) {
				ORDER_INFO subItem = new ORDER_INFO();
				subItem.fromJson(subItemArray.getJSONObject(i));
				this.orders.add(subItem);
			}
		}
		this.more = jsonObject.optInt("more");
	}
}
