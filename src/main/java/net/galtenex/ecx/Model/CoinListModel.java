/*
 * Fetches the coin balance and the coin history through ApiModel.post. History pages land in
 * publiccoinList, which page 1 empties and later pages extend, and publicMore is taken from each
 * answer.
 */
package net.galtenex.ecx.Model;

import android.content.Context;

import net.galtenex.ecx.Protocol.COIN;
import net.galtenex.ecx.Protocol.coinResponse;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The user's coin balance and coin history, page by page.
 */
public class CoinListModel extends ApiModel {
	public ArrayList<COIN> publiccoinList = new ArrayList<COIN>();
	/** 1 while the server has further pages. */
	public int publicMore;

	public CoinListModel(Context context) {
		super(context);
	}

	public void getcoin() {
		post("/user/coin", json(), SUCCEED, null);
	}

	public void getcoinList() {
		fetch(1);
	}

	public void getmorecoinList() {
		// The next page number comes from the entries already held. For example, 20 entries at 10
		// per page gives 20 / 10 + 1 = 3.
		fetch(publiccoinList.size() / PAGE_COUNT + 1);
	}

	private void fetch(final int page) {
		post("/user/coin-history", json("pagination", pagination(page)), LIST, new Answer() {
			@Override
			void succeed(JSONObject jo) throws JSONException {
				coinResponse response = new coinResponse();
				response.fromJson(jo);
				// Only page 1 clears the list, so a refresh replaces it while later pages append.
				if (page == 1) {
					publiccoinList.clear();
				}
				publiccoinList.addAll(response.coins);
				publicMore = response.more;
			}
		});
	}
}
