/*
 * Robolectric tests that drive the ride screens against a local EcxServer. Each test creates
 * orders with order, moves them on through driver endpoints with post, and checks what the screens
 * show, which screens they start and what the server holds afterwards. The screens poll and
 * refresh on their own timers. Tests therefore wait with waitFor, or with ticking when the main
 * clock must advance, and force refreshes by pulling a scroll view. Started screens are read from
 * the shadow, and results are handed back with receiveResult.
 */
package net.galtenex.ecx;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.*;
import android.widget.*;

import com.baidu.mapapi.map.MapView;

import net.galtenex.ecx.Activity.*;
import net.galtenex.ecx.Protocol.*;
import net.galtenex.ecx.server.EcxServer;
import net.galtenex.ecx.wxapi.WXPayEntryActivity;

import org.json.JSONObject;
import org.junit.*;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.time.Duration;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static net.galtenex.ecx.R.id.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The ride after booking: waiting, trip, payment, detail, invoice, report, order list. */
public class RideTest extends ServerTest {
    /**
     * Request body for the driver endpoints. Callers add fields with put, which returns the same
     * object, so calls can be chained.
     */
    private static JSONObject orderId(int id) throws Exception {
        return new JSONObject().put("order_id", id);
    }

    /**
     * Reads the server's copy of an order for the signed-in rider. Tests check its order_status,
     * which is 8 after a cancel.
     */
    private JSONObject info(int id) throws Exception {
        return post("/order/info", me().put("order_id", id)).getJSONObject("order_info");
    }

    /** waitFor, running the clock a second a round for the screens' timers. */
    private static void ticking(Callable<Boolean> condition) throws Exception {
        // Each round advances the main looper by one second before checking. This lets countdowns
        // and periodic fetches in the screens run, which a plain waitFor does not do.
        waitFor(() -> {
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
            return condition.call();
        });
    }

    private static View dialogView(int id) {
        // Looks views up in the most recent alert dialog, so a dialog must already have been
        // shown.
        return ShadowAlertDialog.getLatestAlertDialog().findViewById(id);
    }

    /**
     * Joins the texts of several views with single spaces so one assert checks them all. For
     * example plate, version and destination give "京B·Q0917 丰田卡罗拉 北京站".
     */
    private static String texts(Activity a, int... ids) {
        StringBuilder b = new StringBuilder();
        for (int id : ids) b.append(b.length() > 0 ? " " : "").append(text(a, id));
        return b.toString();
    }

    private static String extras(Intent intent, String... keys) {
        StringBuilder b = new StringBuilder();
        // Extras are joined the same way, so an int id and a String price such as "14.50" compare
        // as one string; a missing key appears as "null".
        for (String key : keys) b.append(b.length() > 0 ? " " : "").append(intent.getExtras().get(key));
        return b.toString();
    }

    private static void pull(View v) {
        // Sends DOWN at y 0, then MOVE and UP at y 2000 straight to onTouchEvent. This 2000 px
        // downward drag is a pull to refresh.
        for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 2000}, {MotionEvent.ACTION_UP, 2000}}) {
            v.onTouchEvent(MotionEvent.obtain(0, 0, e[0], 0, e[1], 0));
        }
    }

    private WaitCarActivity waitScreen(ORDER_INFO o) {
        return open(WaitCarActivity.class, new Intent().putExtra("request", ride()).putExtra("order_info", o));
    }

    @Test
    public void waitingPollsUntilADriverAccepts() throws Exception {
        ORDER_INFO o = order(0, 0, 0);
        WaitCarActivity a = waitScreen(o);
        // The driver accepts only after the count shows 1, so the accept lands while the screen is
        // already polling.
        waitFor(() -> text(a, tv_num).equals("1"));
        post("/driver/accept", orderId(o.id));
        ticking(a::isFinishing);
        waitForToast("有司机抢单");
        // The trip screen receives the order id plus the start and destination from the ride
        // request.
        assertEquals(o.id + " 天安门 北京站", extras(started(a, StartTrivelActivity.class), "id", "start", "des"));
    }

    @Test
    public void waitingEndsWithTheScreen() throws Exception {
        ORDER_INFO o = order(0, 0, 0);
        ActivityController<WaitCarActivity> c = controller(WaitCarActivity.class,
                new Intent().putExtra("request", ride()).putExtra("order_info", o));
        waitFor(() -> text(c.get(), tv_num).equals("1"));
        // After destroy, five more seconds of clock must leave the shown time unchanged, meaning
        // the timer stopped with the screen.
        c.pause().stop().destroy();
        String shown = text(c.get(), tv_time);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(shown, text(c.get(), tv_time));
    }

    @Test
    public void waitingCancelsAfterConfirm() throws Exception {
        ORDER_INFO o = order(0, 0, 0);
        WaitCarActivity a = waitScreen(o);
        click(a, tv_right);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Cancelling the dialog only closes it. The back key is consumed and shows the same dialog
        // again, and confirming it cancels the order on the server, giving status 8.
        dialogView(btn_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(dialog.isShowing());
        dialogView(btn_sure).performClick();
        waitForToast("订单取消成功");
        assertTrue(a.isFinishing());
        assertEquals(8, info(o.id).getInt("order_status"));
    }

    @Test
    public void tripShowsTheDriverAndEndsInPayment() throws Exception {
        ORDER_INFO o = order(0, 200, 0);
        // Driver 3 takes the order; the name, plate and phone checked below are his.
        post("/driver/accept", orderId(o.id).put("driver_id", 3));
        StartTrivelActivity a = open(StartTrivelActivity.class, new Intent()
                .putExtra("id", o.id).putExtra("start", "天安门").putExtra("des", "北京站"));
        waitFor(() -> text(a, tv_name).equals("张师傅"));
        assertEquals("京B·Q0917 丰田卡罗拉 北京站", texts(a, tv_plate, tv_version, tv_des));
        assertFalse(((MapView) a.findViewById(bmapView)).getMap().getOverlays().isEmpty());
        click(a, iv_calldricer);
        // Calling the driver needs a confirmation, and confirming starts ACTION_CALL on his
        // number.
        dialogView(btn_sure).performClick();
        Intent call = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL + " tel:13911110003", call.getAction() + " " + call.getData());

        post("/driver/start", orderId(o.id));
        pull(a.findViewById(pull_refresh_scrollview));
        // Once the refresh sees the started trip, the right button (the cancel) disappears.
        waitFor(() -> a.findViewById(tv_right).getVisibility() == View.GONE);
        ticking(() -> text(a, tv_price).equals("15.00"));

        // The second order argument appears as the tip. With 200 and a finish price of 1250, the
        // pay screen gets tip 2 and price 12.50 + 2 = 14.50.
        post("/driver/finish", orderId(o.id).put("price", 1250));
        pull(a.findViewById(pull_refresh_scrollview));
        waitForFinish(a);
        assertEquals(o.id + " 14.50 2", extras(started(a, PayActivity.class), "id", "price", "tip"));
    }

    @Test
    public void tripCancelNeedsAReason() throws Exception {
        ORDER_INFO o = order(1, 0, 0);
        StartTrivelActivity a = open(StartTrivelActivity.class, new Intent().putExtra("id", o.id));
        waitFor(() -> text(a, tv_name).equals("王建国"));
        click(a, tv_right);
        // An empty reason is rejected with a toast. Only after a reason is typed does the cancel
        // go through, giving status 8.
        dialogView(btn_changemessage_sure).performClick();
        waitForToast("输入不能为空");
        ((EditText) dialogView(et_changemessage)).setText("等太久了");
        dialogView(btn_changemessage_sure).performClick();
        waitForToast("订单取消成功");
        assertTrue(a.isFinishing());
        assertEquals(8, info(o.id).getInt("order_status"));
    }

    private PayActivity payScreen(ORDER_INFO o, String price) {
        return open(PayActivity.class, new Intent().putExtra("id", o.id).putExtra("price", price));
    }

    @Test
    public void payStartsThePaymentAndGoesOnOnlyWhenPaid() throws Exception {
        ORDER_INFO o = order(3, 0, 1250);
        PayActivity a = payScreen(o, "12.50");
        // The coupon offer row becomes visible only after the screen's fetch answers.
        waitFor(() -> a.findViewById(ll_quan).getVisibility() == View.VISIBLE);
        assertEquals("您可以获得一张 5元优惠券", text(a, tv_quan));
        click(a, btn_pay);
        // The payment screen starts after a server reply. peek does not consume the entry, so the
        // following get still returns it.
        waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult charge = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(WXPayEntryActivity.class.getName(), charge.intent.getComponent().getClassName());
        assertEquals(o.id, new JSONObject(charge.intent.getStringExtra(WXPayEntryActivity.EXTRA_CHARGE)).getInt("order_id"));

        WXPayEntryActivity payment = open(WXPayEntryActivity.class, charge.intent);
        // Whatever the payment screen itself returns here must leave the pay screen open. Only
        // RESULT_OK with pay_result "success" finishes it and opens the order detail.
        shadowOf(a).receiveResult(charge.intent, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
        assertFalse(a.isFinishing());
        shadowOf(a).receiveResult(charge.intent, Activity.RESULT_OK, new Intent().putExtra("pay_result", "success"));
        assertTrue(a.isFinishing());
        assertEquals(o.id, started(a, UseCarDetialActivity.class).getIntExtra("orderId", 0));
    }

    @Test
    public void payWithAPickedCoupon() throws Exception {
        signedIn("secret2");
        String code = post("/user/invite-code", me()).getString("invite_code");
        // Setting uid to 0 drops the first session before the other account signs in and uses the
        // invite code, so this rider has coupons to pick from.
        SESSION.getInstance().uid = 0;
        signedIn("secret1");
        assertEquals(1, post("/user/use-invite-code", me().put("invite_code", code)).getInt("succeed"));
        PayActivity a = payScreen(order(3, 0, 1250), "12.50");
        a.findViewById(rb_weixin).performClick();
        click(a, layout_voucher);
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        AllCouponListActivity list = open(AllCouponListActivity.class, pick.intent);
        ListView rows = list.findViewById(coupon_listview);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 2);
        // Position 1 carries a 10元 coupon, which lowers 12.50 to 2.50. The charge then asks for
        // 250 in amount over the wx channel chosen above.
        rows.performItemClick(null, 1, 0);
        shadowOf(a).receiveResult(pick.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertEquals("2.50 10元", texts(a, tv_price, tv_value));
        click(a, btn_pay);
        waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        Intent charge = shadowOf(a).getNextStartedActivityForResult().intent;
        JSONObject paid = new JSONObject(charge.getStringExtra(WXPayEntryActivity.EXTRA_CHARGE));
        assertEquals("250 wx", paid.getInt("amount") + " " + paid.getString("channel"));
    }

    @Test
    public void driverPaysForTheRider() throws Exception {
        ORDER_INFO o = order(3, 0, 1250);
        PayActivity a = payScreen(o, "12.50");
        // With the driver-pays option, the screen waits for the server. The driver's pay call plus
        // a refresh moves it on to the detail.
        a.findViewById(rb_daifu).performClick();
        click(a, btn_pay);
        waitForToast("申请司机代付成功");
        post("/driver/pay", orderId(o.id));
        pull(a.findViewById(pull_refresh_scrollview));
        waitForFinish(a);
        assertEquals(o.id, started(a, UseCarDetialActivity.class).getIntExtra("orderId", 0));
    }

    private UseCarDetialActivity detail(ORDER_INFO o, int waitText, String text) throws Exception {
        UseCarDetialActivity a = open(UseCarDetialActivity.class, new Intent().putExtra("orderId", o.id));
        // The detail loads asynchronously, so each caller names a view and the text that proves
        // the load arrived.
        waitFor(() -> text(a, waitText).equals(text));
        return a;
    }

    @Test
    public void detailShowsTheOrderAndTakesOneRating() throws Exception {
        ORDER_INFO o = order(4, 0, 1250);
        UseCarDetialActivity a = detail(o, tv_name, "王建国");
        assertEquals("京B·T2871 现代伊兰特 12.50元 4.70", texts(a, tv_plate, tv_version, tv_price, tv_goodrate));
        // Submitting without a star only shows a toast.
        click(a, ll_comment);
        waitForToast("请选择服务评价");
        click(a, d12_star_four);
        type(a, et_commentcontent, "很准时");
        click(a, ll_comment);
        waitForToast("评价成功");
        assertTrue(a.isFinishing());

        // Reopening the rated order shows four stars as an indicator only, disabled stars and
        // button, and the saved comment.
        UseCarDetialActivity rated = detail(o, tv_comment, "您已评价");
        RatingBar bar = rated.findViewById(big_ratingbar);
        assertEquals(4f, bar.getRating(), 0);
        assertTrue(bar.isIndicator());
        assertFalse(rated.findViewById(d12_star_five).isEnabled() || rated.findViewById(ll_comment).isEnabled());
        assertEquals("很准时", text(rated, et_commentcontent));
    }

    @Test
    public void detailOpensPriceDetailRecommendAndHome() throws Exception {
        ORDER_INFO o = order(4, 300, 1250);
        // A tip of 300 gives 12.50 + 3 = 15.50 and a shown tip of 3. The price parts are compared
        // with the server's pricedetail fields in their string form.
        UseCarDetialActivity a = detail(o, tv_price, "15.50元");
        click(a, ll_pricedetial);
        PriceDetailActivity prices = open(PriceDetailActivity.class, started(a, PriceDetailActivity.class));
        JSONObject p = info(o.id).getJSONObject("pricedetail");
        assertEquals("15.50 3 " + p.get("start") + " " + p.get("min") + " " + p.get("distance") + " " + p.get("time"),
                texts(prices, tv_price, tv_tip, tv_startprice, tv_lowprice, tv_distanceprice, tv_timeprice));
        click(a, ll_recommend);
        started(a, RecommendActivity.class);
        click(a, ll_home);
        started(a, MainActivity.class);
        assertTrue(a.isFinishing());
    }

    @Test
    public void invoiceNoticeFieldsAndRequest() throws Exception {
        ORDER_INFO o = order(3, 0, 1250);
        InvoiceActivity a = open(InvoiceActivity.class, new Intent().putExtra("orderId", o.id));
        // The notice dialog opens with the screen. Refusing it closes the dialog and stores "no"
        // under invoice in the user info.
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(notice.isShowing());
        dialogView(tv_nosure).performClick();
        assertFalse(notice.isShowing());
        assertEquals("no", userInfo().getString("invoice", ""));
        type(a, et_name, "某某公司");
        type(a, et_phone, "13900000000");
        // A missing address is rejected first. An unpaid order is then refused and the screen
        // stays open; once the driver pays, the request succeeds.
        click(a, btn_sure);
        waitForToast("填写内容不能为空");
        type(a, et_address, "北京市东城区1号");
        click(a, btn_sure);
        waitForToast("订单支付后才能索要发票");
        assertFalse(a.isFinishing());
        post("/driver/pay", orderId(o.id));
        click(a, btn_sure);
        waitForToast("索要发票成功");
        assertTrue(a.isFinishing());
    }

    @Test
    public void reportTheOrdersDriver() throws Exception {
        ORDER_INFO o = order(4, 0, 1250);
        UseCarDetialActivity d = detail(o, tv_name, "王建国");
        click(d, tv_right);
        G0_ReportActivity a = open(G0_ReportActivity.class, started(d, G0_ReportActivity.class));
        click(a, btn_report);
        waitForToast("举报内容不能为空");
        type(a, et_report, "司机绕路");
        click(a, btn_report);
        waitForToast("举报成功，我们会尽快处理");
        assertTrue(a.isFinishing());
    }

    @Test
    public void orderListPagesTheRidersOrders() throws Exception {
        // Eleven orders make the first page fetch show ten rows, and loading more brings in the
        // eleventh.
        for (int i = 0; i < 11; i++) order(0, 0, 0);
        // created only: the list is fetched once (onResume would fetch the first page again)
        OrderListActivity a = Robolectric.buildActivity(OrderListActivity.class).create().get();
        ListView list = a.findViewById(order_listview);
        waitFor(() -> rows(list) == 10);
        loadMore(list, 11);
        assertEquals("等待接单", text(row(list, 10), tv_order_status));
    }

    @Test
    public void orderListShowsAgainAfterAFetchWithNoAnswer() throws Exception {
        // With the server down, the first fetch fails and the list is hidden. The server is
        // restarted on the same port, and pause then resume fetches again, showing the new order.
        server.stop();
        ActivityController<OrderListActivity> c = controller(OrderListActivity.class, null);
        ListView list = c.get().findViewById(order_listview);
        waitFor(() -> list.getVisibility() == View.GONE);
        server = EcxServer.start(server.port());
        order(0, 0, 0);
        c.pause().resume();
        waitFor(() -> rows(list) == 1);
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    @Test
    public void orderListOpensARowByItsStatus() throws Exception {
        int[] ids = new int[5], statuses = {0, 1, 3, 4, 8};
        // Orders are created in status order 0, 1, 3, 4, 8. The list shows them newest first, so
        // the rows map status 8 to a toast, 4 to the detail, 3 to payment, 1 to the trip and 0 to
        // nothing.
        for (int i = 0; i < 5; i++) ids[i] = order(statuses[i], 0, 1250).id;
        OrderListActivity a = open(OrderListActivity.class, null);
        ListView list = a.findViewById(order_listview);
        waitFor(() -> rows(list) == 5);
        list.performItemClick(null, 0, 0); // the header row opens nothing
        assertNull(shadowOf(a).getNextStartedActivity());
        // newest first: rows 1..5 hold the orders of status 8, 4, 3, 1, 0
        list.performItemClick(null, 1, 0);
        waitForToast("订单已取消，暂无详情");
        list.performItemClick(null, 2, 0);
        assertEquals(ids[3], started(a, UseCarDetialActivity.class).getIntExtra("orderId", 0));
        list.performItemClick(null, 3, 0);
        assertEquals(ids[2] + " 12.50 0", extras(started(a, PayActivity.class), "id", "price", "tip"));
        list.performItemClick(null, 4, 0);
        assertEquals(ids[1] + " 天安门 北京站", extras(started(a, StartTrivelActivity.class), "id", "start", "des"));
        list.performItemClick(null, 5, 0);
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void waitTimerCarriesItsDigits() throws Exception {
        // An empty order is enough, since only the timer text is checked.
        WaitCarActivity a = waitScreen(new ORDER_INFO());
        // a tick a second (the fake clock drifts a frame now and then); each digit carries in turn
        for (int n = 0; n <= 600; n++) {
            String shown = text(a, tv_time);
            assertEquals(String.format("%02d:%02d", n / 60, n % 60), shown);
            // Advances the clock up to four half-second steps, stopping as soon as the text
            // changes, so a drifting frame neither skips nor repeats a second. For example, n 59
            // gives "00:59", n 60 gives "01:00" and n 600 gives "10:00".
            for (int i = 0; i < 4 && shown.equals(text(a, tv_time)); i++) {
                shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
            }
        }
    }

    @Test
    public void couponArithmeticOnThePrice() throws Exception {
        PayActivity a = open(PayActivity.class, new Intent().putExtra("price", "12.5"));
        click(a, layout_voucher);
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        // Back yields RESULT_CANCELED with no intent and leaves the price exactly as passed in,
        // "12.5", not reformatted.
        shadowOf(a).receiveResult(pick, Activity.RESULT_CANCELED, null); // left with back
        assertEquals("12.5", text(a, tv_price));
        // RESULT_CANCELED is also 0, so the screen goes by the returned intent. 12.5 − 5 shows
        // "7.50". A 13 coupon exceeds the price, so the screen shows "0" and hides the pay type
        // choices.
        shadowOf(a).receiveResult(pick, 0, new Intent().putExtra("id", 7).putExtra("value", 5));
        assertEquals("7.50", text(a, tv_price));
        shadowOf(a).receiveResult(pick, 0, new Intent().putExtra("id", 8).putExtra("value", 13));
        assertEquals("0", text(a, tv_price));
        assertEquals(View.GONE, a.findViewById(ll_paytype).getVisibility());
    }
}
