/*
 * Stand-in for XListView (com.external.maxwin.view): a ListView with a pull-down header row and a
 * "load more" footer row, both built in code. The header is row 0, so adapter rows start at
 * position 1. Pulling the list down at its top past the header's height calls onRefresh(id);
 * tapping the footer, or pulling up at the bottom, calls onLoadMore(id).
 */
package com.external.maxwin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class XListView extends ListView {
    /** The pull moves the header by this fraction of the finger's way. */
    private static final float PULL_RATIO = 0.5f;

    private final LinearLayout mHeaderContent;
    private final TextView mHeaderHint;
    private final TextView mHeaderTime;
    private final LinearLayout mFooterView;
    private final TextView mFooterHint;
    private final int mTriggerHeight;

    private IXListViewListener mListener;
    private int mListenerId;
    private boolean mEnablePullRefresh = true;
    private boolean mEnablePullLoad;
    private boolean mLoadMoreHidden;
    private boolean mRefreshing;
    private boolean mLoading;
    private boolean mFooterAdded;
    private float mLastY = -1;
    private float mPullUp;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTriggerHeight = (int) (60 * context.getResources().getDisplayMetrics().density);

        LinearLayout header = new LinearLayout(context);
        mHeaderContent = new LinearLayout(context);
        mHeaderContent.setOrientation(LinearLayout.VERTICAL);
        mHeaderContent.setGravity(Gravity.CENTER);
        mHeaderHint = new TextView(context);
        mHeaderHint.setText("下拉刷新");
        mHeaderTime = new TextView(context);
        mHeaderContent.addView(mHeaderHint);
        mHeaderContent.addView(mHeaderTime);
        header.addView(mHeaderContent, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
        addHeaderView(header, null, false);

        mFooterView = new LinearLayout(context);
        mFooterHint = new TextView(context);
        mFooterHint.setGravity(Gravity.CENTER);
        mFooterHint.setPadding(0, mTriggerHeight / 4, 0, mTriggerHeight / 4);
        mFooterHint.setText("查看更多");
        mFooterHint.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        mFooterView.addView(mFooterHint, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
        updateFooter();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The footer goes in once, after the header, so that it stays the last row.
        if (!mFooterAdded) {
            mFooterAdded = true;
            addFooterView(mFooterView, null, false);
        }
        super.setAdapter(adapter);
    }

    public void setXListViewListener(IXListViewListener listener, int id) {
        mListener = listener;
        mListenerId = id;
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        if (!enable) {
            setHeaderHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        updateFooter();
    }

    /** Hides the footer row until loadMoreShow. */
    public void loadMoreHide() {
        mLoadMoreHidden = true;
        updateFooter();
    }

    public void loadMoreShow() {
        mLoadMoreHidden = false;
        updateFooter();
    }

    /** Shows the present time as the last refresh in the header. */
    public void setRefreshTime() {
        mHeaderTime.setText("最后更新: "
                + new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date()));
    }

    public void stopRefresh() {
        if (mRefreshing) {
            mRefreshing = false;
            setRefreshTime();
            mHeaderHint.setText("下拉刷新");
            // The header snaps shut at once in this stub, whereas the library's XListView scrolls
            // it back to height zero with a Scroller.
            setHeaderHeight(0);
        }
    }

    public void stopLoadMore() {
        if (mLoading) {
            mLoading = false;
            mFooterHint.setText("查看更多");
        }
    }

    private void updateFooter() {
        mFooterHint.setVisibility(mEnablePullLoad && !mLoadMoreHidden ? VISIBLE : GONE);
    }

    private int getHeaderHeight() {
        return mHeaderContent.getLayoutParams().height;
    }

    private void setHeaderHeight(int height) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mHeaderContent.getLayoutParams();
        params.height = Math.max(0, height);
        mHeaderContent.setLayoutParams(params);
    }

    private void startLoadMore() {
        if (mEnablePullLoad && !mLoadMoreHidden && !mLoading) {
            mLoading = true;
            mFooterHint.setText("正在加载...");
            if (mListener != null) {
                mListener.onLoadMore(mListenerId);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                mPullUp = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mLastY < 0) {
                    mLastY = ev.getRawY();
                }
                float dy = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                if (mEnablePullRefresh && !mRefreshing && getFirstVisiblePosition() == 0
                        && (dy > 0 || getHeaderHeight() > 0)) {
                    setHeaderHeight(getHeaderHeight() + (int) (dy * PULL_RATIO));
                    mHeaderHint.setText(getHeaderHeight() >= mTriggerHeight ? "松开刷新" : "下拉刷新");
                    setSelection(0);
                    return true;
                }
                if (getLastVisiblePosition() == getCount() - 1 && dy < 0) {
                    // The upward pull is only counted here and moves nothing on screen, unlike the
                    // library's XListView, whose footer rises with the finger by growing its
                    // bottom margin.
                    mPullUp -= dy * PULL_RATIO;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mLastY = -1;
                if (mEnablePullRefresh && !mRefreshing && getHeaderHeight() > 0) {
                    if (getHeaderHeight() >= mTriggerHeight) {
                        mRefreshing = true;
                        mHeaderHint.setText("正在刷新...");
                        setHeaderHeight(mTriggerHeight);
                        if (mListener != null) {
                            mListener.onRefresh(mListenerId);
                        }
                    } else {
                        setHeaderHeight(0);
                    }
                }
                if (mPullUp >= mTriggerHeight) {
                    startLoadMore();
                }
                mPullUp = 0;
                break;
        }
        return super.onTouchEvent(ev);
    }
}
