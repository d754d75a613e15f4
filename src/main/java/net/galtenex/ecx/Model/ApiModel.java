package net.galtenex.ecx.Model;

import android.content.Context;
import android.content.SharedPreferences;

import com.BeeFramework.model.BaseModel;
import com.BeeFramework.model.BeeCallback;
import com.BeeFramework.view.ToastView;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;

import net.galtenex.ecx.R;
import net.galtenex.ecx.SESSION;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * What the models share: a request goes to the server named by R.string.api_server as the form
 * field "json" (carrying the session once signed in), and its answer goes to the screens in the
 * way their handlers read it.
 */
abstract class ApiModel extends BaseModel {
	/** The screen reads succeed itself: every answer is handed on. */
	static final int ANY = 0;
	/** Only a succeeded answer is handed on; a failed one shows its error_desc. */
	static final int SUCCEED = 1;
	/** As SUCCEED, and a request that gets no answer hands on a null jo (the list screens test for it). */
	static final int LIST = 2;
	/** Items asked for per page of a list. */
	static final int PAGE_COUNT = 10;

	/** Keeps what a succeeded answer brings, before the screens get it. */
	static class Answer {
		void succeed(JSONObject jo) throws JSONException {
		}
	}

	ApiModel(Context context) {
		super(context);
	}

	/** A JSON object of the given name, value pairs. */
	static JSONObject json(Object... fields) {
		JSONObject object = new JSONObject();
		try {
			for (int i = 0; i < fields.length; i += 2) {
				object.put((String) fields[i], fields[i + 1]);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}

	/** The pagination of a list request for the given page, counted from 1. */
	static JSONObject pagination(int page) {
		return json("page", page, "count", PAGE_COUNT);
	}

	SharedPreferences userInfo() {
		return mContext.getSharedPreferences("user_info", Context.MODE_PRIVATE);
	}

	/** Rewrites the cached user, and its uid, from the "user" of an answer. */
	void saveUser(JSONObject jo) {
		JSONObject user = jo.optJSONObject("user");
		if (user != null) {
			userInfo().edit().putString("user", user.toString()).putInt("uid", user.optInt("id")).commit();
		}
	}

	/** Rewrites the cached user from an answer that carries the changed user. */
	final Answer userChanged = new Answer() {
		@Override
		void succeed(JSONObject jo) {
			saveUser(jo);
		}
	};

	void post(String path, JSONObject request, int mode, Answer answer) {
		post(path, request, null, mode, answer);
	}

	/** Posts request, and the files as parts of the same name (multipart), to path. */
	void post(String path, JSONObject request, Map<String, File> files, final int mode, final Answer answer) {
		SESSION session = SESSION.getInstance();
		try {
			if (session.uid != 0) {
				request.put("session", json("uid", session.uid, "sid", session.sid));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("json", request.toString());
		if (files != null) {
			params.putAll(files);
		}
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				try {
					if (jo == null) {
						if (mode == LIST) {
							ApiModel.this.OnMessageResponse(url, null, status);
						} else {
							new ToastView(mContext, "网络连接失败，请稍后再试").show();
						}
					} else if (jo.optInt("succeed") == 1) {
						if (answer != null) {
							answer.succeed(jo);
						}
						ApiModel.this.OnMessageResponse(url, jo, status);
					} else if (mode == ANY) {
						ApiModel.this.OnMessageResponse(url, jo, status);
					} else {
						new ToastView(mContext, jo.optString("error_desc")).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		cb.url(mContext.getString(R.string.api_server) + path).type(JSONObject.class).params(params)
				.method(AQuery.METHOD_POST);
		ajax(cb);
	}
}
