/*
 * Fills the car fields from an order's "car" object. A null object leaves them unchanged, and
 * absent keys become null.
 */
package net.galtenex.ecx.Protocol;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * The car of an order's driver.
 */
public class CAR implements Serializable {
	public String license_plate;
	public String car_version;

	public void fromJson(JSONObject jsonObject) throws JSONException {
		if (null == jsonObject) {
			return;
		}
		this.license_plate = jsonObject.optString("license_plate", null);
		this.car_version = jsonObject.optString("car_version", null);
	}
}
