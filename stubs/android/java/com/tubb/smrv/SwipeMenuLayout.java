// Stand-in for smrv's SwipeMenuLayout: a FrameLayout whose first child is the content and whose other child(ren)
// are menus hidden beside it: a child with layout_gravity start/left is the begin menu, any other the end menu.
// Swiping left (or smoothOpenEndMenu) slides the end menu in; swiping right the begin menu. Listeners hear the
// open fraction (0..1) while it moves, and when a menu has fully opened or closed again.
package com.tubb.smrv;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.tubb.smrv.listener.SimpleSwipeSwitchListener;
import com.tubb.smrv.listener.SwipeFractionListener;

public abstract class SwipeMenuLayout extends FrameLayout {
    private static final int DURATION = 300;
    private View content, beginMenu, endMenu;
    private float progress; // -1 begin menu open, 0 closed, 1 end menu open
    private int openSide;   // the side fully open: -1, 0 or 1
    private ValueAnimator animator;
    private SimpleSwipeSwitchListener swipeListener;
    private SwipeFractionListener fractionListener;
    private final int touchSlop, minFling;
    private float downX, downY, lastX;
    private boolean dragging;
    private VelocityTracker tracker;

    public SwipeMenuLayout(Context context) { this(context, null); }
    public SwipeMenuLayout(Context context, AttributeSet attrs) { this(context, attrs, 0); }

    public SwipeMenuLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
        minFling = vc.getScaledMinimumFlingVelocity();
    }

    public void setSwipeListener(SimpleSwipeSwitchListener listener) { swipeListener = listener; }
    public void setSwipeFractionListener(SwipeFractionListener listener) { fractionListener = listener; }

    public void smoothOpenBeginMenu() { findChildren(); if (beginMenu != null) animateTo(-1f, DURATION); }
    public void smoothOpenEndMenu() { findChildren(); if (endMenu != null) animateTo(1f, DURATION); }
    public void smoothCloseMenu(int duration) { animateTo(0f, duration); }

    /**
     * Tells the content and the menus apart by child order and layout_gravity, unlike smrv, which
     * finds them by the view ids smContentView, smMenuViewLeft and smMenuViewRight.
     */
    private void findChildren() {
        content = getChildCount() > 0 ? getChildAt(0) : null;
        beginMenu = endMenu = null;
        for (int i = 1; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if ((((LayoutParams) child.getLayoutParams()).gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.LEFT)
                beginMenu = child;
            else
                endMenu = child;
        }
    }

    private static float width(View menu) {
        return menu == null ? 0 : menu.getWidth() > 0 ? menu.getWidth() : menu.getMeasuredWidth();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        findChildren();
        int left = getPaddingLeft(), top = getPaddingTop(), w = r - l;
        if (content != null)
            content.layout(left, top, left + content.getMeasuredWidth(), top + content.getMeasuredHeight());
        if (beginMenu != null)
            beginMenu.layout(-beginMenu.getMeasuredWidth(), top, 0, top + beginMenu.getMeasuredHeight());
        if (endMenu != null)
            endMenu.layout(w, top, w + endMenu.getMeasuredWidth(), top + endMenu.getMeasuredHeight());
        scrollTo(Math.round(progress * width(progress >= 0 ? endMenu : beginMenu)), 0);
    }

    private void setProgress(float p) {
        if (p == progress)
            return; // e.g. an animation's first frame: listeners only hear actual moves
        float old = progress;
        progress = p;
        scrollTo(Math.round(p * width(p >= 0 ? endMenu : beginMenu)), 0);
        if (fractionListener != null) {
            if (p > 0 || (p == 0 && old > 0))
                fractionListener.endMenuSwipeFraction(this, p);
            else if (p < 0 || old < 0)
                fractionListener.beginMenuSwipeFraction(this, -p);
        }
        if ((openSide == 1 && progress <= 0) || (openSide == -1 && progress >= 0)) {
            int side = openSide;
            openSide = 0;
            if (swipeListener != null) {
                if (side == 1) swipeListener.endMenuClosed(this); else swipeListener.beginMenuClosed(this);
            }
        }
        if (openSide == 0 && Math.abs(progress) == 1f) {
            openSide = (int) progress;
            if (swipeListener != null) {
                if (openSide == 1) swipeListener.endMenuOpened(this); else swipeListener.beginMenuOpened(this);
            }
        }
    }

    private void animateTo(float target, int duration) {
        if (animator != null)
            animator.cancel();
        animator = null;
        if (progress == target)
            return;
        if (duration <= 0) {
            setProgress(target);
            return;
        }
        final float from = progress;
        final ValueAnimator a = ValueAnimator.ofFloat(0f, 1f).setDuration(duration);
        a.setInterpolator(new DecelerateInterpolator());
        a.addUpdateListener(v -> {
            if (animator != v)
                return;
            float f = (float) v.getAnimatedValue();
            if (f >= 1f)
                animator = null;
            setProgress(f >= 1f ? target : from + (target - from) * f);
        });
        animator = a;
        a.start();
    }

    private void startTouch(MotionEvent ev) {
        downX = lastX = ev.getX();
        downY = ev.getY();
        dragging = false;
        if (tracker == null)
            tracker = VelocityTracker.obtain();
        tracker.clear();
    }

    private boolean checkDrag(MotionEvent ev) {
        float dx = ev.getX() - downX, dy = ev.getY() - downY;
        if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
            dragging = true;
            if (animator != null) animator.cancel();
            animator = null;
            if (getParent() != null)
                getParent().requestDisallowInterceptTouchEvent(true);
        }
        return dragging;
    }

    /** Follows the finger once the move is a horizontal swipe; true while swiping. */
    private boolean handleMove(MotionEvent ev) {
        if (checkDrag(ev)) {
            dragBy(lastX - ev.getX());
            lastX = ev.getX();
        }
        return dragging;
    }

    private void dragBy(float dx) {
        findChildren();
        float wEnd = width(endMenu), wBegin = width(beginMenu);
        float px = progress * (progress >= 0 ? wEnd : wBegin) + dx;
        setProgress(px >= 0 ? (wEnd > 0 ? Math.min(1f, px / wEnd) : 0f) : (wBegin > 0 ? Math.max(-1f, px / wBegin) : 0f));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN)
            startTouch(ev);
        if (tracker != null)
            tracker.addMovement(ev);
        return action == MotionEvent.ACTION_MOVE && handleMove(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            startTouch(ev);
            tracker.addMovement(ev);
            super.onTouchEvent(ev);
            return true;
        }
        if (tracker != null)
            tracker.addMovement(ev);
        if (action == MotionEvent.ACTION_MOVE) {
            boolean wasDragging = dragging;
            if (handleMove(ev)) {
                if (!wasDragging) {
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel); // no click once it is a swipe
                    cancel.recycle();
                }
                return true;
            }
        } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && dragging) {
            if (action == MotionEvent.ACTION_UP)
                dragBy(lastX - ev.getX());
            dragging = false;
            tracker.computeCurrentVelocity(1000);
            float v = tracker.getXVelocity();
            float target;
            if (v < -minFling)
                target = progress < 0 || endMenu == null ? 0f : 1f;
            else if (v > minFling)
                target = progress > 0 || beginMenu == null ? 0f : -1f;
            else
                target = progress > 0.5f ? 1f : progress < -0.5f ? -1f : 0f;
            animateTo(target, DURATION);
            return true;
        }
        return super.onTouchEvent(ev);
    }
}
