/*
 * Screen for an order that is in use, loaded by the orderId from the launching Intent. onCreate
 * wires the views and both models to this activity as listener, then requests the order info. When
 * the "/order/info" response arrives, driver, car, rating and price views are filled, and fare
 * fields and the phone number are cached for later clicks. If the order already carries a comment
 * rank, the rating controls are locked. Otherwise the user picks a rank with the star images or
 * the big rating bar, which both write mCommentRank, and sends it. The "/comment/send" response
 * shows a toast and closes the screen.
 */
package net.galtenex.ecx.Activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.BeeFramework.activity.BaseActivity;
import com.BeeFramework.model.BusinessResponse;
import com.BeeFramework.view.RoundedWebImageView;
import com.BeeFramework.view.ToastView;
import com.androidquery.callback.AjaxStatus;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;

import net.galtenex.ecx.EcxApplication;
import net.galtenex.ecx.Model.CommentModel;
import net.galtenex.ecx.Model.OrderPublishModel;
import net.galtenex.ecx.Protocol.ORDER_INFO;
import net.galtenex.ecx.Protocol.orderpublishResponse;
import net.galtenex.ecx.R;
import net.galtenex.ecx.Utils.TLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 正在用车订单详情
 * 
 */
public class UseCarDetialActivity extends BaseActivity implements
		BusinessResponse, View.OnClickListener {

	private ImageView mcall;
	private TextView mname, mplate, mPingJia, mcarversion;
	private TextView mGoodrate, mprice;
	/**
	 * The small bar's max is set to 500 so the good rate can map onto it with fine steps. The big
	 * bar takes the user's own rating.
	 */
	private RatingBar ratingbar, bigratingbar;
	private RoundedWebImageView mAvatar;
	private EditText mCommentContent;

	// title
	private ImageView mBack;
	private TextView mTitle;
	private TextView mRight;
	private TextView mTvcomment;
	private ImageView mStarOne, mStarTwo, mStarThree, mStarFour, mStarFive;

	private LinearLayout mllPriceDetial, mllInvoice, mllComment, mllRecommend,mllHome;

	/**
	 * Falls back to 0 when the Intent has no "orderId" extra.
	 */
	private int orderId;
	private OrderPublishModel morderPublishModel;
	private AlertDialog calldialog;
	private Button cancel, sure;
	private TextView dialogmessage;

	protected ImageLoader publicImageLoader = ImageLoader.getInstance();


	/**
	 * Number used by the call dialog; it stays empty until the order info response fills it.
	 */
	private String mobile = "";
	private CommentModel mCommentModel;
	/**
	 * 0 means no rank chosen yet, which blocks sending a comment. Stars set it to 1-5, and the big
	 * bar sets it to its truncated rating.
	 */
	private int mCommentRank = 0;
	private ORDER_INFO mOrder_info;
	/**
	 * Two decimals: a good rate of 0.9 times 5 is shown as "4.50".
	 */
	DecimalFormat df = new DecimalFormat("#.00");
	private String price;
	/**
	 * Fare parts cached from the order response for PriceDetailActivity. Only time starts as an
	 * empty string; the others are null until the response.
	 */
	private String start, min, distance, time="";
	private int tip = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_usecardetial);
		orderId = getIntent().getIntExtra("orderId", 0);
		morderPublishModel = new OrderPublishModel(this);
		// The listener is registered before initdata sends the request so the reply reaches
		// OnMessageResponse.
		morderPublishModel.addResponseListener(this);
		// Views must exist before the request, since the response handler writes straight into
		// them.
		initview();
		initdata();
	}

	private void initdata() {
		morderPublishModel.publishgetorderinfo(orderId);
	}

	private void initview() {
		mCommentModel = new CommentModel(this);
		mCommentModel.addResponseListener(this);
		// One confirm dialog is built here and reused on every tap of the call icon.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = getLayoutInflater().inflate(R.layout.dialog_onorsure, null);
		builder.setView(view);
		calldialog = builder.create();
		cancel = (Button) view.findViewById(R.id.btn_cancel);
		sure = (Button) view.findViewById(R.id.btn_sure);
		dialogmessage = (TextView) view.findViewById(R.id.tv_message);
		mname = (TextView) findViewById(R.id.tv_name);
		mplate = (TextView) findViewById(R.id.tv_plate);
		mPingJia = (TextView) findViewById(R.id.tv_pingjia);
		mcarversion = (TextView) findViewById(R.id.tv_version);
		// TITLE
		mBack = (ImageView) findViewById(R.id.iv_back);
		mTitle = (TextView) findViewById(R.id.tv_title);
		mRight = (TextView) findViewById(R.id.tv_right);
		mGoodrate = (TextView) findViewById(R.id.tv_goodrate);
		mprice = (TextView) findViewById(R.id.tv_price);
		ratingbar = (RatingBar) findViewById(R.id.small_ratingbar);
		ratingbar.setMax(500);
		bigratingbar = (RatingBar) findViewById(R.id.big_ratingbar);
		bigratingbar
				.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

					@Override
					public void onRatingChanged(RatingBar ratingBar,
							float rating, boolean fromUser) {
						// The cast drops any fraction, so a rating of 3.5 becomes rank 3. The star
						// images are not redrawn here.
						mCommentRank = (int) rating;
						TLog.log(String.valueOf(mCommentRank));
					}
				});
		mStarOne = (ImageView) findViewById(R.id.d12_star_one);
		mStarOne.setOnClickListener(this);
		mStarTwo = (ImageView) findViewById(R.id.d12_star_two);
		mStarTwo.setOnClickListener(this);
		mStarThree = (ImageView) findViewById(R.id.d12_star_three);
		mStarThree.setOnClickListener(this);
		mStarFour = (ImageView) findViewById(R.id.d12_star_four);
		mStarFour.setOnClickListener(this);
		mStarFive = (ImageView) findViewById(R.id.d12_star_five);
		mStarFive.setOnClickListener(this);
		mCommentContent = (EditText) findViewById(R.id.et_commentcontent);
		mTvcomment = (TextView) findViewById(R.id.tv_comment);
		// 下面五个按钮
		mllPriceDetial = (LinearLayout) findViewById(R.id.ll_pricedetial);
		mllPriceDetial.setOnClickListener(this);
		mllInvoice = (LinearLayout) findViewById(R.id.ll_invoice);
		mllInvoice.setOnClickListener(this);
		mllComment = (LinearLayout) findViewById(R.id.ll_comment);
		mllComment.setOnClickListener(this);
		mllRecommend = (LinearLayout) findViewById(R.id.ll_recommend);
		mllRecommend.setOnClickListener(this);
		mllHome=(LinearLayout) findViewById(R.id.ll_home);
		mllHome.setOnClickListener(this);
		mAvatar = (RoundedWebImageView) findViewById(R.id.iv_avatar);

		mTitle.setText("用车详情");
		mRight.setText("举报");
		mRight.setVisibility(View.VISIBLE);
		mRight.setOnClickListener(this);
		mBack.setOnClickListener(this);
		mcall = (ImageView) findViewById(R.id.iv_calldricer);
		mcall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				calldialog.show();
				dialogmessage.setText("你确定要直接给"
						+ mname.getText().toString() + "打电话吗？");
				// Both button listeners are replaced on every show, so each tap only needs the
				// current mobile value.
				cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						calldialog.dismiss();
					}
				});
				sure.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						calldialog.dismiss();
						// ACTION_CALL dials at once without opening the dialer, and needs the
						// call-phone permission.
						Intent intent = new Intent(Intent.ACTION_CALL,
								Uri.parse("tel:" + mobile));
						startActivity(intent);
					}
				});
			}
		});


	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		// Replies from both models arrive here and are told apart by URL suffix.
		if (url.endsWith("/order/info")) {
			orderpublishResponse response = new orderpublishResponse();
			response.fromJson(jo);
			mOrder_info = response.order_info;
			// Shows the nickname when the employee has no real name.
			if (response.order_info.employee.name != null) {
				mname.setText(response.order_info.employee.name);
			} else {
				mname.setText(response.order_info.employee.nickname);
			}
			price = response.order_info.price;
			tip = response.order_info.tip;
			start = response.order_info.pricedetail.start;
			min = response.order_info.pricedetail.min;
			distance = response.order_info.pricedetail.distance;
			time = response.order_info.pricedetail.time;
			mobile = response.order_info.employee.mobile_phone;
			// comment_goodrate comes as a string. A value of 0.9 gives progress 450 of 500 and the
			// text "4.50".
			ratingbar.setProgress((int) (500.0 * Double
					.valueOf(response.order_info.employee.comment_goodrate)));
			mGoodrate.setText(df.format(5 * Double
					.valueOf(response.order_info.employee.comment_goodrate)));
			mprice.setText(response.order_info.price + "元");

			// The avatar is only loaded when a thumbnail URL is present, so the placeholder stays
			// otherwise.
			if (response.order_info.employee.avatar.thumb != null) {
				publicImageLoader.displayImage(
						response.order_info.employee.avatar.thumb, mAvatar,
						EcxApplication.options_head);
			}

			mplate.setText(response.order_info.car.license_plate);
			mcarversion.setText(response.order_info.car.car_version);

			// 设置评价
			if (response.order_info.employer_comment.rank != 0) {
				selectRank(response.order_info.employer_comment.rank);
				mllComment.setEnabled(false);
				mStarOne.setEnabled(false);
				mStarTwo.setEnabled(false);
				mStarThree.setEnabled(false);
				mStarFour.setEnabled(false);
				mStarFive.setEnabled(false);
				mTvcomment.setText("您已评价");
				mPingJia.setText("已评价");
				mCommentContent.setEnabled(false);
				// With no stored text the hint is cleared so the locked box appears empty.
				if (response.order_info.employer_comment.content.text == null) {
					mCommentContent.setHint("");
				} else {
					mCommentContent
							.setText(response.order_info.employer_comment.content.text);
				}
				bigratingbar.setRating(response.order_info.employer_comment.rank);
				bigratingbar.setIsIndicator(true);
			}

		}
		// After a successful send, the screen closes so the user cannot submit again.
		if (url.endsWith("/comment/send")) {
			ToastView toast = new ToastView(UseCarDetialActivity.this,
					getString(R.string.evaluate_success));
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_right:
			Intent intentG0=new Intent(UseCarDetialActivity.this, G0_ReportActivity.class);
			intentG0.putExtra("orderId",orderId);
			startActivity(intentG0);
			break;
		// Passes the cached fare fields as they stand. Before the order info arrives they are null
		// or 0, apart from time, which is "".
		case R.id.ll_pricedetial:
			Intent intent = new Intent(UseCarDetialActivity.this,
					PriceDetailActivity.class);
			intent.putExtra("price", price);
			intent.putExtra("tip", tip);
			intent.putExtra("start", start);
			intent.putExtra("min", min);
			intent.putExtra("distance", distance);
			intent.putExtra("time", time);
			TLog.log(price + " " + tip + " " + start + " " + min + " "
					+ distance + " " + time);
			startActivity(intent);
			break;
		case R.id.ll_invoice:
			Intent intentIn = new Intent(UseCarDetialActivity.this,
					InvoiceActivity.class);
			intentIn.putExtra("orderId", orderId);
			startActivity(intentIn);
			break;
		case R.id.d12_star_one:
			selectRank(1);
			break;
		case R.id.d12_star_two:
			selectRank(2);
			break;
		case R.id.d12_star_three:
			selectRank(3);
			break;
		case R.id.d12_star_four:
			selectRank(4);
			break;
		case R.id.d12_star_five:
			selectRank(5);
			break;
		case R.id.ll_comment:
			// The break inside the if ends the whole switch, so nothing is sent until a rank is
			// picked.
			if (mCommentRank == 0) {
				ToastView toast = new ToastView(this,
						getString(R.string.please_choose_servic_evaluation));
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				break;
			}
			// Sending waits until the order info has loaded.
			if(mOrder_info!=null){
				mCommentModel.comment(mCommentContent.getText().toString(),
						mCommentRank, orderId);
			}
			break;
		case R.id.ll_recommend:
			startActivity(new Intent(this, RecommendActivity.class));
			break;
		// Opens the main screen and finishes this one so back does not return here.
		case R.id.ll_home:
			startActivity(new Intent(this, MainActivity.class));
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * First turns every star off, then lights the first rank stars. Rank 3 lights one to three; 0
	 * leaves all off; anything above 5 acts like 5. It also stores the rank for sending.
	 */
	private void selectRank(int rank) {
		mCommentRank = rank;
		mStarOne.setImageResource(R.drawable.ic_start_off);
		mStarTwo.setImageResource(R.drawable.ic_start_off);
		mStarThree.setImageResource(R.drawable.ic_start_off);
		mStarFour.setImageResource(R.drawable.ic_start_off);
		mStarFive.setImageResource(R.drawable.ic_start_off);
		if (rank > 0)
			mStarOne.setImageResource(R.drawable.ic_start_on);
		if (rank > 1)
			mStarTwo.setImageResource(R.drawable.ic_start_on);
		if (rank > 2)
			mStarThree.setImageResource(R.drawable.ic_start_on);
		if (rank > 3)
			mStarFour.setImageResource(R.drawable.ic_start_on);
		if (rank > 4)
			mStarFive.setImageResource(R.drawable.ic_start_on);
	}

}
