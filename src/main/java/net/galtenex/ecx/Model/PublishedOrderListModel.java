package net.galtenex.ecx.Model;

import android.content.Context;

import net.galtenex.ecx.Protocol.ORDER_INFO;
import net.galtenex.ecx.Protocol.orderlistpublishedResponse;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The orders the user has published, page by page. The list object is kept for good, so an
 * adapter built on it follows each page.
 */
public class PublishedOrderListModel extends ApiModel {
	public ArrayList<ORDER_INFO> publicallOrderList = new ArrayList<ORDER_INFO>();

	public PublishedOrderListModel(Context context) {
		super(context);
	}

	public void fetchallorder() {
		fetch(1);
	}

	public void fetchallordermore() {
		fetch(publicallOrderList.size() / PAGE_COUNT + 1);
	}

	private void fetch(final int page) {
		post("/orderlist/published", json("pagination", pagination(page)), LIST, new Answer() {
			@Override
			void succeed(JSONObject jo) throws JSONException {
				orderlistpublishedResponse response = new orderlistpublishedResponse();
				response.fromJson(jo);
				if (page == 1) {
					publicallOrderList.clear();
				}
				publicallOrderList.addAll(response.orders);
			}
		});
	}
}
