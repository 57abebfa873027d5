// Stand-in for itsronald's ViewPagerIndicator: draws one dot per page of its ViewPager, the current page's dot
// solid and the others faded. It binds to the ViewPager it is placed in (as a decor view) or, failing that, to
// the first ViewPager among its siblings.
package com.itsronald.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

@ViewPager.DecorView
public class ViewPagerIndicator extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius, spacing;
    private ViewPager pager;
    private PagerAdapter adapter;

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() { update(); }
    };
    private final ViewPager.SimpleOnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) { update(); }
    };
    private final ViewPager.OnAdapterChangeListener adapterListener = new ViewPager.OnAdapterChangeListener() {
        @Override
        public void onAdapterChanged(@NonNull ViewPager viewPager, @Nullable PagerAdapter oldAdapter, @Nullable PagerAdapter newAdapter) {
            watchAdapter(newAdapter);
        }
    };

    public ViewPagerIndicator(Context context) { this(context, null); }
    public ViewPagerIndicator(Context context, AttributeSet attrs) { this(context, attrs, 0); }

    public ViewPagerIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The attrs are never read, so radius and spacing stay fixed at 4dp and 12dp and the
        // colours in onDraw are fixed too, unlike the library, whose dot size, spacing and colours
        // can be set from layout attributes.
        float density = getResources().getDisplayMetrics().density;
        radius = 4 * density;
        spacing = 12 * density;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ViewParent parent = getParent();
        ViewPager found = null;
        if (parent instanceof ViewPager)
            found = (ViewPager) parent;
        else if (parent instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) parent).getChildCount() && found == null; i++)
                if (((ViewGroup) parent).getChildAt(i) instanceof ViewPager)
                    found = (ViewPager) ((ViewGroup) parent).getChildAt(i);
        if (found == null)
            return;
        pager = found;
        pager.addOnPageChangeListener(pageListener);
        pager.addOnAdapterChangeListener(adapterListener);
        watchAdapter(pager.getAdapter());
    }

    @Override
    protected void onDetachedFromWindow() {
        if (pager != null) {
            pager.removeOnPageChangeListener(pageListener);
            pager.removeOnAdapterChangeListener(adapterListener);
            watchAdapter(null);
            pager = null;
        }
        super.onDetachedFromWindow();
    }

    private void watchAdapter(PagerAdapter newAdapter) {
        if (adapter != null)
            adapter.unregisterDataSetObserver(dataObserver);
        adapter = newAdapter;
        if (adapter != null)
            adapter.registerDataSetObserver(dataObserver);
        update();
    }

    private int pageCount() {
        return pager != null && pager.getAdapter() != null ? pager.getAdapter().getCount() : 0;
    }

    private void update() {
        int count = pageCount();
        setContentDescription(count == 0 ? null : (pager.getCurrentItem() + 1) + "/" + count);
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = (int) Math.ceil(pageCount() * spacing) + getPaddingLeft() + getPaddingRight();
        int h = (int) Math.ceil(spacing) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = pageCount();
        if (count == 0)
            return;
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - count * spacing) / 2f + spacing / 2f;
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        int current = pager.getCurrentItem();
        for (int i = 0; i < count; i++, x += spacing) {
            paint.setColor(i == current ? 0xFF616161 : 0x66616161);
            canvas.drawCircle(x, y, i == current ? radius : radius * 0.75f, paint);
        }
    }
}
