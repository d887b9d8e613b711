package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Stand-in for the SlidingMenu library's view (com.jeremyfeinstein.slidingmenu, which no
 * registry here serves). It holds two layers: the menu behind, on the left, and the activity's
 * content above it. Showing the menu moves the content to the right until only the behind offset
 * of it is left on screen; showing the content moves it back and hides the menu. A swipe to the
 * right on the content opens the menu where the touch mode allows it, the content follows the
 * finger, and letting go past half way opens the menu, otherwise it closes again. While the menu
 * shows, a tap or a swipe to the left on the strip of content closes it.
 */
public class SlidingMenu extends FrameLayout {

    /** A swipe opens the menu only when it starts in a margin along the left edge. */
    public static final int TOUCHMODE_MARGIN = 0;

    /** A swipe starting anywhere on the content opens the menu. */
    public static final int TOUCHMODE_FULLSCREEN = 1;

    /** Swipes do not open the menu; only calls do. */
    public static final int TOUCHMODE_NONE = 2;

    /** Width of the left edge margin of {@link #TOUCHMODE_MARGIN}. */
    private static final int TOUCH_MARGIN_DP = 48;

    private final FrameLayout mBehind;
    private final FrameLayout mAbove;
    private final Paint mFadePaint = new Paint();
    private final int mTouchSlop;
    private final int mTouchMarginWidth;

    private int mTouchModeAbove = TOUCHMODE_MARGIN;
    private int mBehindOffset;
    private int mShadowWidth;
    private Drawable mShadowDrawable;
    private float mFadeDegree;
    private boolean mMenuShowing;

    private float mDownX;
    private float mDownY;
    /** True when the current touch started where a swipe may move the content. */
    private boolean mSwipeAllowed;
    /** True while the content follows the finger. */
    private boolean mDragging;

    public SlidingMenu(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mTouchMarginWidth = (int) (TOUCH_MARGIN_DP * getResources().getDisplayMetrics().density + 0.5f);

        mBehind = new FrameLayout(context);
        mBehind.setVisibility(INVISIBLE);
        addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // The content takes the window background, so the menu does not show through it while
        // the content is dragged over the menu.
        mAbove = new FrameLayout(context);
        TypedArray background = context.getTheme().obtainStyledAttributes(
                new int[] {android.R.attr.windowBackground});
        mAbove.setBackground(background.getDrawable(0));
        background.recycle();
        addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Inflates a layout as the content above the menu, replacing any content set before.
     */
    public void setContent(int layoutResId) {
        mAbove.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutResId, mAbove, true);
    }

    /**
     * Inflates a layout as the menu behind the content, replacing any menu set before.
     */
    public void setMenu(int layoutResId) {
        mBehind.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutResId, mBehind, true);
    }

    /**
     * Chooses where a swipe may open the menu: {@link #TOUCHMODE_MARGIN},
     * {@link #TOUCHMODE_FULLSCREEN} for anywhere on the content, or {@link #TOUCHMODE_NONE}.
     */
    public void setTouchModeAbove(int touchMode) {
        mTouchModeAbove = touchMode;
    }

    /**
     * Sets how much of the content stays on screen while the menu shows; the menu gets the rest
     * of the width.
     */
    public void setBehindOffsetRes(int dimenResId) {
        mBehindOffset = getResources().getDimensionPixelSize(dimenResId);
        ((LayoutParams) mBehind.getLayoutParams()).rightMargin = mBehindOffset;
        mBehind.requestLayout();
    }

    public void setShadowWidthRes(int dimenResId) {
        mShadowWidth = getResources().getDimensionPixelSize(dimenResId);
        invalidate();
    }

    /**
     * Sets the drawable drawn along the left edge of the content while the content is moved.
     */
    public void setShadowDrawable(int drawableResId) {
        mShadowDrawable = getContext().getDrawable(drawableResId);
        invalidate();
    }

    /**
     * Sets how dark the menu is while the content still covers part of it: 0 not at all, 1 fully
     * dark when the menu is closed, lightening as it opens.
     */
    public void setFadeDegree(float fadeDegree) {
        mFadeDegree = fadeDegree;
        invalidate();
    }

    private void showMenu() {
        mMenuShowing = true;
        setContentOffset(getMenuWidth());
    }

    public void showContent() {
        // This jumps at once; the library's showContent() and toggle() slide the content with an
        // animation.
        mMenuShowing = false;
        setContentOffset(0);
    }

    public void toggle() {
        if (mMenuShowing) {
            showContent();
        } else {
            showMenu();
        }
    }

    private int getMenuWidth() {
        return Math.max(0, getWidth() - mBehindOffset);
    }

    private float getContentOffset() {
        return mAbove.getTranslationX();
    }

    /**
     * Moves the content to the right by the given distance; the menu is visible whenever any of
     * it is uncovered.
     */
    private void setContentOffset(float offset) {
        mAbove.setTranslationX(offset);
        mBehind.setVisibility(offset > 0 ? VISIBLE : INVISIBLE);
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The menu width is known only now; a menu shown before the first layout opens here.
        if (!mDragging) {
            setContentOffset(mMenuShowing ? getMenuWidth() : 0);
        }
    }

    private boolean isOnContent(float x) {
        return x >= getContentOffset();
    }

    /**
     * @return true when a swipe starting at x may move the content
     */
    private boolean isSwipeAllowedFrom(float x) {
        if (mMenuShowing) {
            return isOnContent(x);
        }
        switch (mTouchModeAbove) {
            case TOUCHMODE_MARGIN:
                return x <= mTouchMarginWidth;
            case TOUCHMODE_FULLSCREEN:
                return true;
            default:
                return false;
        }
    }

    /**
     * @return true when the finger has moved far enough, mostly sideways, the way that opens a
     * closed menu or closes an open one
     */
    private boolean isSwipe(MotionEvent event) {
        float dx = event.getX() - mDownX;
        float dy = event.getY() - mDownY;
        boolean rightDirection = mMenuShowing ? dx < 0 : dx > 0;
        return rightDirection && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy);
    }

    private void startTouch(MotionEvent event) {
        mDownX = event.getX();
        mDownY = event.getY();
        mDragging = false;
        mSwipeAllowed = isSwipeAllowedFrom(mDownX);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(event);
                // While the menu shows, the strip of content only closes the menu.
                return mMenuShowing && isOnContent(mDownX);
            case MotionEvent.ACTION_MOVE:
                if (mSwipeAllowed && isSwipe(event)) {
                    mDragging = true;
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(event);
                return mSwipeAllowed;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && mSwipeAllowed && isSwipe(event)) {
                    mDragging = true;
                }
                if (mDragging) {
                    dragTo(event.getX());
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    dragTo(event.getX());
                    mDragging = false;
                    // Only the position decides here; the library also settles by the speed of a
                    // fling.
                    if (getContentOffset() > getMenuWidth() / 2f) {
                        showMenu();
                    } else {
                        showContent();
                    }
                } else if (mMenuShowing) {
                    showContent();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    setContentOffset(mMenuShowing ? getMenuWidth() : 0);
                }
                return true;
            default:
                return true;
        }
    }

    /**
     * Moves the content with the finger, from where it was when the touch started.
     */
    private void dragTo(float x) {
        float start = mMenuShowing ? getMenuWidth() : 0;
        float offset = start + x - mDownX;
        setContentOffset(Math.max(0, Math.min(getMenuWidth(), offset)));
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean result = super.drawChild(canvas, child, drawingTime);
        int menuWidth = getMenuWidth();
        if (child == mBehind && mBehind.getVisibility() == VISIBLE && mFadeDegree > 0 && menuWidth > 0) {
            float openFraction = getContentOffset() / menuWidth;
            int alpha = (int) (255 * mFadeDegree * (1 - openFraction));
            if (alpha > 0) {
                mFadePaint.setColor(Color.argb(alpha, 0, 0, 0));
                canvas.drawRect(0, 0, menuWidth, getHeight(), mFadePaint);
            }
        }
        return result;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int contentLeft = (int) getContentOffset();
        if (mShadowDrawable != null && mShadowWidth > 0 && contentLeft > 0) {
            mShadowDrawable.setBounds(contentLeft - mShadowWidth, 0, contentLeft, getHeight());
            mShadowDrawable.draw(canvas);
        }
    }
}
