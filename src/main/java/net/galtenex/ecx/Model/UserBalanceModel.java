package net.galtenex.ecx.Model;

import android.content.Context;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Uploads the user's avatar; the answer's user (with the new avatar) replaces the cached one.
 */
public class UserBalanceModel extends ApiModel {

	public UserBalanceModel(Context context) {
		super(context);
	}

	public void changeAvatar(File avatar) {
		Map<String, File> files = new HashMap<String, File>();
		files.put("avatar", avatar);
		post("/user/change-avatar", json(), files, SUCCEED, userChanged);
	}
}
