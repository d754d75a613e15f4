/*
 * Drives the wallet, coupon, coin, message and invitation screens against the server the base
 * class starts, building each rider's data through real requests: rider() signs up extra riders,
 * invite() trades invite codes and order(4, ...) makes paid orders. Most tests read the expected
 * values from the server's own endpoints first, then poll the main looper until the screen shows
 * them. couponRowShowsItsState and couponTimesConvertBothWays need no server and feed
 * CouponAdapter hand-built coupons and timestamps.
 */
package net.galtenex.ecx;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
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
import net.galtenex.ecx.Protocol.MYCOUPONS;
import net.galtenex.ecx.server.EcxServer;
import net.galtenex.ecx.wxapi.WXEntryActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.GregorianCalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Wallet, coupon and coin lists, messages and invitations; their data made by use. */
public class WalletTest extends ServerTest {

    @Test
    public void walletShowsBothCountsAndCoinsAndOpensTheLists() throws Exception {
        signedIn("secret1");
        JSONObject other = rider();
        // Per invite(), two riders using my code give me two discount coupons and my using other's
        // code gives me one taxi coupon, hence the counts 2 and 1 checked below.
        invite(other, me());
        invite(rider(), me());
        invite(me(), other);
        // Runs accept, start, finish and pay with a fare of 1250 fen, so the rider earns coins;
        // the balance is read back from the server rather than computed.
        order(4, 0, 1250);
        String coin = post("/user/coin", me()).getString("coin");
        MyWalletActivity wallet = open(MyWalletActivity.class, null);
        // Both texts are polled together because the screen fills them from server answers that
        // arrive on other threads.
        waitFor(() -> text(wallet, R.id.tv_couponcount).equals("2") && text(wallet, R.id.tv_fen).equals(coin));
        assertEquals("1", text(wallet, R.id.tv_bitcarcount));
        assertTrue(Integer.parseInt(coin) > 0);
        int[] rows = {R.id.fl_bitcar, R.id.fl_coupon, R.id.fl_fen};
        Class<?>[] lists = {BitcarListActivity.class, CouponListActivity.class, CoinListActivity.class};
        // rows and lists pair by index: each click must start the list screen at the same
        // position.
        for (int i = 0; i < rows.length; i++) {
            click(wallet, rows[i]);
            started(wallet, lists[i]);
        }
    }

    @Test
    public void couponListsPageRefreshAndLoadMore() throws Exception {
        signedIn("secret1");
        JSONObject other = rider();
        // My using other's code yields the single taxi coupon the taxi list expects.
        invite(me(), other);
        for (int i = 0; i < 11; i++) {
            // Eleven riders use my code, the first being other, who has used no code yet; that
            // makes eleven discount coupons, one more than a page.
            invite(i == 0 ? other : rider(), me());
        }
        Activity taxi = open(BitcarListActivity.class, null);
        ListView taxiList = taxi.findViewById(R.id.coupon_listview);
        waitFor(() -> rows(taxiList) == 1);
        View row = row(taxiList, 0);
        assertEquals("10", text(row, R.id.tv_money));
        assertEquals("新人打车券", text(row, R.id.tv_quan));

        Activity coupons = open(CouponListActivity.class, null);
        ListView list = coupons.findViewById(R.id.coupon_listview);
        waitFor(() -> rows(list) == 10);
        assertEquals("满20元可用", text(row(list, 0), R.id.tv_limit));
        // After the second page brings the eleventh row nothing is left, so the footer's load-more
        // row hides.
        loadMore(list, 11);
        assertEquals(View.GONE, footer(list).getVisibility());
        // A twelfth coupon, then a pull-down refresh goes back to the first page: ten rows, with
        // the footer visible again because more remain.
        invite(rider(), me());
        pullDown(list);
        waitFor(() -> rows(list) == 10 && footer(list).getVisibility() == View.VISIBLE);
    }

    @Test
    public void couponRowShowsItsState() {
        // State 0 is drawn as used, 1 as valid and 2 as expired, going by the texts, colours and
        // backgrounds asserted below.
        MYCOUPONS used = coupon(0, "1700000000", 0), valid = coupon(1, "1600000000", 20),
                expired = coupon(2, "1400000000", 0);
        // A used coupon shows its updated_at as the date of use rather than its end_time.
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
        // Passing u's view as the recycled view for the valid row checks that the adapter shows
        // the limit again instead of keeping the GONE set for the used row.
        assertEquals(View.VISIBLE, adapter.getView(1, u, parent).findViewById(R.id.tv_limit).getVisibility());
    }

    @Test
    public void couponTimesConvertBothWays() {
        // The colon-separated date is read in the default time zone and returned as epoch seconds
        // in a string.
        String seconds = CouponAdapter.getTime("2017:07:14 10:40:00");
        // Month 6 of GregorianCalendar is July, matching the 07 parsed above.
        assertEquals(String.valueOf(new GregorianCalendar(2017, 6, 14, 10, 40).getTimeInMillis() / 1000), seconds);
        assertEquals("2017/07/14", CouponAdapter.getStrTime(seconds));
        // A date with dashes does not match the expected pattern, so the result is null.
        assertNull(CouponAdapter.getTime("2017-07-14 10:40:00"));
    }

    @Test
    public void usableCouponsForTheAmountPickOrLeave() throws Exception {
        signedIn("secret1");
        JSONObject other = rider();
        // One discount coupon for me from other using my code, then one taxi coupon of value 10
        // for me from using theirs.
        invite(other, me());
        invite(me(), other);
        int taxiCoupon = post("/coupon/list", me().put("type", 1)).getJSONArray("coupons")
                .getJSONObject(0).getInt("id");
        // With 15 only the taxi coupon is usable, since the discount one needs 20, so one row;
        // with 25 both show.
        AllCouponListActivity pick = open(AllCouponListActivity.class, new Intent().putExtra("money", 15f));
        ListView list = pick.findViewById(R.id.coupon_listview);
        waitFor(() -> rows(list) == 1);
        // Position 0 is the XListView's header, so the first coupon sits at position 1.
        list.performItemClick(null, 0, 0); // the header row picks nothing
        assertFalse(pick.isFinishing());
        list.performItemClick(row(list, 0), 1, 0);
        // Picking answers result code 0 with the coupon's id and value; leaving by the back arrow
        // answers code 1.
        assertEquals(0, shadowOf(pick).getResultCode());
        assertEquals(taxiCoupon, shadowOf(pick).getResultIntent().getIntExtra("id", -1));
        assertEquals(10, shadowOf(pick).getResultIntent().getIntExtra("value", -1));
        assertTrue(pick.isFinishing());

        AllCouponListActivity leave = open(AllCouponListActivity.class, new Intent().putExtra("money", 25f));
        ListView all = leave.findViewById(R.id.coupon_listview);
        waitFor(() -> rows(all) == 2);
        click(leave, R.id.iv_back);
        assertEquals(1, shadowOf(leave).getResultCode());
        assertTrue(leave.isFinishing());
    }

    @Test
    public void paidOrdersEarnCoinsListedByPage() throws Exception {
        signedIn("secret1");
        // Eleven paid orders make eleven coin records, so the list needs a second page for the
        // last one.
        for (int i = 0; i < 11; i++) order(4, 0, 1250);
        // Index 0 of the server's history is the newest record, expected as the list's first row.
        JSONObject newest = post("/user/coin-history", me()).getJSONArray("coins").getJSONObject(0);
        Activity coins = open(CoinListActivity.class, null);
        ListView list = coins.findViewById(R.id.coupon_listview);
        waitFor(() -> rows(list) == 10);
        View row = row(list, 0);
        // The coin amount is a signed positive number such as +12.
        assertTrue(newest.getString("coin").matches("\\+[1-9]\\d*"));
        assertEquals(newest.getString("coin"), text(row, R.id.tv_coin_value));
        assertEquals(newest.getString("content"), text(row, R.id.tv_coin_content));
        assertEquals(CouponAdapter.getStrTime(newest.getString("created_at")), text(row, R.id.tv_coin_time));
        loadMore(list, 11);
    }

    @Test
    public void messagesPagedReadAndCached() throws Exception {
        signedIn("secret1");
        for (int i = 0; i < 3; i++) order(4, 0, 1250);
        ActivityController<MessageCenterActivity> controller = controller(MessageCenterActivity.class, null);
        Activity center = controller.get();
        ListView list = center.findViewById(R.id.message_listview);
        waitFor(() -> rows(list) == 10);
        View first = row(list, 0);
        String content = text(first, R.id.tv_message_content);
        assertEquals(View.VISIBLE, first.findViewById(R.id.tv_message_unread).getVisibility());
        // Twelve messages in all: ten on the first page and two more after loading.
        loadMore(list, 12);

        // Position 0 is the header row, so no screen is started; the real first row is position 1.
        list.performItemClick(null, 0, 0); // the header row opens nothing
        assertNull(shadowOf(center).getNextStartedActivity());
        list.performItemClick(first, 1, 0);
        // The started intent is opened as the screen, as the host would, so the detail shows the
        // tapped message.
        Activity detail = open(MessageDetailActivity.class, started(center, MessageDetailActivity.class));
        assertEquals(content, text(detail, R.id.tv_content));
        // Reading one message should leave 11 unread on the server, so all twelve start unread.
        waitFor(() -> post("/message/unread-count", me()).getInt("unread") == 11);
        // Pausing and resuming reloads the first page, whose first row must now drop its unread
        // mark.
        controller.pause().resume();
        waitFor(() -> rows(list) == 10
                && row(list, 0).findViewById(R.id.tv_message_unread).getVisibility() == View.GONE);

        // The first screen is destroyed before the server restarts, so only the new screen reacts
        // to what follows.
        controller.destroy();
        server.stop();
        // A new server at the same port does not know the app's stored session, so the new screen
        // gets the session-expired toast.
        server = EcxServer.start(server.port());
        ActivityController<MessageCenterActivity> again = controller(MessageCenterActivity.class, null);
        waitForToast("登录已过期，请重新登录");
        ListView cached = again.get().findViewById(R.id.message_listview);
        // Despite the failed request the screen still shows the ten rows kept from its earlier
        // load.
        assertEquals(10, rows(cached));
        assertEquals(content, text(row(cached, 0), R.id.tv_message_content));
    }

    @Test
    public void inviteCodeShownUsedAndShared() throws Exception {
        signedIn("secret1");
        JSONObject other = rider();
        String mine = post("/user/invite-code", me()).getString("invite_code");
        RecommendActivity recommend = open(RecommendActivity.class, null);
        waitFor(() -> text(recommend, R.id.tv_invite_code).equals(mine));

        // The title's right-hand button opens a dialog for entering another rider's invite code.
        click(recommend, R.id.tv_right);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Confirming with the field empty is refused by a toast.
        click(dialog, R.id.btn_changemessage_sure);
        waitForToast("邀请码不能为空");
        type(dialog, R.id.et_changemessage, post("/user/invite-code", other).getString("invite_code"));
        click(dialog, R.id.btn_changemessage_sure);
        waitForToast("邀请码使用成功，快到您的钱包查看吧");
        MyWalletActivity wallet = open(MyWalletActivity.class, null);
        // Using other's code gives me one taxi coupon, which the wallet counts.
        waitFor(() -> text(wallet, R.id.tv_bitcarcount).equals("1"));

        click(recommend, R.id.btn_share);
        // The share button starts WXEntryActivity, which starts a system chooser around an
        // ACTION_SEND carrying my code, then finishes.
        Activity wx = open(WXEntryActivity.class, started(recommend, WXEntryActivity.class));
        Intent chooser = shadowOf(wx).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(mine));
        assertTrue(wx.isFinishing());
    }

    // ---- helpers

    /** Another rider, signed up at the server: a request carrying its session. */
    private JSONObject rider() throws Exception {
        // Signing in by a direct post leaves SESSION holding the main rider, while this rider's
        // session lives only in the returned request.
        JSONObject signin = post("/user/signin", new JSONObject().put("mobile", signedUp("secret1")).put("password", "secret1"));
        return new JSONObject().put("session", signin.getJSONObject("session"));
    }

    /** who uses the invite code of inviter: who gets a taxi coupon, inviter a discount coupon. */
    private void invite(JSONObject who, JSONObject inviter) throws Exception {
        String code = post("/user/invite-code", inviter).getString("invite_code");
        // who is copied through its text before invite_code is added, so a request object reused
        // across calls, such as other, stays unchanged.
        JSONObject use = new JSONObject(who.toString()).put("invite_code", code);
        // The server must report success, so a code that is refused fails the test here.
        assertEquals(1, post("/user/use-invite-code", use).getInt("succeed"));
    }

    /**
     * Value and name are fixed; only state, end time and minimum amount vary between rows.
     */
    private static MYCOUPONS coupon(int state, String endTime, double useLimit) {
        MYCOUPONS coupon = new MYCOUPONS();
        coupon.state = state;
        coupon.end_time = endTime;
        coupon.use_limit = useLimit;
        coupon.value = 10;
        coupon.name = "打车券";
        return coupon;
    }

    /** Scrolls the list to its top and pulls it down, as a finger does to refresh it. */
    private static void pullDown(ListView list) {
        // Scrolling back by a full height brings the list to its top, where a pull can reach the
        // refresh header.
        list.scrollListBy(-list.getHeight());
        long t = SystemClock.uptimeMillis();
        for (int[] step : new int[][] {{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 200},
                {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}}) {
            // All events share time t and x 10, with y going 0, 200, 400 and lifting at 400: a
            // 400-pixel pull.
            list.onTouchEvent(MotionEvent.obtain(t, t, step[0], 10, step[1], 0));
        }
    }
}
