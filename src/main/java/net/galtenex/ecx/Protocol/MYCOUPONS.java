package net.galtenex.ecx.Protocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One of the user's coupons. value and use_limit are in yuan (use_limit 0: no minimum); state 0
 * used (updated_at is when), 1 usable, 2 expired; times are epoch seconds as text.
 */
public class MYCOUPONS {
	public int id;
	public String name;
	public int value;
	public int state;
	public double use_limit;
	public String end_time;
	public String updated_at;

	public void fromJson(JSONObject jsonObject) throws JSONException {
		if (null == jsonObject) {
			return;
		}
		this.id = jsonObject.optInt("id");
		this.name = jsonObject.optString("name", null);
		this.value = jsonObject.optInt("value");
		this.state = jsonObject.optInt("state");
		this.use_limit = jsonObject.optDouble("use_limit", 0);
		this.end_time = jsonObject.optString("end_time", null);
		this.updated_at = jsonObject.optString("updated_at", null);
	}
}
