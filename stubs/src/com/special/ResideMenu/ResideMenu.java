/*
 * Stand-in for ResideMenu (com.special.ResideMenu): a frame put between the activity's window and
 * its content. It holds the menus inflated from the given layouts behind the content; opening a
 * menu shifts the content aside to show it. A horizontal swipe opens or closes a menu, except on
 * the ignored views and in disabled directions; a touch on the shifted content closes the menu.
 */
package com.special.ResideMenu;

import android.app.Activity;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Puts itself between the window's decor view and the activity's content, keeps each inflated menu
 * hidden behind that content, and on open shows one menu and shifts the content by 60% of the
 * frame's width (or of the screen's width before layout) at once; swipes over 50 dp that are more
 * horizontal than vertical open or close a menu, and a touch on the shifted content closes it.
 * Unlike the ResideMenu library, which animates the content as it scales it down beside the menu,
 * this stub only moves it sideways with no scaling or animation.
 */
public class ResideMenu extends FrameLayout {
    public static final int DIRECTION_LEFT = 0;
    public static final int DIRECTION_RIGHT = 1;

    /** The part of the width that the content moves aside when a menu opens. */
    private static final float SHIFT = 0.6f;

    public interface OnMenuListener {
        void openMenu();

        void closeMenu();
    }

    private final View[] mMenuViews = new View[2];
    private final boolean[] mSwipeDisabled = new boolean[2];
    private final List<View> mIgnoredViews = new ArrayList<View>();
    private final int mSwipeDistance;
    private View mContent;
    private OnMenuListener mMenuListener;
    private int mOpenDirection = -1;
    private float mDownX;
    private float mDownY;
    private boolean mSwipeAllowed;
    private boolean mTouchConsumed;

    /** A layout id of -1 leaves that side without a menu. */
    public ResideMenu(Activity activity, int leftLayoutId, int rightLayoutId) {
        super(activity);
        mSwipeDistance = (int) (50 * activity.getResources().getDisplayMetrics().density);
        LayoutInflater inflater = LayoutInflater.from(activity);
        int[] layouts = {leftLayoutId, rightLayoutId};
        for (int i = 0; i < 2; i++) {
            if (layouts[i] != -1) {
                mMenuViews[i] = inflater.inflate(layouts[i], this, false);
                mMenuViews[i].setVisibility(GONE);
                addView(mMenuViews[i]);
            }
        }
    }

    public View getLeftMenuView() {
        return mMenuViews[DIRECTION_LEFT];
    }

    public void setBackground(int resId) {
        setBackgroundResource(resId);
    }

    public void setSwipeDirectionDisable(int direction) {
        mSwipeDisabled[direction] = true;
    }

    public void addIgnoredView(View view) {
        mIgnoredViews.add(view);
    }

    public void setMenuListener(OnMenuListener listener) {
        mMenuListener = listener;
    }

    /** Moves the activity's content into this frame and puts the frame in its place. */
    public void attachToActivity(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        mContent = decor.getChildAt(0);
        decor.removeViewAt(0);
        addView(mContent);
        decor.addView(this, 0);
    }

    public void openMenu(int direction) {
        if (mMenuViews[direction] == null || mContent == null) {
            return;
        }
        if (mOpenDirection != -1) {
            mMenuViews[mOpenDirection].setVisibility(GONE);
        }
        mOpenDirection = direction;
        mMenuViews[direction].setVisibility(VISIBLE);
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        float shift = width * SHIFT;
        mContent.setTranslationX(direction == DIRECTION_LEFT ? shift : -shift);
        if (mMenuListener != null) {
            mMenuListener.openMenu();
        }
    }

    public void closeMenu() {
        if (mOpenDirection == -1) {
            return;
        }
        mMenuViews[mOpenDirection].setVisibility(GONE);
        mOpenDirection = -1;
        mContent.setTranslationX(0);
        if (mMenuListener != null) {
            mMenuListener.closeMenu();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mTouchConsumed = false;
                mSwipeAllowed = !isOnIgnoredView(ev);
                if (mOpenDirection != -1 && isOnContent(ev)) {
                    // The shifted content only takes the touch back by closing the menu.
                    mTouchConsumed = true;
                    closeMenu();
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mTouchConsumed) {
                    return true;
                }
                float dx = ev.getX() - mDownX;
                if (mSwipeAllowed && Math.abs(dx) >= mSwipeDistance
                        && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
                    if (mOpenDirection == -1) {
                        int direction = dx > 0 ? DIRECTION_LEFT : DIRECTION_RIGHT;
                        if (mSwipeDisabled[direction] || mMenuViews[direction] == null) {
                            break;
                        }
                        openMenu(direction);
                    } else if ((mOpenDirection == DIRECTION_LEFT) == (dx < 0)) {
                        closeMenu();
                    } else {
                        break;
                    }
                    mTouchConsumed = true;
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                    return true;
                }
                break;
            default:
                if (mTouchConsumed) {
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean isOnContent(MotionEvent ev) {
        float x = ev.getX() - mContent.getTranslationX();
        return x >= mContent.getLeft() && x < mContent.getRight();
    }

    private boolean isOnIgnoredView(MotionEvent ev) {
        Rect rect = new Rect();
        for (View view : mIgnoredViews) {
            if (view.isShown() && view.getGlobalVisibleRect(rect)
                    && rect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                return true;
            }
        }
        return false;
    }
}
