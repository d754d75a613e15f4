package net.galtenex.ecx.Protocol;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * A ride request: start and destination, the planned route's distance (m) and duration (s), the
 * offered price in fen and the service type (1 taxi, 2 designated driver).
 */
public class orderpublishRequest implements Serializable {
	public LOCATION starting;
	public LOCATION destination;
	public int offer_distance;
	public int offer_duration;
	public int offer_price;
	public int service_type_id;

	public JSONObject toJson() throws JSONException {
		JSONObject localItemObject = new JSONObject();
		if (null != starting) {
			localItemObject.put("starting", starting.toJson());
		}
		if (null != destination) {
			localItemObject.put("destination", destination.toJson());
		}
		localItemObject.put("offer_distance", offer_distance);
		localItemObject.put("offer_duration", offer_duration);
		localItemObject.put("offer_price", offer_price);
		localItemObject.put("service_type_id", service_type_id);
		return localItemObject;
	}
}
