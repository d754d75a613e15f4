package net.galtenex.ecx;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import net.galtenex.ecx.Model.OrderPublishModel;
import net.galtenex.ecx.Model.UserModel;
import net.galtenex.ecx.Protocol.LOCATION;
import net.galtenex.ecx.Protocol.ORDER_INFO;
import net.galtenex.ecx.Protocol.orderpublishRequest;
import net.galtenex.ecx.server.EcxServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests that talk to the server: the stand-in runs in-process at the address of the
 * app's own setting, api_server, for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
    protected EcxServer server;
    private static int mobiles = 0;
    private final List<ActivityController<?>> screens = new ArrayList<>();
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void startServer() throws Exception {
        server = EcxServer.start(URI.create(RuntimeEnvironment.getApplication().getString(R.string.api_server)).getPort());
    }

    /** Destroys the screens first, so that none stays on the event bus (it outlives a test) for later tests. */
    @After
    public void closeScreensAndServer() {
        for (ActivityController<?> screen : screens) {
            if (!screen.get().isDestroyed()) screen.destroy();
        }
        server.stop();
        SESSION.getInstance().uid = 0;
        SESSION.getInstance().sid = null;
        TimeZone.setDefault(zone);
    }

    /** The local clock set to hour:30 by a time zone of its own. */
    protected static void at(int hour) {
        long now = System.currentTimeMillis(), day = 86_400_000L;
        long offset = Math.floorMod(hour * 3_600_000L + 1_800_000L - now % day, day);
        TimeZone.setDefault(new SimpleTimeZone((int) (offset > day / 2 ? offset - day : offset), "T"));
    }

    /** A mobile number that no other test uses. */
    protected static String newMobile() {
        return String.format("139%08d", ++mobiles);
    }

    /** Runs the main looper until the condition holds, as answers arrive from other threads. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.nanoTime() + 10_000_000_000L;
        while (!condition.call()) {
            assertTrue("timed out", System.nanoTime() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until a toast shows the given text. */
    protected static void waitForToast(String text) throws Exception {
        waitFor(() -> ShadowToast.showedToast(text));
    }

    /** Waits until the screen is finishing. */
    protected static void waitForFinish(Activity activity) throws Exception {
        waitFor(activity::isFinishing);
    }

    /** Runs the main looper's clock on by ms. */
    protected static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A GPS fix, then time past the location client's scan span. */
    protected static void fix(double lat, double lon) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(fix);
        idle(6000);
    }

    /** Posts a request straight to the server, as another party (driver, operator) does. */
    protected JSONObject post(String path, JSONObject request) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + path).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("json=" + URLEncoder.encode(request.toString(), "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** A request carrying the signed-in rider's session. */
    protected static JSONObject me() throws Exception {
        return new JSONObject().put("session", new JSONObject().put("uid", SESSION.getInstance().uid)
                .put("sid", SESSION.getInstance().sid));
    }

    /** A new rider signed up at the server but not signed in here: its mobile. */
    protected String signedUp(String password) throws Exception {
        String mobile = newMobile();
        post("/user/sendverifycode", new JSONObject().put("mobile", mobile));
        post("/user/signup", new JSONObject().put("mobile", mobile)
                .put("verify_code", server.verifyCode(mobile)).put("password", password));
        return mobile;
    }

    /** A new rider, signed up at the server and signed in through the app's own model. */
    protected String signedIn(String password) throws Exception {
        String mobile = signedUp(password);
        new UserModel(RuntimeEnvironment.getApplication()).login(mobile, password);
        waitFor(() -> SESSION.getInstance().uid != 0);
        return mobile;
    }

    private static LOCATION place(String building, double lat, double lon) {
        LOCATION l = new LOCATION();
        l.address = l.building = building;
        l.lat = lat;
        l.lon = lon;
        return l;
    }

    /** A taxi ride from 天安门 to 北京站, as the booking screens ask for it. */
    protected static orderpublishRequest ride() {
        orderpublishRequest r = new orderpublishRequest();
        r.starting = place("天安门", 39.908, 116.397);
        r.destination = place("北京站", 39.904, 116.427);
        r.offer_distance = 5000;
        r.offer_duration = 900;
        r.offer_price = 2000;
        r.service_type_id = 1;
        return r;
    }

    /**
     * An order of the ride published by the app's own model (tip in fen), signed in if nobody is,
     * then played by the driver side up to status (fare in fen); status 8 cancels it while waiting.
     */
    protected ORDER_INFO order(int status, int tip, int fare) throws Exception {
        if (SESSION.getInstance().uid == 0) signedIn("secret1");
        ORDER_INFO o = new ORDER_INFO();
        OrderPublishModel model = new OrderPublishModel(RuntimeEnvironment.getApplication());
        model.addResponseListener((url, jo, s) -> o.fromJson(jo.getJSONObject("order_info")));
        model.publish(ride(), tip);
        waitFor(() -> o.id != 0);
        JSONObject id = new JSONObject().put("order_id", o.id).put("price", fare);
        String[] steps = {"/driver/accept", "/driver/start", "/driver/finish", "/driver/pay"};
        for (int i = 0; i < status % 8; i++) {
            assertEquals(1, post(steps[i], id).getInt("succeed"));
        }
        if (status == 8) {
            post("/order/cancel", me().put("order_id", o.id));
        }
        return o;
    }

    /** Opens the screen as the host starts it by the intent (null: a plain one); destroyed after the test. */
    protected <T extends Activity> ActivityController<T> controller(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.add(controller);
        return controller;
    }

    protected <T extends Activity> T open(Class<T> screen, Intent intent) {
        return controller(screen, intent).get();
    }

    /** Waits until the screen starts another, checks which and answers its intent. */
    protected static Intent started(Activity activity, Class<?> screen) throws Exception {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    protected static SharedPreferences userInfo() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("user_info", 0);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    protected static void click(Dialog dialog, int id) {
        click(dialog.findViewById(id));
    }

    private static void click(View view) {
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The list's own rows, without the header and footer of the XListView; -1 before it has any. */
    protected static int rows(ListView list) {
        return list.getAdapter() == null ? -1
                : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    protected static View row(ListView list, int i) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(i, null, list);
    }

    /** The "load more" text of the XListView's footer. */
    protected static View footer(ListView list) {
        return ((ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).getChildAt(0);
    }

    /** Taps "load more" until the list holds n rows (again if a late first page took them back). */
    protected static void loadMore(ListView list, int n) throws Exception {
        waitFor(() -> {
            if (rows(list) == n) return true;
            assertTrue(footer(list).performClick());
            return false;
        });
    }
}
