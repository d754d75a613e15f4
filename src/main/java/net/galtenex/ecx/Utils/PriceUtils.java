package net.galtenex.ecx.Utils;

import java.util.Calendar;
import java.util.List;

import net.galtenex.ecx.Protocol.CONFIG;
import net.galtenex.ecx.Protocol.PRICECONFIG;
import net.galtenex.ecx.Protocol.PRICESBASE;
import net.galtenex.ecx.Protocol.PRICESEXT;

/**
 * Prices a ride from the served price config (all prices in fen).
 */
public class PriceUtils {

	/**
	 * The price in fen of a ride of the service type, starting at time (epoch seconds), taking
	 * duration seconds over distance metres: start fee + per minute + per km, plus each
	 * long-distance band's price for every km of the ride inside that band (start to end km), plus
	 * each night band's price per km when the starting hour lies in that band (start to end
	 * o'clock, the end excluded, running past midnight when end is before start); never below
	 * the minimum. Uses the config of that service type, else the first one; no config gives 0.
	 */
	public static int calculatePrice(PRICECONFIG priceconfig, int serviceTypeId, long time,
			int duration, int distance) {
		if (priceconfig == null || priceconfig.configs.isEmpty()) {
			return 0;
		}
		CONFIG config = priceconfig.configs.get(0);
		for (CONFIG c : priceconfig.configs) {
			if (c.service_type_id == serviceTypeId) {
				config = c;
				break;
			}
		}
		List<PRICESBASE> base = config.prices_base;
		double km = distance / 1000.0;
		double price = base.get(0).price + base.get(1).price * (duration / 60.0)
				+ base.get(2).price * km;

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time * 1000L);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		List<PRICESEXT> ext = config.prices_ext;
		for (int i = 0; i < ext.size(); i++) {
			PRICESEXT band = ext.get(i);
			if (i < 2) {
				price += band.price * Math.max(0, Math.min(km, band.end) - band.start);
			} else if (band.start <= band.end ? hour >= band.start && hour < band.end
					: hour >= band.start || hour < band.end) {
				price += band.price * km;
			}
		}
		return (int) Math.max(Math.round(price), base.get(3).price);
	}
}
