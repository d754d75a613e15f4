/*
 * Shows the user agreement page from its layout, with a fixed title and a back arrow that finishes
 * the activity; it keeps no state and returns no result.
 */
package net.galtenex.ecx.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.BeeFramework.activity.BaseActivity;

import net.galtenex.ecx.R;

/**
 * 用户协议（短信登录页的 ll_statement 打开）。
 */
public class StatementActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_statement);
		((TextView) findViewById(R.id.tv_title)).setText("用户协议");
		((ImageView) findViewById(R.id.iv_back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
