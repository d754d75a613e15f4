package net.galtenex.ecx;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import net.galtenex.ecx.Model.UserModel;
import net.galtenex.ecx.server.EcxServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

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

    @Before
    public void startServer() throws Exception {
        server = EcxServer.start(URI.create(RuntimeEnvironment.getApplication().getString(R.string.api_server)).getPort());
    }

    @After
    public void stopServer() {
        server.stop();
        SESSION.getInstance().uid = 0;
        SESSION.getInstance().sid = null;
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

    /** A new rider, signed up at the server and signed in through the app's own model. */
    protected String signedIn(String password) throws Exception {
        String mobile = newMobile();
        post("/user/sendverifycode", new JSONObject().put("mobile", mobile));
        post("/user/signup", new JSONObject().put("mobile", mobile)
                .put("verify_code", server.verifyCode(mobile)).put("password", password));
        new UserModel(RuntimeEnvironment.getApplication()).login(mobile, password);
        waitFor(() -> SESSION.getInstance().uid != 0);
        return mobile;
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
