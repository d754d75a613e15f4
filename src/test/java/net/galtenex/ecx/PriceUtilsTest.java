package net.galtenex.ecx;

import net.galtenex.ecx.Protocol.PRICECONFIG;
import net.galtenex.ecx.Utils.PriceUtils;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;

/**
 * PriceUtils on the served price config, in fen: start 1000, 40 a minute, 200 a km, minimum 1300;
 * 100 a km within 15-30 km, 150 past 30 km; by night 80 a km from 22 to 24 h, 120 from 0 to 6 h.
 */
public class PriceUtilsTest extends ServerTest {

    /** Epoch seconds of a local time of day. */
    private static long at(int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.set(2026, Calendar.MARCH, 10, hour, minute, 0);
        return c.getTimeInMillis() / 1000;
    }

    private int price(long time, int seconds, int metres) throws Exception {
        PRICECONFIG config = new PRICECONFIG();
        config.fromJson(post("/config/price", new JSONObject()));
        return PriceUtils.calculatePrice(config, 1, time, seconds, metres);
    }

    @Test
    public void startMinutesKilometresAndLongDistanceBands() throws Exception {
        assertEquals(1000 + 60 + 2000, price(at(12, 0), 90, 10000));
        assertEquals(1000 + 3000, price(at(12, 0), 0, 15000));
        assertEquals(1000 + 4000 + 5 * 100, price(at(12, 0), 0, 20000));
        assertEquals(1000 + 8000 + 15 * 100 + 10 * 150, price(at(12, 0), 0, 40000));
    }

    @Test
    public void nightBandsByTheStartingHour() throws Exception {
        int day = 1000 + 2000;
        assertEquals(day, price(at(21, 59), 0, 10000));
        assertEquals(day + 800, price(at(22, 0), 0, 10000));
        assertEquals(day + 800, price(at(23, 59), 0, 10000));
        assertEquals(day + 1200, price(at(0, 0), 0, 10000));
        assertEquals(day + 1200, price(at(5, 59), 0, 10000));
        assertEquals(day, price(at(6, 0), 0, 10000));
    }

    @Test
    public void neverBelowTheMinimum() throws Exception {
        assertEquals(1300, price(at(12, 0), 60, 1000));
        assertEquals(1000 + 40 + 200 + 120, price(at(3, 0), 60, 1000)); // 13.60 by night
    }
}
