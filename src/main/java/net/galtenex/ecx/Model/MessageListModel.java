package net.galtenex.ecx.Model;

import android.content.Context;

import net.galtenex.ecx.Protocol.MESSAGE;
import net.galtenex.ecx.SESSION;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The user's messages, page by page. The first page is also kept under "message_cache" and the
 * user's uid in the user_info preferences, so the list can be shown before the server answers.
 */
public class MessageListModel extends ApiModel {
	public ArrayList<MESSAGE> publicMessageList = new ArrayList<MESSAGE>();
	/** 1 while the server has further pages. */
	public int publicMore;

	public MessageListModel(Context context) {
		super(context);
	}

	/** The key of the signed-in user's kept first page. */
	static String cacheKey() {
		return "message_cache" + SESSION.getInstance().uid;
	}

	/** Shows the first page kept from the last time. */
	public void loadCacheMsg() {
		try {
			publicMessageList.clear();
			add(new JSONArray(userInfo().getString(cacheKey(), "[]")));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void getList() {
		fetch(1);
	}

	/** The first page again (the screen asks for it on every return). */
	public void getListnoProgress() {
		fetch(1);
	}

	public void getListMore() {
		fetch(publicMessageList.size() / PAGE_COUNT + 1);
	}

	/** Marks a message as read. */
	public void read(int id) {
		post("/message/read", json("id", id), SUCCEED, null);
	}

	private void fetch(final int page) {
		post("/message/all", json("pagination", pagination(page)), LIST, new Answer() {
			@Override
			void succeed(JSONObject jo) throws JSONException {
				JSONArray messages = jo.optJSONArray("messages");
				if (messages == null) {
					messages = new JSONArray();
				}
				if (page == 1) {
					publicMessageList.clear();
					userInfo().edit().putString(cacheKey(), messages.toString()).commit();
				}
				add(messages);
				publicMore = jo.optInt("more");
			}
		});
	}

	private void add(JSONArray messages) throws JSONException {
		for (int i = 0; i < messages.length(); i++) {
			MESSAGE message = new MESSAGE();
			message.fromJson(messages.getJSONObject(i));
			publicMessageList.add(message);
		}
	}
}
