/*
 * Shows a ride request handed in through the intent, lets the user choose one-way or round trip
 * and add a tip, then publishes the order and moves to the waiting screen. onCreate builds the
 * views and both dialogs before initdata fills the labels from the request. The model is created
 * after that, and this activity registers as its listener so the publish reply reaches
 * OnMessageResponse. The one request object is shared by the price label, the commit path and the
 * next screen, and amounts in it are in hundredths of a yuan, the labels dividing by 100.
 */
package net.galtenex.ecx.Activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.BeeFramework.activity.BaseActivity;
import com.BeeFramework.model.BusinessResponse;
import com.BeeFramework.view.ToastView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.androidquery.callback.AjaxStatus;

import net.galtenex.ecx.Model.OrderPublishModel;
import net.galtenex.ecx.Protocol.orderpublishRequest;
import net.galtenex.ecx.Protocol.orderpublishResponse;
import net.galtenex.ecx.R;

import org.json.JSONException;
import org.json.JSONObject;

public class CallcarActivity extends BaseActivity implements OnClickListener,BusinessResponse{
	private Button mcommit;
	private TextView mtvcancel,mtvstart, mtvend,mtvprice,mtvtype,mtvtip;
	private LinearLayout mllone,mlldouble,mstart,mend,mtype,mTip;
	private ImageView mivone,mivdouble;
	private AlertDialog callcardialog,mChangedialog;
	private int typeId;
	private EditText mEtdialog;
	private Button dialog_btn_sure;
	String city="";
	private OrderPublishModel morderPublishModel;
	private orderpublishRequest request;
	private LatLng startLL = null;
	private LatLng targetLL = null;
	RoutePlanSearch mSearch = null;
	RouteLine route = null;
	/**
	 * Tip in hundredths of a yuan, the typed whole amount times 100. It stays 0 until the tip
	 * dialog confirms a value and is passed with every publish.
	 */
	private int tip=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_callcar);
		initview();
		initdata();
		morderPublishModel=new OrderPublishModel(this);
		morderPublishModel.addResponseListener(this);
		mSearch = RoutePlanSearch.newInstance();
	}
	/**
	 * Reads the serialized request and the city from the launching intent and fills the labels
	 * from the request. The price label rounds offer_price / 100.0, so 1250 shows 预估13元, since
	 * Math.round takes 12.5 up. The type label always starts as one-way (单程).
	 */
	private void initdata(){
		Intent intent=getIntent();
		if (intent.getSerializableExtra("request")!=null) {
			request=(orderpublishRequest) intent.getSerializableExtra("request");
			startLL = new LatLng(request.starting.lat, request.starting.lon);
			targetLL = new LatLng(request.destination.lat, request.destination.lon);
			typeId=request.service_type_id;
		}
		city=intent.getStringExtra("city");
		mtvstart.setText(request.starting.building);
		mtvend.setText(request.destination.building);
		mtvprice.setText("预估"+Math.round(request.offer_price/100.0)+"元");
		mtvtype.setText("单程");
	}

	/**
	 * Any animation pair a caller asks for is replaced by this screen's own open and close
	 * animations.
	 */
	@Override
	public void overridePendingTransition(int enterAnim, int exitAnim) {
		super.overridePendingTransition(R.anim.activity_open, R.anim.activity_close); 
	}

	/**
	 * Both dialogs come from one builder. setView is called again before the second create, so
	 * each dialog gets its own inflated layout, and the views found in each are kept as fields for
	 * the click handlers.
	 */
	private void initview(){
		mcommit=(Button) findViewById(R.id.btn_commit);
		mstart=(LinearLayout) findViewById(R.id.ll_start);
		mend=(LinearLayout) findViewById(R.id.ll_end);
		mtype=(LinearLayout) findViewById(R.id.ll_type);
		mTip=(LinearLayout) findViewById(R.id.ll_tip);
		mtvcancel=(TextView) findViewById(R.id.tv_cancel);
		mtvstart=(TextView) findViewById(R.id.tv_start);
		mtvend=(TextView) findViewById(R.id.tv_end);
		mtvprice=(TextView) findViewById(R.id.tv_price);
		mtvtype=(TextView) findViewById(R.id.tv_type);
		mtvtip=(TextView) findViewById(R.id.tv_tip);
		mTip.setOnClickListener(this);
		mcommit.setOnClickListener(this);
		mstart.setOnClickListener(this);
		mend.setOnClickListener(this);
		mtvcancel.setOnClickListener(this);
		mtype.setOnClickListener(this);
		AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.Theme_Transparent);
		LayoutInflater inflater=getLayoutInflater();
	    View view = inflater.inflate(R.layout.dialog_callcartype, null);
	    builder.setView(view);
	    callcardialog=builder.create();
	    mllone=(LinearLayout) view.findViewById(R.id.dialog_one);
	    mlldouble=(LinearLayout) view.findViewById(R.id.dialog_double);
	    mivone=(ImageView) view.findViewById(R.id.dialog_one_img);
	    mivdouble=(ImageView) view.findViewById(R.id.dialog_double_img);
	    View changeview = inflater.inflate(R.layout.dialog_tip, null);
	    builder.setView(changeview);
	    mChangedialog=builder.create();
	    mEtdialog=(EditText) changeview.findViewById(R.id.et_changemessage);
	    dialog_btn_sure=(Button) changeview.findViewById(R.id.btn_changemessage_sure);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_commit:
			// The type label is the only record of the choice. Round trip publishes price, distance
			// and duration doubled, then halves them back, so a second press doubles them only once.
			if (mtvtype.getText().toString().equals("往返")) {
				request.offer_price=request.offer_price*2;
				request.offer_distance=request.offer_distance*2;
				request.offer_duration=request.offer_duration*2;
				morderPublishModel.publish(request,tip);
				request.offer_price=request.offer_price/2;
				request.offer_distance=request.offer_distance/2;
				request.offer_duration=request.offer_duration/2;
			}else {
				morderPublishModel.publish(request,tip);
			}
			break;
		case R.id.tv_cancel:
			finish();
			break;
			// Ticks the row that matches the current label. Fresh listeners are then set on both
			// rows each time the dialog opens, each replacing the one set before.
			case R.id.ll_type:
				String type=mtvtype.getText().toString();
				callcardialog.show();
				// Fixed size in pixels, set after show: the first show sizes a floating window to
				// its content.
				callcardialog.getWindow().setLayout(600, 410);
				if (type.equals("单程")) {
					mivone.setVisibility(View.VISIBLE);
					mivdouble.setVisibility(View.GONE);
				}else {
					mivdouble.setVisibility(View.VISIBLE);
					mivone.setVisibility(View.GONE);
				}
				mllone.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mtvtype.setText("单程");
					mtvprice.setText("预估"+Math.round(request.offer_price/100.0)+"元");
					callcardialog.dismiss();
				}
			});
			// Round trip changes only the shown price here: 1250 shows 预估25元. The request itself
			// stays one-way until commit doubles it.
			mlldouble.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mtvtype.setText("往返");
					mtvprice.setText("预估"+Math.round((request.offer_price*2)/100.0)+"元");
					callcardialog.dismiss();
				}
			});
				break;
			// The field is cleared and limited to digits each time the dialog opens, before the
			// confirm handler reads it.
			case R.id.ll_tip:
				mChangedialog.show();
				mEtdialog.setText("");
				mEtdialog.setHint("请输入小费金额");
				mEtdialog.setInputType(InputType.TYPE_CLASS_NUMBER);
				dialog_btn_sure.setTextColor(getResources().getColor(R.color.white));
			dialog_btn_sure.setOnClickListener(new OnClickListener() {
	
				@Override
				public void onClick(View v) {
					String tipnum=mEtdialog.getText().toString();
					// An empty field returns before dismiss, so the dialog stays open with a
					// toast.
					if (tipnum.equals("")) {
						Toast.makeText(CallcarActivity.this, "小费金额不能为空", Toast.LENGTH_SHORT).show();
						return;
					} else {
						// Only these spellings of zero are taken as no tip. Other input is parsed
						// and scaled, so 5 sets tip to 500 and shows 5元.
						if(tipnum.equals("000")||tipnum.equals("00")||tipnum.equals("0")){
							mtvtip.setText("0元");
							tip=0;
						}else{
							mtvtip.setText(tipnum+"元");
							tip=Integer.parseInt(tipnum)*100;
						}
						
					}
					mChangedialog.dismiss();
				}});
				break;
		default:
			break;
		}
	}

	/**
	 * Only the publish reply is handled. It is parsed for order_info, which goes with the request
	 * to WaitCarActivity, and then this screen closes.
	 */
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		if (url.endsWith("/order/publish")) {
			orderpublishResponse response = new orderpublishResponse();
			response.fromJson(jo);
			ToastView toast = new ToastView(this, getString(R.string.public_success));
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			Intent intent=new Intent(this,WaitCarActivity.class);
			intent.putExtra("request", request);
			intent.putExtra("order_info", response.order_info);
			startActivity(intent);
			finish();
		}
	}

}
