package net.galtenex.ecx.Protocol;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A user: the signed-in rider (kept as JSON under "user" in the user_info preferences) or an
 * order's driver, who also has a real name and a good-rate share (0 to 1, as text).
 */
public class USER implements Serializable {
	public int id;
	public String nickname;
	public String mobile_phone;
	public String age;
	public int gender;
	public PHOTO avatar = new PHOTO();
	public ArrayList<CERTIFY> my_certification = new ArrayList<CERTIFY>();
	public String name;
	public String comment_goodrate;

	public void fromJson(JSONObject jsonObject) throws JSONException {
		if (null == jsonObject) {
			return;
		}
		this.id = jsonObject.optInt("id");
		this.nickname = jsonObject.optString("nickname", null);
		this.mobile_phone = jsonObject.optString("mobile_phone", null);
		this.age = jsonObject.optString("age", null);
		this.gender = jsonObject.optInt("gender");
		this.avatar.fromJson(jsonObject.optJSONObject("avatar"));
		JSONArray subItemArray = jsonObject.optJSONArray("my_certification");
		if (null != subItemArray) {
			for (int i = 0; i < subItemArray.length(); i++) {
				CERTIFY subItem = new CERTIFY();
				subItem.fromJson(subItemArray.getJSONObject(i));
				this.my_certification.add(subItem);
			}
		}
		this.name = jsonObject.optString("name", null);
		this.comment_goodrate = jsonObject.optString("comment_goodrate", null);
	}
}
