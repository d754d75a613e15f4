package net.galtenex.ecx;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import net.galtenex.ecx.Activity.AllCouponListActivity;
import net.galtenex.ecx.Activity.BitcarListActivity;
import net.galtenex.ecx.Activity.CoinListActivity;
import net.galtenex.ecx.Activity.CouponListActivity;
import net.galtenex.ecx.Activity.MessageCenterActivity;
import net.galtenex.ecx.Activity.MessageDetailActivity;
import net.galtenex.ecx.Activity.MyWalletActivity;
import net.galtenex.ecx.Activity.RecommendActivity;
import net.galtenex.ecx.Adapter.CouponAdapter;
import net.galtenex.ecx.Model.OrderPublishModel;
import net.galtenex.ecx.Protocol.LOCATION;
import net.galtenex.ecx.Protocol.MYCOUPONS;
import net.galtenex.ecx.Protocol.orderpublishRequest;
import net.galtenex.ecx.server.EcxServer;
import net.galtenex.ecx.wxapi.WXEntryActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.GregorianCalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Wallet, coupon and coin lists, messages and invitations; their data made by use. */
public class WalletTest extends ServerTest {

    @Test
    public void walletShowsBothCountsAndCoinsAndOpensTheLists() throws Exception {
        signedIn("secret1");
        JSONObject other = rider();
        invite(other, me());
        invite(rider(), me());
        invite(me(), other);
        paidOrders(1);
        String coin = post("/user/coin", me()).getString("coin");
        MyWalletActivity wallet = Robolectric.buildActivity(MyWalletActivity.class).setup().get();
        waitFor(() -> text(wallet, R.id.tv_couponcount).equals("2") && text(wallet, R.id.tv_fen).equals(coin));
        assertEquals("1", text(wallet, R.id.tv_bitcarcount));
        assertTrue(Integer.parseInt(coin) > 0);
        int[] rows = {R.id.fl_bitcar, R.id.fl_coupon, R.id.fl_fen};
        Class<?>[] lists = {BitcarListActivity.class, CouponListActivity.class, CoinListActivity.class};
        for (int i = 0; i < rows.length; i++) {
            click(wallet, rows[i]);
            assertEquals(lists[i].getName(), shadowOf(wallet).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void walletTagPicksTheCountAndTheTaxiCountChainsTheOther() throws Exception {
        signedIn("secret1");
        invite(rider(), me());
        MyWalletActivity wallet = Robolectric.buildActivity(MyWalletActivity.class).setup().get();
        waitFor(() -> text(wallet, R.id.tv_couponcount).equals("1"));
        String count = wallet.getString(R.string.api_server) + "/coupon/my-coupon-count";
        wallet.OnMessageResponse(count + "2", new JSONObject().put("count", 5), null);
        assertEquals("5", text(wallet, R.id.tv_couponcount));
        assertEquals("0", text(wallet, R.id.tv_bitcarcount));
        wallet.OnMessageResponse(count + "1", new JSONObject().put("count", 6), null);
        assertEquals("6", text(wallet, R.id.tv_bitcarcount));
        waitFor(() -> text(wallet, R.id.tv_couponcount).equals("1"));
    }

    @Test
    public void couponListsPageRefreshAndLoadMore() throws Exception {
        signedIn("secret1");
        JSONObject other = rider();
        invite(me(), other);
        for (int i = 0; i < 11; i++) {
            invite(i == 0 ? other : rider(), me());
        }
        Activity taxi = Robolectric.buildActivity(BitcarListActivity.class).setup().get();
        ListView taxiList = taxi.findViewById(R.id.coupon_listview);
        waitFor(() -> rows(taxiList) == 1);
        View row = row(taxiList, 0);
        assertEquals("10", text(row, R.id.tv_money));
        assertEquals("新人打车券", text(row, R.id.tv_quan));

        Activity coupons = Robolectric.buildActivity(CouponListActivity.class).setup().get();
        ListView list = coupons.findViewById(R.id.coupon_listview);
        waitFor(() -> rows(list) == 10);
        assertEquals("满20元可用", text(row(list, 0), R.id.tv_limit));
        loadMore(list, 11);
        assertEquals(View.GONE, footer(list).getVisibility());
        invite(rider(), me());
        pullDown(list);
        waitFor(() -> rows(list) == 10 && footer(list).getVisibility() == View.VISIBLE);
    }

    @Test
    public void couponRowShowsItsState() {
        MYCOUPONS used = coupon(0, "1700000000", 0), valid = coupon(1, "1600000000", 20),
                expired = coupon(2, "1400000000", 0);
        used.updated_at = "1500000000";
        ListView parent = new ListView(RuntimeEnvironment.getApplication());
        CouponAdapter adapter = new CouponAdapter(RuntimeEnvironment.getApplication(),
                Arrays.asList(used, valid, expired));
        View u = adapter.getView(0, null, parent), v = adapter.getView(1, null, parent),
                e = adapter.getView(2, null, parent);
        assertEquals("使用日期: " + CouponAdapter.getStrTime("1500000000"), text(u, R.id.tv_date));
        assertEquals("有效期 :  至" + CouponAdapter.getStrTime("1600000000"), text(v, R.id.tv_date));
        assertEquals("有效期 :  至" + CouponAdapter.getStrTime("1400000000"), text(e, R.id.tv_date));
        assertEquals(Color.WHITE, ((TextView) v.findViewById(R.id.tv_date)).getCurrentTextColor());
        assertEquals(0xFF333333, ((TextView) e.findViewById(R.id.tv_date)).getCurrentTextColor());
        assertEquals("满20元可用", text(v, R.id.tv_limit));
        assertEquals(View.GONE, u.findViewById(R.id.tv_limit).getVisibility());
        assertEquals(R.drawable.ic_experience_used, shadowOf(u.getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.ic_experience_yes, shadowOf(v.getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.ic_experience_older, shadowOf(e.getBackground()).getCreatedFromResId());
        assertEquals(View.VISIBLE, adapter.getView(1, u, parent).findViewById(R.id.tv_limit).getVisibility());
    }

    @Test
    public void couponTimesConvertBothWays() {
        String seconds = CouponAdapter.getTime("2017:07:14 10:40:00");
        assertEquals(String.valueOf(new GregorianCalendar(2017, 6, 14, 10, 40).getTimeInMillis() / 1000), seconds);
        assertEquals("2017/07/14", CouponAdapter.getStrTime(seconds));
        assertNull(CouponAdapter.getTime("2017-07-14 10:40:00"));
    }

    @Test
    public void usableCouponsForTheAmountPickOrLeave() throws Exception {
        signedIn("secret1");
        JSONObject other = rider();
        invite(other, me());
        invite(me(), other);
        int taxiCoupon = post("/coupon/list", me().put("type", 1)).getJSONArray("coupons")
                .getJSONObject(0).getInt("id");
        AllCouponListActivity pick = Robolectric.buildActivity(AllCouponListActivity.class,
                new Intent().putExtra("money", 15f)).setup().get();
        ListView list = pick.findViewById(R.id.coupon_listview);
        waitFor(() -> rows(list) == 1);
        list.performItemClick(row(list, 0), 1, 0);
        assertEquals(0, shadowOf(pick).getResultCode());
        assertEquals(taxiCoupon, shadowOf(pick).getResultIntent().getIntExtra("id", -1));
        assertEquals(10, shadowOf(pick).getResultIntent().getIntExtra("value", -1));
        assertTrue(pick.isFinishing());

        AllCouponListActivity leave = Robolectric.buildActivity(AllCouponListActivity.class,
                new Intent().putExtra("money", 25f)).setup().get();
        ListView all = leave.findViewById(R.id.coupon_listview);
        waitFor(() -> rows(all) == 2);
        click(leave, R.id.iv_back);
        assertEquals(1, shadowOf(leave).getResultCode());
        assertTrue(leave.isFinishing());
    }

    @Test
    public void paidOrdersEarnCoinsListedByPage() throws Exception {
        signedIn("secret1");
        paidOrders(11);
        JSONObject newest = post("/user/coin-history", me()).getJSONArray("coins").getJSONObject(0);
        Activity coins = Robolectric.buildActivity(CoinListActivity.class).setup().get();
        ListView list = coins.findViewById(R.id.coupon_listview);
        waitFor(() -> rows(list) == 10);
        View row = row(list, 0);
        assertTrue(newest.getString("coin").matches("\\+[1-9]\\d*"));
        assertEquals(newest.getString("coin"), text(row, R.id.tv_coin_value));
        assertEquals(newest.getString("content"), text(row, R.id.tv_coin_content));
        assertEquals(CouponAdapter.getStrTime(newest.getString("created_at")), text(row, R.id.tv_coin_time));
        loadMore(list, 11);
    }

    @Test
    public void messagesPagedReadAndCached() throws Exception {
        signedIn("secret1");
        paidOrders(3);
        ActivityController<MessageCenterActivity> controller =
                Robolectric.buildActivity(MessageCenterActivity.class).setup();
        Activity center = controller.get();
        ListView list = center.findViewById(R.id.message_listview);
        waitFor(() -> rows(list) == 10);
        View first = row(list, 0);
        String content = text(first, R.id.tv_message_content);
        assertEquals(View.VISIBLE, first.findViewById(R.id.tv_message_unread).getVisibility());
        loadMore(list, 12);

        list.performItemClick(first, 1, 0);
        Intent open = shadowOf(center).getNextStartedActivity();
        Activity detail = Robolectric.buildActivity(MessageDetailActivity.class, open).setup().get();
        assertEquals(content, text(detail, R.id.tv_content));
        waitFor(() -> post("/message/unread-count", me()).getInt("unread") == 11);
        controller.pause().resume();
        waitFor(() -> rows(list) == 10
                && row(list, 0).findViewById(R.id.tv_message_unread).getVisibility() == View.GONE);

        controller.destroy();
        server.stop();
        server = EcxServer.start(server.port());
        ActivityController<MessageCenterActivity> again =
                Robolectric.buildActivity(MessageCenterActivity.class).setup();
        waitForToast("登录已过期，请重新登录");
        ListView cached = again.get().findViewById(R.id.message_listview);
        assertEquals(10, rows(cached));
        assertEquals(content, text(row(cached, 0), R.id.tv_message_content));
        again.destroy();
    }

    @Test
    public void inviteCodeShownUsedAndShared() throws Exception {
        signedIn("secret1");
        JSONObject other = rider();
        String mine = post("/user/invite-code", me()).getString("invite_code");
        RecommendActivity recommend = Robolectric.buildActivity(RecommendActivity.class).setup().get();
        waitFor(() -> text(recommend, R.id.tv_invite_code).equals(mine));

        click(recommend, R.id.tv_right);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.findViewById(R.id.btn_changemessage_sure).performClick());
        waitForToast("邀请码不能为空");
        ((EditText) dialog.findViewById(R.id.et_changemessage))
                .setText(post("/user/invite-code", other).getString("invite_code"));
        assertTrue(dialog.findViewById(R.id.btn_changemessage_sure).performClick());
        waitForToast("邀请码使用成功，快到您的钱包查看吧");
        MyWalletActivity wallet = Robolectric.buildActivity(MyWalletActivity.class).setup().get();
        waitFor(() -> text(wallet, R.id.tv_bitcarcount).equals("1"));

        click(recommend, R.id.btn_share);
        Intent share = shadowOf(recommend).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), share.getComponent().getClassName());
        Activity wx = Robolectric.buildActivity(WXEntryActivity.class, share).setup().get();
        Intent chooser = shadowOf(wx).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(mine));
        assertTrue(wx.isFinishing());
    }

    // ---- helpers

    /** A request carrying the signed-in rider's session. */
    private static JSONObject me() throws Exception {
        return new JSONObject().put("session", new JSONObject().put("uid", SESSION.getInstance().uid)
                .put("sid", SESSION.getInstance().sid));
    }

    /** Another rider, signed up at the server: a request carrying its session. */
    private JSONObject rider() throws Exception {
        String mobile = newMobile();
        post("/user/sendverifycode", new JSONObject().put("mobile", mobile));
        JSONObject signup = post("/user/signup", new JSONObject().put("mobile", mobile)
                .put("verify_code", server.verifyCode(mobile)).put("password", "secret1"));
        return new JSONObject().put("session", signup.getJSONObject("session"));
    }

    /** who uses the invite code of inviter: who gets a taxi coupon, inviter a discount coupon. */
    private void invite(JSONObject who, JSONObject inviter) throws Exception {
        String code = post("/user/invite-code", inviter).getString("invite_code");
        JSONObject use = new JSONObject(who.toString()).put("invite_code", code);
        assertEquals(1, post("/user/use-invite-code", use).getInt("succeed"));
    }

    /** n rides published through the app's model, then accepted, driven and paid by the driver side. */
    private void paidOrders(int n) throws Exception {
        OrderPublishModel model = new OrderPublishModel(RuntimeEnvironment.getApplication());
        int[] published = {0};
        model.addResponseListener((url, jo, status) -> published[0]++);
        orderpublishRequest request = new orderpublishRequest();
        request.starting = place("天安门", 39.909, 116.397);
        request.destination = place("北京站", 39.903, 116.427);
        request.offer_distance = 5000;
        request.offer_duration = 900;
        request.offer_price = 2600;
        request.service_type_id = 1;
        for (int i = 0; i < n; i++) {
            model.publish(request, 0);
        }
        waitFor(() -> published[0] == n);
        for (int i = 0; i < n; i++) {
            JSONObject order = new JSONObject().put("order_id",
                    post("/driver/accept", new JSONObject()).getJSONObject("order_info").getInt("id"));
            for (String step : new String[] {"/driver/start", "/driver/finish", "/driver/pay"}) {
                assertEquals(1, post(step, order).getInt("succeed"));
            }
        }
    }

    private static LOCATION place(String building, double lat, double lon) {
        LOCATION location = new LOCATION();
        location.building = location.address = building;
        location.lat = lat;
        location.lon = lon;
        return location;
    }

    private static MYCOUPONS coupon(int state, String endTime, double useLimit) {
        MYCOUPONS coupon = new MYCOUPONS();
        coupon.state = state;
        coupon.end_time = endTime;
        coupon.use_limit = useLimit;
        coupon.value = 10;
        coupon.name = "打车券";
        return coupon;
    }

    /** The list's own rows, without the header and footer of the XListView; -1 before it has any. */
    private static int rows(ListView list) {
        return list.getAdapter() == null ? -1
                : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    private static View row(ListView list, int i) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(i, null, list);
    }

    /** The "load more" text of the XListView's footer. */
    private static View footer(ListView list) {
        return ((ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).getChildAt(0);
    }

    /** Taps "load more" until the list holds n rows (again if a late first page took them back). */
    private static void loadMore(ListView list, int n) throws Exception {
        waitFor(() -> rows(list) == n || !footer(list).performClick());
    }

    /** Scrolls the list to its top and pulls it down, as a finger does to refresh it. */
    private static void pullDown(ListView list) {
        list.scrollListBy(-list.getHeight());
        long t = SystemClock.uptimeMillis();
        for (int[] step : new int[][] {{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 200},
                {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}}) {
            list.onTouchEvent(MotionEvent.obtain(t, t, step[0], 10, step[1], 0));
        }
    }

    /** Waits for a toast of the text (the app's toasts are all plain text ones). */

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
