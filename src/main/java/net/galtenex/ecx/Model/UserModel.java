package net.galtenex.ecx.Model;

import android.content.Context;

import net.galtenex.ecx.Protocol.CERTIFY;
import net.galtenex.ecx.Protocol.USER;
import net.galtenex.ecx.SESSION;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The user's account: signing in, up and out, verify codes, password, mobile number, profile,
 * certifications and invite codes. A sign-in keeps the session in SESSION and the user as JSON
 * under "user" (and its "uid") in the user_info preferences; profile changes rewrite that user.
 */
public class UserModel extends ApiModel {
	/** The user's own invite code, once /user/invite-code has answered. */
	public String invite_code;

	/** Keeps the session and the user of a sign-in, SMS sign-in or sign-up answer. */
	private final Answer signedIn = new Answer() {
		@Override
		void succeed(JSONObject jo) throws JSONException {
			JSONObject session = jo.getJSONObject("session");
			SESSION.getInstance().uid = session.optInt("uid");
			SESSION.getInstance().sid = session.optString("sid");
			saveUser(jo);
		}
	};

	public UserModel(Context context) {
		super(context);
	}

	public void login(String mobile, String password) {
		post("/user/signin", json("mobile", mobile, "password", password), ANY, signedIn);
	}

	/** Signs in with an SMS verify code. */
	public void Text_login(String mobile, String verify_code) {
		post("/user/siginviasms", json("mobile", mobile, "verify_code", verify_code), ANY, signedIn);
	}

	/** Creates the account of mobile; on success the new user is signed in, as by login. */
	public void signup(String mobile, String verifyCode, String password) {
		post("/user/signup", json("mobile", mobile, "verify_code", verifyCode, "password", password), ANY,
				signedIn);
	}

	/** Sends a verify code for the SMS sign-in. */
	public void Message_authentication_code(String mobile) {
		Get_verification_code(mobile);
	}

	/** Sends a verify code to mobile (used for a forgotten password and for sign-up). */
	public void Get_verification_code(String mobile) {
		post("/user/sendverifycode", json("mobile", mobile), ANY, null);
	}

	/** Sets a new password with a verify code sent to mobile. */
	public void Retrieve_password(String mobile, String verify_code, String password) {
		post("/user/forget-password", json("mobile", mobile, "verify_code", verify_code, "password", password),
				ANY, null);
	}

	/** Sends the signed-in user a verify code to the new mobile; type 6 is a change of mobile. */
	public void getVerifyCodeforchange(String mobile, int type) {
		post("/user/sendverifycodebyuid", json("mobile", mobile, "type", type), ANY, null);
	}

	public void changeMobile(String mobile, String verify_code, String password) {
		post("/user/change-mobile", json("mobile", mobile, "verify_code", verify_code, "password", password),
				SUCCEED, userChanged);
	}

	public void changePassword(String old_password, String password) {
		post("/user/change-password", json("old_password", old_password, "password", password), SUCCEED, null);
	}

	/** Checks the signed-in user's password. */
	public void getVerifypassword(String password) {
		post("/user/check-password", json("password", password), SUCCEED, null);
	}

	public void changeNickname(String nickname) {
		post("/user/change-profile", json("nickname", nickname), SUCCEED, userChanged);
	}

	public void changeAge(String age) {
		post("/user/change-profile", json("age", age), SUCCEED, userChanged);
	}

	/** gender "1" is male, "0" female. */
	public void changeGender(String gender) {
		post("/user/change-profile", json("gender", Integer.parseInt(gender)), SUCCEED, userChanged);
	}

	/** Asks for the state of the user's application of an ENUM_CERTIFY_TYPE. */
	public void certification(int type) {
		post("/user/my-certification", json("type", type), SUCCEED, null);
	}

	/** Reloads the user (with the certifications passed) into the cache. */
	public void certificationforupdate() {
		post("/user/info", json(), SUCCEED, userChanged);
	}

	/** Applies for a real-name certification (type 1) with the real_name and identity_card in params. */
	public void autonym(int type, JSONObject params) {
		try {
			params.put("type", type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		post("/user/apply-certify", params, SUCCEED, null);
	}

	/** Applies for the car owner certification (type 2) with the five photos, sent as photo0 to photo4. */
	public void owner(int type, Map<Integer, File> picFiles) {
		Map<String, File> files = new HashMap<String, File>();
		for (Map.Entry<Integer, File> entry : picFiles.entrySet()) {
			files.put("photo" + entry.getKey(), entry.getValue());
		}
		post("/user/apply-certify", json("type", type), files, SUCCEED, null);
	}

	/** Whether the cached user has passed the certification of an ENUM_CERTIFY_TYPE. */
	public boolean checkMyCertification(int type) {
		try {
			USER user = new USER();
			user.fromJson(new JSONObject(userInfo().getString("user", "")));
			for (CERTIFY certify : user.my_certification) {
				if (certify.id == type) {
					return true;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	public void getInviteCode() {
		post("/user/invite-code", json(), SUCCEED, new Answer() {
			@Override
			void succeed(JSONObject jo) {
				invite_code = jo.optString("invite_code");
			}
		});
	}

	public void useInviteCode(String invite_code) {
		post("/user/use-invite-code", json("invite_code", invite_code), SUCCEED, null);
	}

	/** Signs out here: forgets the session and the cached user. */
	public void signout() {
		userInfo().edit().remove("user").remove("uid").remove(MessageListModel.cacheKey()).commit();
		SESSION.getInstance().uid = 0;
		SESSION.getInstance().sid = null;
	}
}
