/*
 * Reads a ride point from JSON and writes it back with the same four keys, so a point can go out
 * in the shape it came in.
 */
package net.galtenex.ecx.Protocol;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * A point of a ride: coordinates (bd09ll), its address and the building name shown for it.
 */
public class LOCATION implements Serializable {
	public double lat;
	public double lon;
	public String address;
	public String building;

	public void fromJson(JSONObject jsonObject) throws JSONException {
		if (null == jsonObject) {
			return;
		}
		// Missing or non-numeric coordinates become 0.
		this.lat = jsonObject.optDouble("lat", 0);
		this.lon = jsonObject.optDouble("lon", 0);
		this.address = jsonObject.optString("address", null);
		this.building = jsonObject.optString("building", null);
	}

	public JSONObject toJson() throws JSONException {
		JSONObject localItemObject = new JSONObject();
		localItemObject.put("lat", lat);
		localItemObject.put("lon", lon);
		// JSONObject.put with a null value removes the key, so a null address or building is left
		// out of the output.
		localItemObject.put("address", address);
		localItemObject.put("building", building);
		return localItemObject;
	}
}
