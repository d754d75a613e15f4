/*
 * Shows the about screen: a fixed title, a back arrow that closes it, and the app's own version
 * name, read from the package manager and formatted into the about_version string.
 */
package net.galtenex.ecx.Activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.BeeFramework.activity.BaseActivity;

import net.galtenex.ecx.R;

/**
 * 关于我们（侧边栏打开）：版本号与简介。
 */
public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_about);
		((TextView) findViewById(R.id.tv_title)).setText("关于我们");
		((ImageView) findViewById(R.id.iv_back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Stays null when the package lookup fails, and is then shown as an empty string rather
		// than as the text null.
		String version = null;
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		((TextView) findViewById(R.id.tv_version)).setText(
				getString(R.string.about_version, version == null ? "" : version));
	}
}
