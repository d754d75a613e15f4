/*
 * Drives the account screens under Robolectric and checks what they show as well as what the
 * server and local storage end up holding. Each test opens a screen, types into its fields and
 * clicks buttons through helpers inherited from ServerTest, then follows the started activity or
 * waits for a toast. A success is confirmed three ways: SESSION has a nonzero uid, userInfo()
 * holds the user JSON and the uid, and the push alias equals the uid. Failure cases assert that no
 * activity was started and that the session uid stays 0.
 */
package net.galtenex.ecx;

import android.app.Activity;

import cn.jpush.android.api.JPushInterface;

import net.galtenex.ecx.Activity.ForgetPasswordActivity;
import net.galtenex.ecx.Activity.MainActivity;
import net.galtenex.ecx.Activity.SettingActivity;
import net.galtenex.ecx.Activity.ShortMessageLoginActivity;
import net.galtenex.ecx.Activity.SigninActivity;
import net.galtenex.ecx.Activity.SignupVerifyActivity;
import net.galtenex.ecx.Activity.StatementActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign-up, sign-in (password and SMS), forgotten password and sign-out, through their screens. */
public class AccountTest extends ServerTest {
    /**
     * The get-code button's idle label; any other label means its countdown is running.
     */
    private static final String GET_CODE = "获取验证码";

    @Before
    public void noAlias() {
        // The alias is a static field that outlives a test, so it is cleared first; otherwise an
        // earlier test's sign-in could satisfy assertSignedIn.
        JPushInterface.alias = null;
    }

    /** Clicks and waits for the toast, counting only toasts shown after the click. */
    private static void clickForToast(Activity activity, int id, String toast) throws Exception {
        ShadowToast.reset();
        click(activity, id);
        waitForToast(toast);
    }

    /** Clicks the get-code button and waits until its countdown has started. */
    private static void getCode(Activity activity, int button) throws Exception {
        click(activity, button);
        // The label leaves GET_CODE only once the countdown runs, which smsErrors shows does not
        // happen after a refused send, so the code can be read from the server afterwards.
        waitFor(() -> !GET_CODE.equals(text(activity, button)));
    }

    /** Signed in as the user the server knows under mobile: session, cached user and push alias. */
    private void assertSignedIn(String mobile) throws Exception {
        int uid = SESSION.getInstance().uid;
        assertTrue(uid != 0);
        // The signed-in user must also be known to the server: /user/info must answer with succeed
        // 1.
        assertEquals(1, post("/user/info", me()).getInt("succeed"));
        // The cached user must carry the mobile signed in with; the "{}" fallback turns a missing
        // entry into a JSONException instead of a null pointer.
        assertEquals(mobile, new JSONObject(userInfo().getString("user", "{}")).getString("mobile_phone"));
        assertEquals(uid, userInfo().getInt("uid", 0));
        // The alias is the uid as decimal text, so uid 42 gives "42".
        assertEquals("" + uid, JPushInterface.alias);
    }

    @Test
    public void signUpFromSignin() throws Exception {
        SigninActivity signin = open(SigninActivity.class, null);
        click(signin, R.id.tv_signup);
        // The sign-up screen is opened with the intent the sign-in screen started, so it runs as
        // it would after that click.
        SignupVerifyActivity signup = open(SignupVerifyActivity.class, started(signin, SignupVerifyActivity.class));
        String mobile = newMobile();
        type(signup, R.id.et_mobile, mobile);
        getCode(signup, R.id.btn_get_verify_code);
        // The test server gives the code it issued for this number.
        type(signup, R.id.et_verify_code, server.verifyCode(mobile));
        type(signup, R.id.et_password, "secret1");
        click(signup, R.id.btn_signup);
        started(signup, MainActivity.class);
        assertSignedIn(mobile);
        assertTrue(signup.isFinishing());
        assertTrue("SIGN_UP_SUCCESS closes the sign-in screen", signin.isFinishing());
    }

    @Test
    public void signUpErrors() throws Exception {
        SignupVerifyActivity signup = open(SignupVerifyActivity.class, null);
        // A registered number gives mobile_exist, even though "000000" was never issued because no
        // code was requested here.
        type(signup, R.id.et_mobile, signedUp("secret1"));
        type(signup, R.id.et_verify_code, "000000");
        type(signup, R.id.et_password, "secret2");
        clickForToast(signup, R.id.btn_signup, signup.getString(R.string.mobile_exist));
        String mobile = newMobile();
        type(signup, R.id.et_mobile, mobile);
        getCode(signup, R.id.btn_get_verify_code);
        // With a fresh number and a code issued, a wrong code gives the code error instead.
        type(signup, R.id.et_verify_code, "1");
        clickForToast(signup, R.id.btn_signup, "验证码错误");
        // Neither failure may start a screen or leave a session behind.
        assertNull(shadowOf(signup).getNextStartedActivity());
        assertEquals(0, SESSION.getInstance().uid);
    }

    @Test
    public void signInWithPassword() throws Exception {
        String mobile = signedUp("secret1");
        SigninActivity signin = open(SigninActivity.class, null);
        type(signin, R.id.et_mobile, mobile);
        type(signin, R.id.et_password, "secret1");
        click(signin, R.id.btn_login);
        started(signin, MainActivity.class);
        assertSignedIn(mobile);
        assertTrue(signin.isFinishing());
    }

    @Test
    public void signInChecksInOrder() {
        SigninActivity signin = open(SigninActivity.class, null);
        // Each row makes one more field valid, so each toast names the next check: empty mobile,
        // empty password, a 7-digit mobile, then passwords of 5 and of 21 characters.
        String[][] cases = {
                {"", "", signin.getString(R.string.please_input_mobile_phone)},
                {"1390000", "", signin.getString(R.string.please_input_password)},
                {"1390000", "12345", signin.getString(R.string.wrong_mobile_phone)},
                {"13900000000", "12345", signin.getString(R.string.please_enter_correct_password_format)},
                {"13900000000", "123456789012345678901", signin.getString(R.string.please_enter_correct_password_format)},
        };
        for (String[] c : cases) {
            type(signin, R.id.et_mobile, c[0]);
            type(signin, R.id.et_password, c[1]);
            click(signin, R.id.btn_login);
            // The toast is read right after the click with no wait, so these checks must happen on
            // the screen before any request.
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void signInErrors() throws Exception {
        String mobile = signedUp("secret1");
        SigninActivity signin = open(SigninActivity.class, null);
        String error = signin.getString(R.string.mobile_phone_or_password_error);
        // A wrong password for a known number and the right password for an unknown number must
        // give the same toast.
        for (String[] c : new String[][] {{mobile, "secret2"}, {newMobile(), "secret1"}}) {
            type(signin, R.id.et_mobile, c[0]);
            type(signin, R.id.et_password, c[1]);
            clickForToast(signin, R.id.btn_login, error);
        }
        assertNull(shadowOf(signin).getNextStartedActivity());
        assertEquals(0, SESSION.getInstance().uid);
    }

    @Test
    public void signInBySms() throws Exception {
        String mobile = signedUp("secret1");
        ShortMessageLoginActivity sms = open(ShortMessageLoginActivity.class, null);
        click(sms, R.id.ll_statement);
        open(StatementActivity.class, started(sms, StatementActivity.class));
        type(sms, R.id.et_mobile, mobile);
        getCode(sms, R.id.btn_get_verify_code_agai);
        type(sms, R.id.et_verify_code, server.verifyCode(mobile));
        // The first attempt is refused with the agreement prompt; clicking imageView3 then lets
        // the same code through.
        click(sms, R.id.btn_next);
        assertEquals("请阅读相关协议", ShadowToast.getTextOfLatestToast());
        click(sms, R.id.imageView3);
        click(sms, R.id.btn_next);
        started(sms, MainActivity.class);
        assertSignedIn(mobile);
    }

    @Test
    public void smsErrors() throws Exception {
        ShortMessageLoginActivity sms = open(ShortMessageLoginActivity.class, null);
        // A 7-digit number is refused before any code is sent, so the button keeps its idle label.
        type(sms, R.id.et_mobile, "1390000");
        clickForToast(sms, R.id.btn_get_verify_code_agai, "请输入正确的手机号");
        assertEquals("no countdown after a failed send", GET_CODE, text(sms, R.id.btn_get_verify_code_agai));
        type(sms, R.id.et_mobile, signedUp("secret1"));
        type(sms, R.id.et_verify_code, "1");
        // The agreement is accepted first, so the wrong code, not the missing agreement, causes
        // the toast.
        click(sms, R.id.imageView3);
        clickForToast(sms, R.id.btn_next, "验证码错误");
        assertNull(shadowOf(sms).getNextStartedActivity());
    }

    @Test
    public void forgottenPassword() throws Exception {
        String mobile = signedUp("secret1");
        ForgetPasswordActivity forget = open(ForgetPasswordActivity.class, null);
        type(forget, R.id.et_mobile, mobile);
        getCode(forget, R.id.btn_get_verify_code_again);
        type(forget, R.id.et_verify_code, server.verifyCode(mobile));
        type(forget, R.id.password, "secret2");
        type(forget, R.id.Inputagain, "secret2");
        clickForToast(forget, R.id.btn_signup_complete, "修改成功");
        assertTrue(forget.isFinishing());
        // Checked straight against the server: the new password signs in and the old one no longer
        // does; put replaces the password in the same object.
        JSONObject signin = new JSONObject().put("mobile", mobile).put("password", "secret2");
        assertEquals(1, post("/user/signin", signin).getInt("succeed"));
        assertEquals(0, post("/user/signin", signin.put("password", "secret1")).getInt("succeed"));
    }

    @Test
    public void forgottenPasswordErrors() throws Exception {
        String mobile = signedUp("secret1");
        ForgetPasswordActivity forget = open(ForgetPasswordActivity.class, null);
        type(forget, R.id.et_mobile, mobile);
        type(forget, R.id.et_verify_code, "1");
        type(forget, R.id.password, "secret2");
        type(forget, R.id.Inputagain, "secret3");
        // The mismatch is caught first; once both passwords match, the wrong code is what fails.
        clickForToast(forget, R.id.btn_signup_complete, "二次输入密码不一致");
        type(forget, R.id.Inputagain, "secret2");
        clickForToast(forget, R.id.btn_signup_complete, "验证码错误");
        assertFalse(forget.isFinishing());
        // After both failures the old password must still work on the server.
        JSONObject signin = new JSONObject().put("mobile", mobile).put("password", "secret1");
        assertEquals(1, post("/user/signin", signin).getInt("succeed"));
    }

    @Test
    public void signOut() throws Exception {
        signedIn("secret1");
        // The alias is set so the test can see sign-out clear it to an empty string.
        EcxApplication.context().setJpushAlias("" + SESSION.getInstance().uid);
        SettingActivity setting = open(SettingActivity.class, null);
        click(setting, R.id.btn_signout);
        started(setting, SigninActivity.class);
        assertTrue(setting.isFinishing());
        assertEquals(0, SESSION.getInstance().uid);
        assertNull(SESSION.getInstance().sid);
        // Sign-out must remove the cached user and the uid from userInfo(), not just blank them.
        assertFalse(userInfo().contains("user") || userInfo().contains("uid"));
        assertEquals("", JPushInterface.alias);
    }
}
