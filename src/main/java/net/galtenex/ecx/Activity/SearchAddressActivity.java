/*
 * Lets the user pick an address: text typed into the search box is sent as an asynchronous Baidu
 * suggestion request for the city passed in the intent, and the results fill a list below a fixed
 * header row for the current location. onCreate must create mSuggestionSearch and register this
 * activity as its listener before any suggestionSearch call, including the one it makes itself for
 * type "start". Suggestions land in suggestionInfos, a list shared with the adapter, and a Handler
 * message triggers the refresh. Tapping a row opens SearchAddressResultActivity with that point's
 * coordinates; a pick returned with result code 0 is passed back to this screen's caller, while
 * Back returns result code 1.
 */
package net.galtenex.ecx.Activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.BeeFramework.activity.BaseActivity;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import net.galtenex.ecx.R;
import net.galtenex.ecx.Utils.SimpleTextWatcher;
import net.galtenex.ecx.Utils.TLog;

public class SearchAddressActivity extends BaseActivity implements AdapterView.OnItemClickListener, OnGetSuggestionResultListener,View.OnClickListener {
    private Context mContext;
    private EditText searchEt;
    private ImageView clearIv;


    private String type;
    public String searchStr;
    private String mAddress;
    private String mCity;

    /**
     * Shared by reference with mAdapter. onGetSuggestionResult clears and refills this same list
     * instead of replacing it, so the adapter shows the new data once notifyDataSetChanged runs.
     */
    private List<SuggestionResult.SuggestionInfo> suggestionInfos = new ArrayList<>();
    private SuggestionAdapter mAdapter;
    private ListView addressLv;
    private View headerView;
    private TextView headerLocalNameTv;
    private TextView headerLocalAddressTv;
    private ImageView headerLeftIv;
    private TextView footerView;
    private boolean hasLvHeader,hasLvFooter;
    /**
     * Built from the intent's lat and lon extras, each defaulting to 0 when absent; this is the
     * point sent when the header row is tapped.
     */
    private LatLng startLL;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_address);

        mContext = this;
        // 初始化建议搜索模块，注册建议搜索事件监听
        mSuggestionSearch = SuggestionSearch.newInstance();
        mSuggestionSearch.setOnGetSuggestionResultListener(this);

        searchEt = (EditText) findViewById(R.id.et_search);
        clearIv = (ImageView) findViewById(R.id.iv_clear_search);
        addressLv = (ListView) findViewById(R.id.address_list_lv);
        addressLv.setSelector(R.drawable.item_address_selector);

        Intent intent = getIntent();
        type = intent.getStringExtra("type");
        searchStr = intent.getStringExtra("search_str");
        mAddress = intent.getStringExtra("address");
        mCity= intent.getStringExtra("city");
        startLL = new LatLng(intent.getDoubleExtra("lat",0), intent.getDoubleExtra("lon",0));

        mAdapter = new SuggestionAdapter(this,suggestionInfos);
        // The adapter gets the initial query too, so it starts with the same text the search uses.
        mAdapter.setSearchStr(searchStr);

        addressLv.setAdapter(mAdapter);


        headerView = View.inflate(this, R.layout.item_address, null);

        headerLocalAddressTv = (TextView) headerView.findViewById(R.id.location_address_tv);
        headerLocalNameTv = (TextView) headerView.findViewById(R.id.location_name_tv);
        headerLeftIv = (ImageView) headerView.findViewById(R.id.left_imageview);

        Spannable headerNameStr = new SpannableString("当前位置");
        // The colour covers the whole label.
        headerNameStr.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue_4e93e3)),0,headerNameStr.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        headerLocalNameTv.setText(headerNameStr);
        headerLeftIv.setImageResource(R.drawable.search);
        headerLocalAddressTv.setText(mAddress);

        // Adding the header shifts list positions by one: position 0 is this row and suggestion i
        // sits at position i + 1, which onItemClick undoes.
        addressLv.addHeaderView(headerView);
        addressLv.setOnItemClickListener(this);
        // For destination searches a footer text view filling its parent is built and the input
        // hint is set.
        if (type.equals("destination")){
            footerView = new TextView(this);
            footerView.setText("清除历史记录");
            footerView.setTextColor(mContext.getResources().getColor(R.color.blue_303c52));
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            footerView.setLayoutParams(lp);
            searchEt.setHint("您要到哪里去?");
        }

        // For a start search the box is prefilled and searched at once. The cursor goes to the end
        // of the text, or to index 11 when the text is longer; e.g. a 15-character address puts it
        // after the 11th character, a 7-character one after the 7th.
        if (type.equals("start")){
            searchEt.setText(searchStr);
            if (searchStr.length()>11){
                searchEt.setSelection(11);
            }else {
                searchEt.setSelection(searchStr.length());
            }
            suggestionSearch();
        }
        // The watcher is attached after the prefill, so setText above does not fire onTextChanged;
        // only the explicit suggestionSearch call runs for that text.
        searchEt.addTextChangedListener(mSearchWatcher);
        searchEt.setOnEditorActionListener(editorActionListener);
        clearIv.setOnClickListener(this);
	}

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_clear_search:
                // Clearing the text fires the watcher, which hides the clear icon and calls
                // suggestionSearch with an empty string, so the empty-place toast appears.
                searchEt.setText("");
                break;
        }
    }

    private SuggestionSearch mSuggestionSearch;
    private TextWatcher mSearchWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            TLog.log(s.toString());
            // The clear icon is visible only while the box holds text.
            clearIv.setVisibility(TextUtils.isEmpty(s)?View.INVISIBLE:View.VISIBLE);
            searchStr = s.toString();
            mAdapter.setSearchStr(searchStr);
            suggestionSearch();
        }
    };

    /**
     * Sends a request only when both the query and the city are non-empty; otherwise it shows a
     * toast and the list is left as it was. Results arrive later in onGetSuggestionResult.
     */
    private void suggestionSearch() {
        if (!TextUtils.isEmpty(searchStr)&&!TextUtils.isEmpty(mCity)) {
            // 百度地图suggest搜索是异步的，所以请求发出后，不能立马得到结果，需要通过设置监听器来获取
            mSuggestionSearch
                    .requestSuggestion((new SuggestionSearchOption())
                            .keyword(searchStr).city(mCity));

        } else {
            Toast.makeText(this,"地点不能为空",Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onGetSuggestionResult(SuggestionResult result) {
        // A null result or a null suggestion list leaves the previous list on screen unchanged.
        if (result == null || result.getAllSuggestions() == null) {
            return;
        }
        suggestionInfos.clear();
        suggestionInfos.addAll(result.getAllSuggestions());
        // The refresh goes through lvHandler, which runs on the looper it was created with; here
        // that is the main thread, since the field is set while the activity is constructed.
        lvHandler.sendEmptyMessage(0);
    }

    private Handler lvHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0){
                mAdapter.notifyDataSetChanged();
            }
        }
    };
    private TextView.OnEditorActionListener editorActionListener =
            new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean flag = false;
                    // Only the Done action is consumed: it searches again and hides the keyboard.
                    // Other actions return false so default handling continues.
                    switch (actionId) {
                        case EditorInfo.IME_ACTION_DONE:
                            suggestionSearch();
                            CloseKeyBoard();
                            flag = true;
                            break;
                    }
                    return flag;
                }
            };

    private void CloseKeyBoard(){
        InputMethodManager imm =  (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchEt.getWindowToken(),0);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id){
        TLog.log("position----"+position);
        // Position 0 is the header row for the current location.
        if(position == 0){
            if (startLL == null){
                Toast.makeText(this,"此位置范围太广啦~~",Toast.LENGTH_SHORT).show();
                return;
            }  else {
                Intent intent = new Intent(SearchAddressActivity.this, SearchAddressResultActivity.class);
                intent.putExtra("lon",startLL.longitude);
                intent.putExtra("lat",startLL.latitude);
                startActivityForResult(intent, 0);
            }

        }else{
            // Subtract the header row to index into suggestionInfos; e.g. list position 3 maps to
            // suggestion 2.
            int mPosition = position -1;
            // searchStr takes the chosen suggestion's key before its point is checked, so it
            // changes even when the toast path returns.
            searchStr = suggestionInfos.get(mPosition).key;
            LatLng ll = suggestionInfos.get(mPosition).pt;
            // A suggestion without a point has no coordinates to pass on, so a toast is shown
            // instead.
            if(ll == null){
                Toast.makeText(this,"此位置范围太广啦~~",Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent(SearchAddressActivity.this, SearchAddressResultActivity.class);
            intent.putExtra("lon",ll.longitude);
            intent.putExtra("lat",ll.latitude);
            // Request code 0; the answer comes back through onActivityResult.
            startActivityForResult(intent, 0);
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 0 with a pick is forwarded to our caller, and this screen then closes.
        // 0 is also Activity.RESULT_CANCELED, which a child returns with no data when it finishes
        // without setting a result; this screen then stays.
        if(resultCode==0 && data != null){
            setResult(0, data);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Releases the suggestion search instance created in onCreate.
        mSuggestionSearch.destroy();
        super.onDestroy();
    }
    @SuppressLint("NewApi")
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back reports result code 1 to the caller, distinct from the 0 used for a forwarded pick,
        // and is consumed; any other key goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(1);
            finish();
        }
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }
}
