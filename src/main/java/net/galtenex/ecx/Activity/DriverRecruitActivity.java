/*
 * Shows the driver recruitment page from its layout, with a fixed title and a back arrow that
 * finishes the activity; it keeps no state and returns no result.
 */
package net.galtenex.ecx.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.BeeFramework.activity.BaseActivity;

import net.galtenex.ecx.R;

/**
 * 司机招募（侧边栏打开）。
 */
public class DriverRecruitActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_driver_recruit);
		((TextView) findViewById(R.id.tv_title)).setText("司机招募");
		((ImageView) findViewById(R.id.iv_back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
