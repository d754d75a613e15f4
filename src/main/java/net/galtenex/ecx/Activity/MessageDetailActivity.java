/*
 * Shows the text of one message, passed in the message_content extra, under a fixed title, with a
 * back arrow that closes the screen.
 */
package net.galtenex.ecx.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.BeeFramework.activity.BaseActivity;

import net.galtenex.ecx.R;

/**
 * 消息详情：显示消息中心传来的 message_content。
 */
public class MessageDetailActivity extends BaseActivity {
	private ImageView mBack;
	private TextView mTitle;
	private TextView mContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_message_detail);
		mBack = (ImageView) findViewById(R.id.iv_back);
		mTitle = (TextView) findViewById(R.id.tv_title);
		mTitle.setText("消息详情");
		mContent = (TextView) findViewById(R.id.tv_content);
		// A missing extra gives null, which the TextView shows as empty text.
		mContent.setText(getIntent().getStringExtra("message_content"));
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
