/*
 * Runs the profile screens in Robolectric against the server reached through post. Each test signs
 * in, opens a screen, types and clicks, then checks toasts, view texts, the cached user in the
 * user-info preferences and, where it matters, the server's own records through post and operator.
 * Before every test a content provider is registered under the media store authority, so the
 * camera flows can resolve their output files. picture() writes real JPEGs at the uris the app
 * issues, and its bytes are later compared with what the server serves. Several flows recreate the
 * screen between starting the camera, gallery or crop and receiving the result, so the screens
 * must keep their pending file paths across recreation.
 */
package net.galtenex.ecx;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import net.galtenex.ecx.Activity.AboutActivity;
import net.galtenex.ecx.Activity.AutonymActivity;
import net.galtenex.ecx.Activity.ChangeMobileActivity;
import net.galtenex.ecx.Activity.ChangeMobileOneActivity;
import net.galtenex.ecx.Activity.ChangePwdActivity;
import net.galtenex.ecx.Activity.DriverRecruitActivity;
import net.galtenex.ecx.Activity.MyInfromationActivity;
import net.galtenex.ecx.Activity.OwnerActivity;
import net.galtenex.ecx.Activity.SettingActivity;
import net.galtenex.ecx.Model.UserModel;
import net.galtenex.ecx.Protocol.ENUM_CERTIFY_TYPE;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile jobs: details, avatar, mobile, password, certifications, about and driver recruiting. */
public class ProfileTest extends ServerTest {
    /**
     * Shared by the helpers to resolve string resources and the cache directory.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The device's media store, which the host lacks: a camera intent's file output is handed to its
     * scan (targetSdk 22), which answers the file's own uri, so the camera writes the file the app named.
     */
    public static class MediaStoreStandIn extends ContentProvider {
        /**
         * Answers with a file uri for the very path it is given, so the scan of a camera output
         * resolves to that same file.
         */
        @Override public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return out;
        }
        /**
         * Returning true lets the provider attach; the other operations do nothing and answer null
         * or 0.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void mediaStore() {
        // Registered anew before each test, because the photo flows query this authority.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
    }

    /**
     * Toasts are matched by their text, so the resource is resolved first.
     */
    private boolean toasted(int text) {
        return ShadowToast.showedToast(app.getString(text));
    }

    private JSONObject cachedUser() throws Exception {
        // A missing "user" entry yields "", which fails to parse, so callers need a cached user.
        return new JSONObject(userInfo().getString("user", ""));
    }

    /** Writes a square picture of the given side where uri points, as the camera, gallery or crop does. */
    private static byte[] picture(Uri uri, int side, int colour) throws Exception {
        File file = new File(uri.getPath());
        // The output directory of the camera or crop may not exist yet.
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 90; the file holds the compressed bytes that the upload carries.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Reading the file back gives the exact bytes to compare with the server's copy.
        return java.nio.file.Files.readAllBytes(file.toPath());
    }

    private static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    private JSONObject operator(String mobile, int type, int state) throws Exception {
        // Type 1 is the real-name check and type 2 the car-owner check; state 1 passes and state 2
        // refuses, as the status texts below show.
        return post("/operator/certify", new JSONObject().put("mobile", mobile).put("type", type).put("state", state));
    }

    @Test
    public void details() throws Exception {
        String mobile = signedIn("123456");
        MyInfromationActivity screen = open(MyInfromationActivity.class, null);
        assertEquals(mobile, text(screen, R.id.tv_mobile));
        click(screen, R.id.layout_name);
        Dialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // An empty nickname only toasts, and nothing is sent.
        click(dialog, R.id.btn_changemessage_sure);
        assertTrue(toasted(R.string.please_input_nickname));
        type(dialog, R.id.et_changemessage, "小明");
        click(dialog, R.id.btn_changemessage_sure);
        waitFor(() -> text(screen, R.id.tv_name).equals("小明"));
        click(screen, R.id.layout_age);
        // The same dialog object serves the age field too.
        type(dialog, R.id.et_changemessage, "30");
        click(dialog, R.id.btn_changemessage_sure);
        waitFor(() -> text(screen, R.id.tv_age).equals("30"));
        click(screen, R.id.layout_sex);
        // Choosing 男 is cached as gender 1.
        click(ShadowAlertDialog.getLatestAlertDialog(), R.id.dialog_man);
        waitFor(() -> text(screen, R.id.tv_sex).equals("男"));
        JSONObject user = cachedUser();
        assertEquals("小明 30 1", user.getString("nickname") + " " + user.getString("age") + " " + user.getInt("gender"));
    }

    @Test
    public void avatar() throws Exception {
        signedIn("123456");
        ActivityController<MyInfromationActivity> controller = controller(MyInfromationActivity.class, null);
        MyInfromationActivity screen = controller.get();
        click(screen, R.id.layout_headimg);
        click(ShadowDialog.getLatestDialog(), R.id.register_camera);
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera result, a 1200 px square, is written where the app asked for it.
        picture(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), 1200, 0xFF3366CC);
        // Recreating before the result means the output path must survive into the new instance.
        screen = controller.recreate().get(); // the camera and the crop outlast the screen
        // RESULT_OK with null data, as a camera that wrote to EXTRA_OUTPUT returns; the screen
        // then asks for a crop.
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop writes a 700 px square, and that is what gets uploaded.
        picture(crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT), 700, 0xFF33CC66);
        screen = controller.recreate().get();
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, null);
        waitFor(() -> toasted(R.string.change_avatar_success));
        Bitmap served = BitmapFactory.decodeStream(new URL(
                cachedUser().getJSONObject("avatar").getString("thumb")).openStream());
        // The served thumbnail is 350 px wide, half of the 700 px crop.
        assertEquals(350, served.getWidth());
    }

    @Test
    public void mobile() throws Exception {
        String mobile = signedIn("123456");
        MyInfromationActivity screen = open(MyInfromationActivity.class, null);
        click(screen, R.id.layout_mobile);
        Dialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        click(dialog, R.id.btn_commit);
        assertTrue(toasted(R.string.notnull));
        type(dialog, R.id.et_password, "654321");
        click(dialog, R.id.btn_commit);
        // A wrong password fails on the server: no success toast appears and no next screen
        // starts.
        waitForToast("密码错误");
        assertFalse(toasted(R.string.verify_success));
        assertNull(shadowOf(screen).getNextStartedActivity());
        type(dialog, R.id.et_password, "123456");
        click(dialog, R.id.btn_commit);
        waitFor(() -> toasted(R.string.verify_success));
        ChangeMobileOneActivity one = open(ChangeMobileOneActivity.class, started(screen, ChangeMobileOneActivity.class));
        assertEquals(mobile, text(one, R.id.tv_mobile));
        click(one, R.id.btn_change);
        ChangeMobileActivity change = open(ChangeMobileActivity.class, started(one, ChangeMobileActivity.class));
        click(change, R.id.btn_get_verify_code_again);
        assertTrue(toasted(R.string.please_input_mobile_phone));
        // Seven digits are rejected as a wrong number, before any code is sent.
        type(change, R.id.et_mobile, "1390001");
        click(change, R.id.btn_get_verify_code_again);
        assertTrue(toasted(R.string.wrong_mobile_phone));
        String newMobile = newMobile();
        type(change, R.id.et_mobile, newMobile);
        click(change, R.id.btn_get_verify_code_again);
        waitForToast("验证码已发送，请注意查收");
        type(change, R.id.et_verify_code, "wrong");
        click(change, R.id.btn_commit);
        waitForToast("验证码错误");
        assertFalse(change.isFinishing());
        // The server's code for the new number.
        type(change, R.id.et_verify_code, server.verifyCode(newMobile));
        click(change, R.id.btn_commit);
        waitForFinish(change);
        // The cache holds the new number, and the server accepts a sign-in with it and the
        // unchanged password.
        assertEquals(newMobile, cachedUser().getString("mobile_phone"));
        assertEquals(1, post("/user/signin", new JSONObject().put("mobile", newMobile).put("password", "123456"))
                .getInt("succeed"));
    }

    @Test
    public void password() throws Exception {
        String mobile = signedIn("123456");
        SettingActivity setting = open(SettingActivity.class, null);
        click(setting, R.id.ll_change_pwd);
        ChangePwdActivity screen = open(ChangePwdActivity.class, started(setting, ChangePwdActivity.class));
        type(screen, R.id.et_password, "abcdef");
        // Differing new passwords are rejected even while the old password is still empty.
        type(screen, R.id.et_confirm, "abcdeg");
        click(screen, R.id.btn_commit);
        assertTrue(toasted(R.string.pwd_equals));
        // With every field empty, the empty-password message shows instead.
        type(screen, R.id.et_password, "");
        type(screen, R.id.et_confirm, "");
        click(screen, R.id.btn_commit);
        assertTrue(toasted(R.string.pwd_notnull));
        type(screen, R.id.et_oldpwd, "000000");
        type(screen, R.id.et_password, "abcdef");
        type(screen, R.id.et_confirm, "abcdef");
        click(screen, R.id.btn_commit);
        // A wrong old password fails on the server, and the screen stays open.
        waitForToast("原密码错误");
        assertFalse(screen.isFinishing() || toasted(R.string.change_password_success));
        type(screen, R.id.et_oldpwd, "123456");
        click(screen, R.id.btn_commit);
        waitForFinish(screen);
        assertTrue(toasted(R.string.change_password_success));
        // The new password now works for sign-in.
        assertEquals(1, post("/user/signin", new JSONObject().put("mobile", mobile).put("password", "abcdef"))
                .getInt("succeed"));
    }

    @Test
    public void autonym() throws Exception {
        String mobile = signedIn("123456");
        AutonymActivity screen = open(AutonymActivity.class, null);
        click(screen, R.id.tv_right);
        assertTrue(toasted(R.string.notnull));
        type(screen, R.id.et_name, "张三");
        type(screen, R.id.et_num, "110101199001011234");
        click(screen, R.id.tv_right);
        waitFor(() -> toasted(R.string.apply_certify_success));
        // After a successful apply, the submit control on this screen is disabled.
        assertFalse(screen.findViewById(R.id.tv_right).isEnabled());
        AutonymActivity pending = open(AutonymActivity.class, null);
        waitFor(() -> text(pending, R.id.tv_status).equals("审核中，请等待"));
        assertFalse(pending.findViewById(R.id.tv_right).isEnabled());
        // Passing the check changes what a newly opened screen shows.
        operator(mobile, 1, 1);
        AutonymActivity passed = open(AutonymActivity.class, null);
        waitFor(() -> text(passed, R.id.tv_status).equals("已通过"));
        // The cache picks up the passed certification as one entry.
        waitFor(() -> cachedUser().getJSONArray("my_certification").length() == 1);
        MyInfromationActivity details = open(MyInfromationActivity.class, null);
        assertEquals("已通过", text(details, R.id.tv_autonym));
        // Once the check has passed, the details row can no longer be tapped.
        assertFalse(details.findViewById(R.id.layout_autonym).isEnabled());
    }

    /**
     * An index into this array is the slot number used in request codes and in the upload order.
     */
    private static final int[] SLOTS = {R.id.iv_driving, R.id.iv_travel, R.id.iv_front, R.id.iv_flank, R.id.iv_cab};

    /**
     * Gives the slot's photo from the camera or the gallery, the screen recreated meanwhile if asked;
     * answers the picture's bytes.
     */
    private byte[] photo(ActivityController<OwnerActivity> controller, int slot, boolean camera, int colour,
            boolean recreate) throws Exception {
        OwnerActivity screen = controller.get();
        click(screen, SLOTS[slot]);
        click(ShadowDialog.getLatestDialog(), camera ? R.id.register_camera : R.id.register_photo);
        IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        // Request codes carry source and slot: camera 10 + slot, gallery 20 + slot, so slot 3 from
        // the gallery is 23.
        assertEquals((camera ? 10 : 20) + slot, started.requestCode);
        Uri picked = camera ? started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)
                : Uri.fromFile(new File(app.getCacheDir(), "picked" + slot + ".jpg"));
        byte[] bytes = picture(picked, 64, colour);
        // The screen is rebuilt after the picture exists but before its result arrives.
        if (recreate) {
            screen = controller.recreate().get();
        }
        // Camera results carry no data, so the screen must find the file from the output uri it
        // issued.
        shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK, camera ? null : new Intent().setData(picked));
        return bytes;
    }

    @Test
    public void owner() throws Exception {
        String mobile = signedIn("123456");
        ActivityController<OwnerActivity> controller = controller(OwnerActivity.class, null);
        OwnerActivity screen = controller.get();
        for (int slot = 0; slot < 4; slot++) {
            // Each slot gets its own colour, so the files differ.
            photo(controller, slot, true, 0xFF000000 + slot, false);
        }
        click(screen, R.id.iv_cab); // the camera opened for the last slot, then cancelled
        click(ShadowDialog.getLatestDialog(), R.id.register_camera);
        // The cancelled camera leaves the last slot empty, so the commit is refused with
        // please_input_image.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        click(screen, R.id.btn_commit);
        assertTrue(toasted(R.string.please_input_image));
        photo(controller, 4, true, 0xFF0000FF, false);
        click(screen, R.id.btn_commit);
        waitForFinish(screen);
        assertTrue(toasted(R.string.apply_certify_success));
        OwnerActivity pending = open(OwnerActivity.class, null);
        waitFor(() -> text(pending, R.id.tv_status).equals("审核中，请等待"));
        // While the application is pending, both the submit button and the slot images are
        // disabled.
        assertFalse(pending.findViewById(R.id.btn_commit).isEnabled() || pending.findViewById(R.id.iv_cab).isEnabled());
        operator(mobile, 2, 2);
        OwnerActivity refused = open(OwnerActivity.class, null);
        waitFor(() -> text(refused, R.id.tv_status).equals("未通过"));
        // A refused application enables submit again.
        assertTrue(refused.findViewById(R.id.btn_commit).isEnabled());
    }

    @Test
    public void ownerRequestCodesCarrySourceAndSlot() throws Exception {
        String mobile = signedIn("123456");
        ActivityController<OwnerActivity> controller = controller(OwnerActivity.class, null);
        byte[][] given = new byte[5][];
        // Slots are filled in reverse, by camera for the even slots 4, 2 and 0 and by gallery for
        // 3 and 1, so the upload cannot rely on fill order.
        for (int slot = 4; slot >= 0; slot--) { // the camera of slot 2 outlasts the screen
            // The colour product differs for each slot, so each slot's JPEG bytes differ.
            given[slot] = photo(controller, slot, slot % 2 == 0, 0xFF102030 * (slot + 1), slot == 2);
        }
        OwnerActivity screen = controller.get();
        click(screen, R.id.btn_commit);
        waitForFinish(screen);
        // Passing the owner check answers with the application's photo urls in slot order.
        JSONArray photos = operator(mobile, 2, 1).getJSONObject("apply_certify").getJSONArray("photos");
        for (int slot = 0; slot < 5; slot++) {
            // Each served file must match, byte for byte, what was written for that slot.
            assertArrayEquals("slot " + slot, given[slot], fetch(photos.getString(slot)));
        }
    }

    @Test
    public void checkMyCertification() throws Exception {
        String mobile = signedIn("123456");
        UserModel model = new UserModel(app);
        // False before any application exists.
        assertFalse(model.checkMyCertification(ENUM_CERTIFY_TYPE.AUTONYM));
        post("/user/apply-certify", me().put("type", 1).put("real_name", "张三")
                .put("identity_card", "110101199001011234"));
        operator(mobile, 1, 1);
        // The check turns true only after this refresh from the server arrives.
        model.certificationforupdate();
        waitFor(() -> model.checkMyCertification(ENUM_CERTIFY_TYPE.AUTONYM));
        // Passing one type does not pass the other.
        assertFalse(model.checkMyCertification(ENUM_CERTIFY_TYPE.OWENER));
        model.signout();
        // After sign-out the model reports no certification.
        assertFalse(model.checkMyCertification(ENUM_CERTIFY_TYPE.AUTONYM));
    }

    @Test
    public void aboutAndDriverRecruit() throws Exception {
        // Both screens open without signing in.
        AboutActivity about = open(AboutActivity.class, null);
        assertEquals("关于我们", text(about, R.id.tv_title));
        assertEquals("版本 1.0", text(about, R.id.tv_version));
        DriverRecruitActivity recruit = open(DriverRecruitActivity.class, null);
        assertEquals("司机招募", text(recruit, R.id.tv_title));
        ArrayList<View> shown = new ArrayList<>();
        recruit.getWindow().getDecorView().findViewsWithText(shown, app.getString(R.string.driver_recruit_content),
                View.FIND_VIEWS_WITH_TEXT);
        about.getWindow().getDecorView().findViewsWithText(shown, app.getString(R.string.about_content),
                View.FIND_VIEWS_WITH_TEXT);
        // One view shows each content text across the two screens.
        assertEquals(2, shown.size());
    }
}
