/*
 * Draws a ring seek bar and turns touches on the ring into a value from 0 to max. The constructor
 * reads the attributes and fixes the sweep. onSizeChanged stores the ring's bounds in wheelRect,
 * which both onDraw and onTouchEvent read. Every change, whether from setValue or from a drag,
 * goes through changeValue, which clamps, redraws and notifies the listener. A drag starts only on
 * an ACTION_DOWN near the ring and lasts until ACTION_UP or ACTION_CANCEL, bracketed by
 * onStartTrackingTouch and onStopTrackingTouch.
 */
package com.mitato.Digipare.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.mitato.Digipare.R;

/**
 * Circular seek bar: a ring from start_angle to end_angle (degrees, clockwise from three
 * o'clock; the same two angles make a full circle), the part up to the value in the active
 * colour, a pointer on the ring that the user drags, and the value in the middle. Values run
 * from 0 to max. Attributes: the HoloCircleSeekBar styleable; its sizes are whole numbers of dp
 * (text_size of sp).
 */
public class HoloCircleSeekbar extends View {
    private final Paint wheelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint haloPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF wheelRect = new RectF();
    private final float wheelSize;
    private final float pointerSize;
    private final float startAngle;
    private final float sweepAngle;
    private final boolean showText;
    private final int max;
    private int value;
    /**
     * Set from an accepted ACTION_DOWN until the end of that gesture; ACTION_MOVE changes the
     * value only while it is set.
     */
    private boolean tracking;
    private OnCircleSeekBarChangeListener listener;

    public HoloCircleSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HoloCircleSeekBar);
        // Kept at least 1, so the divisions by max in onDraw and valueAt never divide by zero.
        max = Math.max(1, a.getInteger(R.styleable.HoloCircleSeekBar_max, 100));
        value = Math.max(0, Math.min(max, a.getInteger(R.styleable.HoloCircleSeekBar_init_position, 0)));
        startAngle = a.getInteger(R.styleable.HoloCircleSeekBar_start_angle, 270);
        // Java's % keeps the sign, so a negative difference stays negative. Start 135 and end 45
        // give -90, which the next line raises to 270. Equal angles give 0, which becomes 360, a
        // full circle.
        float sweep = (a.getInteger(R.styleable.HoloCircleSeekBar_end_angle, 270) - startAngle) % 360;
        sweepAngle = sweep <= 0 ? sweep + 360 : sweep;
        // Sizes are read as plain integers and turned into pixels by dp; text_size is turned into
        // pixels as sp.
        wheelSize = dp(a.getInteger(R.styleable.HoloCircleSeekBar_wheel_size, 16));
        pointerSize = dp(a.getInteger(R.styleable.HoloCircleSeekBar_pointer_size, 12));
        showText = a.getBoolean(R.styleable.HoloCircleSeekBar_show_text, true);
        wheelPaint.setColor(a.getColor(R.styleable.HoloCircleSeekBar_wheel_unactive_color, Color.rgb(0xCC, 0xCC, 0xCC)));
        activePaint.setColor(a.getColor(R.styleable.HoloCircleSeekBar_wheel_active_color, Color.rgb(0x1E, 0x88, 0xE5)));
        pointerPaint.setColor(a.getColor(R.styleable.HoloCircleSeekBar_pointer_color, Color.rgb(0x0D, 0x47, 0xA1)));
        haloPaint.setColor(a.getColor(R.styleable.HoloCircleSeekBar_pointer_halo_color, Color.argb(0x50, 0x0D, 0x47, 0xA1)));
        textPaint.setColor(a.getColor(R.styleable.HoloCircleSeekBar_text_color, Color.rgb(0x33, 0x33, 0x33)));
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                a.getInteger(R.styleable.HoloCircleSeekBar_text_size, 48), getResources().getDisplayMetrics()));
        a.recycle();

        wheelPaint.setStyle(Paint.Style.STROKE);
        wheelPaint.setStrokeWidth(wheelSize);
        activePaint.setStyle(Paint.Style.STROKE);
        activePaint.setStrokeWidth(wheelSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public int getValue() {
        return value;
    }

    /**
     * Moves the pointer; the listener hears it with fromUser false. Values are kept within 0..max.
     */
    public void setValue(int newValue) {
        changeValue(newValue, false);
    }

    public void setOnSeekBarChangeListener(OnCircleSeekBarChangeListener listener) {
        this.listener = listener;
    }

    private void changeValue(int newValue, boolean fromUser) {
        // Clamps first, then returns if nothing changed, so the listener hears only real changes
        // and setValue with the current value stays silent.
        newValue = Math.max(0, Math.min(max, newValue));
        if (newValue == value) return;
        value = newValue;
        invalidate();
        if (listener != null) listener.onProgressChanged(this, value, fromUser);
    }

    private float dp(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int preferred = (int) dp(200);
        // Square side is the smaller of the two resolved sizes, which is 200 dp when the parent
        // leaves both free.
        int size = Math.min(resolveSize(preferred, widthMeasureSpec), resolveSize(preferred, heightMeasureSpec));
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The inset leaves room for the larger of half the ring's stroke and the whole halo, plus
        // the left padding, which is applied on all four sides.
        float inset = Math.max(wheelSize / 2, pointerSize) + getPaddingLeft();
        float radius = Math.min(w, h) / 2f - inset;
        wheelRect.set(w / 2f - radius, h / 2f - radius, w / 2f + radius, h / 2f + radius);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Angle of the active arc: sweep 270, value 25 and max 100 give 67.5 degrees.
        float valueSweep = sweepAngle * value / max;
        canvas.drawArc(wheelRect, startAngle, sweepAngle, false, wheelPaint);
        canvas.drawArc(wheelRect, startAngle, valueSweep, false, activePaint);

        // The pointer sits at the end of the active arc. With y growing downward, cos and sin give
        // the same clockwise angles that drawArc uses.
        double angle = Math.toRadians(startAngle + valueSweep);
        float radius = wheelRect.width() / 2;
        float x = (float) (wheelRect.centerX() + radius * Math.cos(angle));
        float y = (float) (wheelRect.centerY() + radius * Math.sin(angle));
        canvas.drawCircle(x, y, pointerSize, haloPaint);
        // A halo of radius pointerSize sits under a core of half that radius.
        canvas.drawCircle(x, y, pointerSize / 2, pointerPaint);

        if (showText) {
            // ascent is negative, so subtracting half of descent + ascent lowers the baseline
            // until the text's vertical middle lies on the ring's centre.
            float baseline = wheelRect.centerY() - (textPaint.descent() + textPaint.ascent()) / 2;
            canvas.drawText(String.valueOf(value), wheelRect.centerX(), baseline, textPaint);
        }
    }

    /**
     * A touch that starts on the ring drags the pointer to the touched angle.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float dx = event.getX() - wheelRect.centerX();
        float dy = event.getY() - wheelRect.centerY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float distance = (float) Math.hypot(dx, dy);
                float radius = wheelRect.width() / 2;
                // A touch counts when its distance from the ring's centre line is within the
                // larger of the stroke width and the halo's diameter.
                float reach = Math.max(wheelSize, pointerSize * 2);
                // Returning false on ACTION_DOWN means this view receives none of the gesture's
                // later events.
                if (Math.abs(distance - radius) > reach) return false;
                tracking = true;
                // Stops scrolling parents from intercepting the drag.
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) listener.onStartTrackingTouch(this);
                changeValue(valueAt(dx, dy), true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (tracking) changeValue(valueAt(dx, dy), true);
                // Claims moves only for a drag this view accepted.
                return tracking;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!tracking) return false;
                tracking = false;
                if (listener != null) listener.onStopTrackingTouch(this);
                return true;
        }
        return false;
    }

    /**
     * The value at a point, given relative to the centre. A point outside an open ring's arc
     * goes to the nearer end.
     */
    private int valueAt(float dx, float dy) {
        // atan2 with y pointing down gives -180..180 degrees, clockwise from three o'clock,
        // matching the drawing's angles.
        float angle = (float) Math.toDegrees(Math.atan2(dy, dx));
        // Adding 360 before the second % turns a negative remainder into the range 0..360.
        float relative = ((angle - startAngle) % 360 + 360) % 360;
        if (relative > sweepAngle) {
            // A touch in the gap goes to the nearer end. With start 135 and sweep 270, a touch at
            // 60 degrees gives relative 285: it is 15 past the end against 75 short of the start,
            // so it goes to the end and the value becomes max. A tie goes to 0.
            relative = relative - sweepAngle < 360 - relative ? sweepAngle : 0;
        }
        // Rounded share of the sweep: relative 135 of 270 with max 100 gives 50.
        return Math.round(relative / sweepAngle * max);
    }

    /**
     * onProgressChanged gets fromUser true only for values set by a drag.
     */
    public interface OnCircleSeekBarChangeListener {
        void onProgressChanged(HoloCircleSeekbar seekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(HoloCircleSeekbar seekBar);

        void onStopTrackingTouch(HoloCircleSeekbar seekBar);
    }
}
