/*
 * Fills an order from a server answer and hands each nested object to the fromJson of its own
 * type. The nested fields start as empty objects, so they are not null after parsing even when the
 * answer lacks them; their own fields keep their defaults.
 */
package net.galtenex.ecx.Protocol;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * An order. order_status: 0 waiting, 1 accepted, 2 on the trip, 3 to be paid, 4 paid,
 * 8 cancelled. price is in yuan as text, tip in whole yuan; employee is the driver.
 */
public class ORDER_INFO implements Serializable {
	public int id;
	public String order_sn;
	public int order_status;
	public String price;
	public int tip;
	public LOCATION location = new LOCATION();
	public LOCATION destination = new LOCATION();
	public USER employee = new USER();
	public CAR car = new CAR();
	public PRICEDETAIL pricedetail = new PRICEDETAIL();
	public COMMENT employer_comment = new COMMENT();
	public String created_at;

	public void fromJson(JSONObject jsonObject) throws JSONException {
		if (null == jsonObject) {
			return;
		}
		this.id = jsonObject.optInt("id");
		this.order_sn = jsonObject.optString("order_sn", null);
		this.order_status = jsonObject.optInt("order_status");
		// price stays text; if the answer sends a number, optString gives its string form.
		this.price = jsonObject.optString("price", null);
		this.tip = jsonObject.optInt("tip");
		// An absent key passes null, and the nested fromJson returns at once, leaving earlier
		// values in place.
		this.location.fromJson(jsonObject.optJSONObject("location"));
		this.destination.fromJson(jsonObject.optJSONObject("destination"));
		this.employee.fromJson(jsonObject.optJSONObject("employee"));
		this.car.fromJson(jsonObject.optJSONObject("car"));
		this.pricedetail.fromJson(jsonObject.optJSONObject("pricedetail"));
		this.employer_comment.fromJson(jsonObject.optJSONObject("employer_comment"));
		this.created_at = jsonObject.optString("created_at", null);
	}
}
