/*
 * Shows the message list held by MessageListModel in a pull-to-refresh XListView. Cached messages
 * are shown first, then a network fetch starts. Each "/message/all" reply rebinds the adapter to
 * the model's publicMessageList and turns loading more on or off from publicMore. Tapping a
 * message marks an unread one as read and opens MessageDetailActivity with its content. The list
 * is fetched again on resume, on pull-to-refresh, and when an EventBus message with what 0 or
 * RECEIVE_ORDER_PUSH arrives. The EventBus registration lasts from initView until onDestroy.
 */
package net.galtenex.ecx.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.BeeFramework.activity.BaseActivity;
import com.BeeFramework.model.BusinessResponse;
import com.androidquery.callback.AjaxStatus;
import de.greenrobot.event.EventBus;
import com.external.maxwin.view.IXListViewListener;
import com.external.maxwin.view.XListView;

import net.galtenex.ecx.Adapter.MessageAdapter;
import net.galtenex.ecx.Model.MessageListModel;
import net.galtenex.ecx.Protocol.MESSAGE;
import net.galtenex.ecx.MessageConstant;
import net.galtenex.ecx.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息中心
 * 
 */
public class MessageCenterActivity extends BaseActivity implements IXListViewListener, BusinessResponse
{
	private TextView mTitle;
	private ImageView mBack;
	private int mMessageId = -1;
	private MessageAdapter mMessageAdapter;
	private MessageListModel mMessageListModel;
	private XListView xlv;
	private int CURRENT_LISTVIEW_ITEM_POSITION = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_center);
		initView();
		initLisenter();
	}
	
	private void initView()
	{
		mTitle = (TextView) findViewById(R.id.tv_title);
		mTitle.setText("消息中心");
		mBack = (ImageView) findViewById(R.id.iv_back);
		xlv = (XListView) findViewById(R.id.message_listview);
		xlv.setXListViewListener(this, 1);
		xlv.setPullLoadEnable(true);
		xlv.setRefreshTime();
		mMessageListModel = new MessageListModel(this);
		mMessageListModel.addResponseListener(this);
		
		// The cache is loaded before the request so the screen can show old messages while it
		// waits. If the cache is empty, no adapter is created here, and setAdapterCont builds it
		// when the reply comes.
		mMessageListModel.loadCacheMsg();
		mMessageListModel.getList();
		if (mMessageListModel.publicMessageList != null && mMessageListModel.publicMessageList.size() > 0)
		{
			mMessageAdapter = new MessageAdapter(this, mMessageListModel.publicMessageList, true);
			xlv.setAdapter(mMessageAdapter);
			// The footer stays hidden until a network reply calls loadMoreShow.
			xlv.loadMoreHide();
		}
		
		xlv.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// position counts the list's header row, so 1 is subtracted to index
				// publicMessageList. The header and footer rows pick no message.
				if (position < 1 || position > mMessageListModel.publicMessageList.size())
				{
					return;
				}
				MESSAGE mMessage = mMessageListModel.publicMessageList.get(position - 1);
				mMessageId = mMessage.id;
				if (mMessage.is_readed == 0)
				{
					// id未读状态
					mMessageListModel.read(mMessageId);
				}
				Intent intent = new Intent(MessageCenterActivity.this, MessageDetailActivity.class);
				intent.putExtra("message_content", mMessage.content);
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
		
		// The guard avoids registering twice, which EventBus rejects with an exception.
		if (!EventBus.getDefault().isRegistered(this))
		{
			EventBus.getDefault().register(this);
		}
	}
	
	@Override
	protected void onDestroy()
	{
		if (EventBus.getDefault().isRegistered(MessageCenterActivity.this))
		{
			EventBus.getDefault().unregister(this);
		}
		super.onDestroy();
	}
	
	private void initLisenter()
	{
		mBack.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				MessageCenterActivity.this.finish();
			}
		});
	}
	
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException
	{
		// Both indicators are stopped for every reply, whatever its URL, so a pull or a load-more
		// never stays spinning.
		xlv.stopRefresh();
		xlv.stopLoadMore();
		if (url.endsWith("/message/all"))
		{
			setAdapterCont();
			// A publicMore of 0 means the server has no further pages, so pulling up to load more
			// is disabled.
			if (mMessageListModel.publicMore == 0)
			{
				xlv.setPullLoadEnable(false);
			}
			else
			{
				xlv.setPullLoadEnable(true);
			}
		}
	}
	
	/**
	 * 刷新内容数据
	 */
	private void setAdapterCont()
	{
		xlv.loadMoreShow();
		if (mMessageAdapter == null)
		{
			mMessageAdapter = new MessageAdapter(this, mMessageListModel.publicMessageList, true);
			xlv.setAdapter(mMessageAdapter);
		}
		else
		{
			// Points the adapter at the model's current list object before redrawing, in case the
			// model replaced it.
			mMessageAdapter.publicList = mMessageListModel.publicMessageList;
			mMessageAdapter.notifyDataSetChanged();
		}
	}
	
	public void onEvent(Object event)
	{
		// This handler receives every event posted to the default bus. Any event that is not an
		// android.os.Message fails the cast with a ClassCastException.
		Message message = (Message) event;
		if (message.what == 0 || message.what == MessageConstant.RECEIVE_ORDER_PUSH)
		{
			mMessageListModel.getList();
		}
	}
	
	@Override
	public void onRefresh(int id)
	{
		mMessageListModel.getList();
	}
	
	@Override
	public void onLoadMore(int id)
	{
		mMessageListModel.getListMore();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		// Saves the first visible row so that onResume can scroll back to it after the refetch.
		CURRENT_LISTVIEW_ITEM_POSITION = xlv.getFirstVisiblePosition();
	}
	
	@Override
	public void onResume()
	{
		// Runs on every return to the screen, including the first start, when getList in initView
		// has already been called. The saved position is 0 the first time.
		mMessageListModel.getListnoProgress();
		xlv.setSelection(CURRENT_LISTVIEW_ITEM_POSITION);
		super.onResume();
		
	}
}
