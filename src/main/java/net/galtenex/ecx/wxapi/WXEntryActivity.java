/*
 * Opens the system share chooser with an invite text built from the invitecode extra, then
 * finishes right after launching it, so this screen closes while the chooser is shown.
 */
package net.galtenex.ecx.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.BeeFramework.activity.BaseActivity;

import net.galtenex.ecx.R;

/**
 * 分享邀请码：用系统的分享选择器发出邀请文字，然后关闭。
 */
public class WXEntryActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// RecommendActivity passes the shown code as a CharSequence.
		CharSequence invitecode = getIntent().getCharSequenceExtra("invitecode");
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		// A missing code is formatted as an empty string, so the text never carries the word null.
		share.putExtra(Intent.EXTRA_TEXT,
				getString(R.string.share_invite_text, invitecode == null ? "" : invitecode));
		startActivity(Intent.createChooser(share, getString(R.string.share_invite_title)));
		finish();
	}
}
