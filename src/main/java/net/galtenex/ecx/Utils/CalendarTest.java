package net.galtenex.ecx.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Date lists and labels for the date wheels.
 */
public class CalendarTest {

	/**
	 * The days after start up to and including end, one a day, at start's time of day: start
	 * yesterday and end 30 days on give today's date first and the date 30 days on last.
	 */
	public static List<Date> getDates(Calendar start, Calendar end) {
		List<Date> result = new ArrayList<Date>();
		Calendar day = (Calendar) start.clone();
		day.add(Calendar.DAY_OF_YEAR, 1);
		while (!day.after(end)) {
			result.add(day.getTime());
			day.add(Calendar.DAY_OF_YEAR, 1);
		}
		return result;
	}

	/**
	 * Epoch milliseconds as decimal text, shown as "MM月dd日 EE" (the date part of the
	 * "MM月dd日 EEHH:mm" that the rental form parses).
	 */
	public static String getStrTime(String millis) {
		SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 EE");
		return sdf.format(new Date(Long.valueOf(millis)));
	}
}
