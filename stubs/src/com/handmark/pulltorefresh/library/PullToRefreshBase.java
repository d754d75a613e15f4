/*
 * Stand-in for Android-PullToRefresh's PullToRefreshBase: a vertical frame holding a header, built
 * in code, above the view that scrolls. Pulling down while that view is at its top uncovers the
 * header; letting go once it is fully shown calls the OnRefreshListener, and the header stays until
 * onRefreshComplete.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
    /** The header moves by this fraction of the finger's way. */
    private static final float PULL_RATIO = 0.5f;

    public enum Mode {
        PULL_FROM_START
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    private final LoadingLayout mHeader;
    private final T mRefreshableView;
    private final int mTriggerHeight;
    private final int mTouchSlop;
    private OnRefreshListener<T> mOnRefreshListener;
    private boolean mRefreshing;
    private boolean mPulling;
    private float mDownY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTriggerHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeader = new LoadingLayout(context);
        super.addView(mHeader, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        mRefreshableView = createRefreshableView(context);
        super.addView(mRefreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }

    /** Makes the view that scrolls and that takes the children named inside this one in a layout. */
    protected abstract T createRefreshableView(Context context);

    /** Whether the scrolling view shows its top, so that a pull down uncovers the header. */
    protected abstract boolean isReadyForPullStart();

    /** Children from a layout go into the scrolling view. */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        ((ViewGroup) mRefreshableView).addView(child, index, params);
    }

    public T getRefreshableView() {
        return mRefreshableView;
    }

    public LoadingLayout getLoadingLayoutProxy() {
        return mHeader;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
    }

    /** Pulling from the start is the only mode the stand-in has. */
    public void setMode(Mode mode) {
    }

    public void onRefreshComplete() {
        mRefreshing = false;
        mHeader.showPull();
        setHeaderHeight(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return handlePull(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        handlePull(ev);
        return true;
    }

    /** Follows a pull; answers whether the touch now belongs to the pull. */
    private boolean handlePull(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mPulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mDownY;
                if (!mPulling && !mRefreshing
                        && dy > mTouchSlop && isReadyForPullStart()) {
                    mPulling = true;
                    mDownY += mTouchSlop;
                    dy -= mTouchSlop;
                }
                if (mPulling) {
                    setHeaderHeight((int) (dy * PULL_RATIO));
                    if (dy * PULL_RATIO >= mTriggerHeight) {
                        mHeader.showRelease();
                    } else {
                        mHeader.showPull();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mPulling) {
                    mPulling = false;
                    if (mHeader.getLayoutParams().height >= mTriggerHeight) {
                        mRefreshing = true;
                        mHeader.showRefreshing();
                        setHeaderHeight(mTriggerHeight);
                        if (mOnRefreshListener != null) {
                            mOnRefreshListener.onRefresh(this);
                        }
                    } else {
                        setHeaderHeight(0);
                    }
                    return true;
                }
                break;
        }
        return mPulling;
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams params = mHeader.getLayoutParams();
        params.height = Math.max(0, height);
        mHeader.setLayoutParams(params);
    }

    /** The header: a state label (pull, release, refreshing) over the last-updated label. */
    public static class LoadingLayout extends LinearLayout {
        private final TextView mState;
        private final TextView mLastUpdated;
        private CharSequence mPullLabel = "下拉刷新";
        private CharSequence mReleaseLabel = "释放刷新";
        private CharSequence mRefreshingLabel = "加载中...";

        LoadingLayout(Context context) {
            super(context);
            setOrientation(VERTICAL);
            setGravity(Gravity.CENTER);
            mState = new TextView(context);
            mLastUpdated = new TextView(context);
            addView(mState);
            addView(mLastUpdated);
            showPull();
        }

        public void setPullLabel(CharSequence label) {
            mPullLabel = label;
            showPull();
        }

        public void setReleaseLabel(CharSequence label) {
            mReleaseLabel = label;
        }

        public void setRefreshingLabel(CharSequence label) {
            mRefreshingLabel = label;
        }

        public void setLastUpdatedLabel(CharSequence label) {
            mLastUpdated.setText(label);
        }

        void showPull() {
            mState.setText(mPullLabel);
        }

        void showRelease() {
            mState.setText(mReleaseLabel);
        }

        void showRefreshing() {
            mState.setText(mRefreshingLabel);
        }
    }
}
