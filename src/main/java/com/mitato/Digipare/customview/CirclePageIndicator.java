/*
 * Draws one dot per page of a ViewPager and moves the filled dot as the pager scrolls.
 * setViewPager registers the view as the pager's page change listener and reads the current item.
 * onMeasure and onDraw ask the pager's adapter for the page count on each pass. The three pager
 * callbacks update currentPage, pageOffset and scrollState, and onDraw turns those into the filled
 * dot's place. With no pager or no adapter the count is 0, so nothing is drawn.
 */
package com.mitato.Digipare.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.mitato.Digipare.R;

/**
 * One dot per page of a ViewPager in a row (or a column with android:orientation="vertical"),
 * the current page's dot filled. Attributes: the CirclePageIndicator styleable.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {
    /**
     * Each dot is drawn with pagePaint and then outlined with strokePaint; fillPaint draws the
     * single filled dot on top of them.
     */
    private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Dot radius in pixels; dot centres are three radii apart, which leaves a gap of one radius
     * between dots.
     */
    private final float radius;
    private final boolean centered;
    /**
     * With snap the filled dot jumps from page to page; without it, the dot slides with the scroll
     * offset.
     */
    private final boolean snap;
    private final int orientation;
    private ViewPager viewPager;
    private int currentPage;
    private float pageOffset;
    private int scrollState;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CirclePageIndicator);
        orientation = a.getInt(R.styleable.CirclePageIndicator_android_orientation, LinearLayout.HORIZONTAL);
        centered = a.getBoolean(R.styleable.CirclePageIndicator_centered, true);
        snap = a.getBoolean(R.styleable.CirclePageIndicator_snap, false);
        // The defaults come from the display density: a 3 dp radius here and a 1 dp stroke below.
        radius = a.getDimension(R.styleable.CirclePageIndicator_radius, 3 * density);
        pagePaint.setColor(a.getColor(R.styleable.CirclePageIndicator_pageColor, Color.LTGRAY));
        fillPaint.setColor(a.getColor(R.styleable.CirclePageIndicator_fillColor, Color.DKGRAY));
        strokePaint.setColor(a.getColor(R.styleable.CirclePageIndicator_strokeColor, Color.GRAY));
        strokePaint.setStrokeWidth(a.getDimension(R.styleable.CirclePageIndicator_strokeWidth, density));
        if (a.hasValue(R.styleable.CirclePageIndicator_android_background)) {
            setBackground(a.getDrawable(R.styleable.CirclePageIndicator_android_background));
        }
        a.recycle();
        strokePaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Follows the pager's pages from now on; its adapter must be set already.
     */
    public void setViewPager(ViewPager view) {
        // Detaches from the previous pager so its scrolling no longer moves this indicator; view
        // must not be null.
        if (viewPager != null) viewPager.removeOnPageChangeListener(this);
        viewPager = view;
        viewPager.addOnPageChangeListener(this);
        currentPage = viewPager.getCurrentItem();
        // The measured length depends on the page count, so layout must run again.
        requestLayout();
        invalidate();
    }

    /**
     * Returns 0 without a pager or an adapter, which makes onDraw return early.
     */
    private int pageCount() {
        return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = pageCount();
        // Length along the row is count dots of 2r plus (count - 1) gaps of r, plus 1 to cover
        // truncation; 3 dots of radius 6 give 36 + 12 + 1 = 49 px before padding.
        int along = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * radius + (count - 1) * radius + 1);
        int across = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius + 1);
        if (orientation == LinearLayout.HORIZONTAL) {
            setMeasuredDimension(resolveSize(along, widthMeasureSpec), resolveSize(across, heightMeasureSpec));
        } else {
            setMeasuredDimension(resolveSize(across, widthMeasureSpec), resolveSize(along, heightMeasureSpec));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = pageCount();
        if (count == 0) return;
        boolean horizontal = orientation == LinearLayout.HORIZONTAL;
        int length = horizontal ? getWidth() : getHeight();
        int startPadding = horizontal ? getPaddingLeft() : getPaddingTop();
        int endPadding = horizontal ? getPaddingRight() : getPaddingBottom();
        float distance = radius * 3;
        float first = startPadding + radius;
        if (centered) {
            // Centring shifts the first centre by half the free space. Length 100, no padding, r 4
            // and 3 dots give 4 + (100 - 36 + 4) / 2 = 38, so the centres are 38, 50 and 62,
            // spanning 34..66 around 50.
            first += ((length - startPadding - endPadding) - count * distance + radius) / 2f;
        }
        float across = horizontal ? (getPaddingTop() + getHeight() - getPaddingBottom()) / 2f
                : (getPaddingLeft() + getWidth() - getPaddingRight()) / 2f;

        for (int i = 0; i < count; i++) {
            float along = first + i * distance;
            drawDot(canvas, horizontal, along, across, pagePaint, radius);
            if (strokePaint.getStrokeWidth() > 0) {
                // The outline's radius is cut by half the stroke width, so the stroke stays inside
                // the dot's edge.
                drawDot(canvas, horizontal, along, across, strokePaint, radius - strokePaint.getStrokeWidth() / 2);
            }
        }
        // Without snap the filled dot can sit between dots: page 1 with offset 0.5 and r 4 puts it
        // 6 px past dot 1.
        float position = snap ? currentPage : currentPage + pageOffset;
        drawDot(canvas, horizontal, first + position * distance, across, fillPaint, radius);
    }

    private void drawDot(Canvas canvas, boolean horizontal, float along, float across, Paint paint, float r) {
        if (horizontal) canvas.drawCircle(along, across, r, paint);
        else canvas.drawCircle(across, along, r, paint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Without snap, the dot follows the page at the scroll's leading edge. With snap,
        // currentPage changes only in onPageSelected.
        if (!snap) currentPage = position;
        pageOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        // Without snap, a selection made during a drag or a settle is left to onPageScrolled. It
        // is applied here only when the pager is idle.
        if (snap || scrollState == ViewPager.SCROLL_STATE_IDLE) {
            currentPage = position;
            pageOffset = 0;
            invalidate();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        scrollState = state;
    }
}
