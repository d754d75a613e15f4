/*
 * Shows the phone number passed in and offers a button to change it. Pressing the button opens
 * ChangeMobileActivity with the password extra passed along, and this screen closes so Back does
 * not return to it.
 */
package net.galtenex.ecx.Activity;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.BeeFramework.activity.BaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import net.galtenex.ecx.R;

public class ChangeMobileOneActivity extends BaseActivity implements OnClickListener{
	@ViewInject(R.id.iv_back)
	private ImageView mBack;
	@ViewInject(R.id.tv_title)
	private TextView mTitle;
	@ViewInject(R.id.tv_mobile)
	private TextView mMobile;
	@ViewInject(R.id.btn_change)
	private TextView mChange;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changemobileone);
		ViewUtils.inject(this);
		initview();
	}
	private void initview(){
		mMobile.setText(getIntent().getStringExtra("mobile"));
		mTitle.setText("手机号");
		mBack.setOnClickListener(this);
		mChange.setOnClickListener(this);
		// Gives the change button its green-bordered white background.
		GradientDrawable drawable = new GradientDrawable();  
		// A 1-pixel green border on white.
		drawable.setShape(GradientDrawable.RECTANGLE);  
		drawable.setStroke(1,getResources().getColor(R.color.main_green));   
		drawable.setColor(getResources().getColor(R.color.white));
		mChange.setBackgroundDrawable(drawable);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_change:
			// The password is only relayed here; this screen never reads it.
			Intent intent=new Intent(this, ChangeMobileActivity.class);
			intent.putExtra("password", getIntent().getStringExtra("password"));
			startActivity(intent);
			finish();
			break;
			case R.id.iv_back:
				finish();
		default:
			break;
		}
	}

	
}
