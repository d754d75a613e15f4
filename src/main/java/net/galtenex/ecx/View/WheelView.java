package net.galtenex.ecx.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

import net.galtenex.ecx.Adapter.WheelViewAdapter;

/**
 * A vertical wheel: shows the adapter's items in a column of visibleItems rows with the current
 * item in the framed middle row. A drag or fling turns the wheel, and where it stops the nearest
 * item becomes current; each change of the current item is told to the changing listeners.
 */
public class WheelView extends View {
	private static final int SCROLL_DURATION = 300;
	private static final int DEFAULT_ITEM_HEIGHT_DP = 40;

	private WheelViewAdapter mAdapter;
	private int mVisibleItems = 5;
	private int mCurrentItem = 0;
	private int mItemHeight = 0;
	/** Pixels by which the rows are drawn below their rest places while the wheel turns. */
	private int mScrollingOffset = 0;
	private List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();
	/** The item views drawn last time, handed back to the adapter for reuse. */
	private List<View> mItemViews = new ArrayList<View>();

	private GestureDetector mGestureDetector;
	private Scroller mScroller;
	private int mLastScrollY;
	private boolean mJustifying;
	private Paint mLinePaint = new Paint();
	private Paint mCenterPaint = new Paint();

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mGestureDetector = new GestureDetector(context, mGestureListener);
		mScroller = new Scroller(context);
		mLinePaint.setColor(0xFFBBBBBB);
		mLinePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
		mCenterPaint.setColor(0x1A000000);
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		mAdapter = viewAdapter;
		mItemHeight = 0;
		mScrollingOffset = 0;
		mItemViews.clear();
		requestLayout();
		invalidate();
	}

	/** Sets how many rows the wheel shows. */
	public void setVisibleItems(int count) {
		mVisibleItems = count;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	/**
	 * Makes the item at index current, clamped to the adapter's items; the changing listeners
	 * are told when it differs from the current one. Without items nothing happens.
	 */
	public void setCurrentItem(int index) {
		if (mAdapter == null || mAdapter.getItemsCount() == 0) {
			return;
		}
		index = Math.max(0, Math.min(index, mAdapter.getItemsCount() - 1));
		if (index != mCurrentItem) {
			int old = mCurrentItem;
			mCurrentItem = index;
			for (OnWheelChangedListener listener : mChangingListeners) {
				listener.onChanged(this, old, index);
			}
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		mChangingListeners.add(listener);
	}

	private int getItemHeight() {
		if (mItemHeight == 0 && mAdapter != null && mAdapter.getItemsCount() > 0) {
			View item = mAdapter.getItem(0, null, null);
			if (item != null) {
				item.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				mItemHeight = item.getMeasuredHeight();
			}
		}
		if (mItemHeight == 0) {
			return (int) (DEFAULT_ITEM_HEIGHT_DP * getResources().getDisplayMetrics().density);
		}
		return mItemHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = getItemHeight() * mVisibleItems + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int itemHeight = getItemHeight();
		int centerTop = (getHeight() - itemHeight) / 2;
		canvas.drawRect(0, centerTop, getWidth(), centerTop + itemHeight, mCenterPaint);
		if (mAdapter != null && mAdapter.getItemsCount() > 0) {
			int width = getWidth() - getPaddingLeft() - getPaddingRight();
			int half = mVisibleItems / 2 + 1;
			List<View> recycled = mItemViews;
			mItemViews = new ArrayList<View>();
			for (int i = -half; i <= half; i++) {
				int index = mCurrentItem + i;
				if (index < 0 || index >= mAdapter.getItemsCount()) {
					continue;
				}
				View convertView = recycled.isEmpty() ? null : recycled.remove(recycled.size() - 1);
				View item = mAdapter.getItem(index, convertView, null);
				if (item == null) {
					continue;
				}
				mItemViews.add(item);
				item.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
				item.layout(0, 0, width, itemHeight);
				canvas.save();
				canvas.translate(getPaddingLeft(), centerTop + i * itemHeight + mScrollingOffset);
				item.draw(canvas);
				canvas.restore();
			}
		}
		canvas.drawLine(0, centerTop, getWidth(), centerTop, mLinePaint);
		canvas.drawLine(0, centerTop + itemHeight, getWidth(), centerTop + itemHeight, mLinePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || mAdapter == null || mAdapter.getItemsCount() == 0) {
			return true;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN && getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		// A release that starts no fling settles the wheel on the nearest item.
		if (!mGestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
			justify();
		}
		return true;
	}

	private GestureDetector.SimpleOnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			mScroller.forceFinished(true);
			removeCallbacks(mScrollRunnable);
			mJustifying = false;
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			doScroll((int) -distanceY);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			mLastScrollY = 0;
			mJustifying = false;
			mScroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE / 2,
					Integer.MAX_VALUE / 2);
			postOnAnimation(mScrollRunnable);
			return true;
		}
	};

	/** Runs a fling or a settle frame by frame; a fling ends by settling. */
	private Runnable mScrollRunnable = new Runnable() {
		@Override
		public void run() {
			boolean more = mScroller.computeScrollOffset();
			int y = mScroller.getCurrY();
			int delta = y - mLastScrollY;
			mLastScrollY = y;
			if (delta != 0) {
				doScroll(delta);
			}
			if (more && !mScroller.isFinished()) {
				postOnAnimation(this);
			} else if (mJustifying) {
				mJustifying = false;
				mScrollingOffset = 0;
				invalidate();
			} else {
				justify();
			}
		}
	};

	/** Turns the wheel by delta pixels (down is positive), stopping at the first and last item. */
	private void doScroll(int delta) {
		int itemHeight = getItemHeight();
		int last = mAdapter.getItemsCount() - 1;
		mScrollingOffset += delta;
		int pos = mCurrentItem - mScrollingOffset / itemHeight;
		pos = Math.max(0, Math.min(pos, last));
		mScrollingOffset -= (mCurrentItem - pos) * itemHeight;
		if ((pos == 0 && mScrollingOffset > 0) || (pos == last && mScrollingOffset < 0)) {
			mScrollingOffset = 0;
			mScroller.forceFinished(true);
		}
		setCurrentItem(pos);
		invalidate();
	}

	/** Moves the rows back into place on the nearest item. */
	private void justify() {
		if (mScrollingOffset == 0) {
			return;
		}
		int itemHeight = getItemHeight();
		int target = 0;
		if (Math.abs(mScrollingOffset) > itemHeight / 2) {
			target = mScrollingOffset > 0 ? itemHeight : -itemHeight;
		}
		mLastScrollY = 0;
		mJustifying = true;
		mScroller.startScroll(0, 0, 0, target - mScrollingOffset, SCROLL_DURATION);
		postOnAnimation(mScrollRunnable);
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(mScrollRunnable);
		super.onDetachedFromWindow();
	}
}
