package net.galtenex.ecx.Model;

import android.content.Context;

import net.galtenex.ecx.Protocol.MYCOUPONS;
import net.galtenex.ecx.Protocol.couponResponse;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The user's coupons, page by page, either of one type (1 taxi coupons, 2 discount coupons) or
 * those usable for an amount; and the coupon counts of the wallet. The list object is kept for
 * good, so adapters built on it follow each page.
 */
public class CouponListModel extends ApiModel {
	public ArrayList<MYCOUPONS> publiccouponList = new ArrayList<MYCOUPONS>();
	/** 1 while the server has further pages. */
	public int publicMore;
	/** The amount of the last getallcouponList, for its further pages. */
	private float money;

	public CouponListModel(Context context) {
		super(context);
	}

	public void getcouponList(int type) {
		fetch(json("type", type), 1);
	}

	public void getcouponListMore(int type) {
		fetch(json("type", type), publiccouponList.size() / PAGE_COUNT + 1);
	}

	/** The usable coupons for an order of money yuan. */
	public void getallcouponList(float money) {
		this.money = money;
		fetch(json("money", money), 1);
	}

	public void getallcouponListmore() {
		fetch(json("money", money), publiccouponList.size() / PAGE_COUNT + 1);
	}

	private void fetch(JSONObject request, final int page) {
		try {
			request.put("pagination", pagination(page));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		post("/coupon/list", request, LIST, new Answer() {
			@Override
			void succeed(JSONObject jo) throws JSONException {
				couponResponse response = new couponResponse();
				response.fromJson(jo);
				if (page == 1) {
					publiccouponList.clear();
				}
				publiccouponList.addAll(response.coupons);
				publicMore = response.more;
			}
		});
	}

	/** Counts the coupons of a type; tag (one character) is added to the path to tell the answers apart. */
	public void getcouponcount(int type, String tag) {
		post("/coupon/my-coupon-count" + tag, json("type", type), SUCCEED, null);
	}
}
