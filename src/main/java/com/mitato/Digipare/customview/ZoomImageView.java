/*
 * Shows an image through a Matrix that starts as a centred fit and then takes pinch zoom,
 * one-finger pans and double-tap zoom. Every touch goes to the scale detector, and to the gesture
 * detector only while no pinch runs. Their callbacks change the matrix, then applyMatrix moves the
 * image back over the view. zoom tracks the scale relative to the fit, so fitImage resets it to 1
 * whenever the drawable or the view's size changes.
 */
package com.mitato.Digipare.customview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view that fits its image and lets the user zoom it with two fingers (up to 5 times),
 * move it with one, and double-tap to zoom in or back out. The image never leaves a gap at an
 * edge it can cover.
 */
public class ZoomImageView extends AppCompatImageView {
    private static final float MAX_ZOOM = 5f;
    private static final float DOUBLE_TAP_ZOOM = 2.5f;
    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    /**
     * Scale over the fitted one, kept within 1..MAX_ZOOM; the matrix already includes it.
     */
    private float zoom = 1f;

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX and distanceY are the last position minus the new one, so the image
                // moves by their negatives.
                matrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // When zoomed in, the factor 1 / zoom goes back to 1; at zoom 1 it goes to 2.5.
                // Either way the zoom centres on the tap.
                zoomBy((zoom > 1f ? 1f : DOUBLE_TAP_ZOOM) / zoom, e.getX(), e.getY());
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // No panning while a pinch runs, so two fingers do not also drag the image.
        if (!scaleDetector.isInProgress()) gestureDetector.onTouchEvent(event);
        // Always true, so the view keeps receiving the rest of every gesture.
        return true;
    }

    /**
     * Whole image centred in the view, at zoom 1.
     */
    private void fitImage() {
        Drawable drawable = getDrawable();
        // Without a size yet, the fit waits for onSizeChanged.
        if (drawable == null || getWidth() == 0 || getHeight() == 0) return;
        RectF image = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        matrix.setRectToRect(image, new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        zoom = 1f;
        setImageMatrix(matrix);
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        float newZoom = Math.max(1f, Math.min(MAX_ZOOM, zoom * factor));
        // Scales by the ratio of the clamped zoom to the old one: zoom 4 with factor 2 clamps to
        // 5, a step of 1.25.
        matrix.postScale(newZoom / zoom, newZoom / zoom, focusX, focusY);
        zoom = newZoom;
        applyMatrix();
    }

    /**
     * Keeps the image over the view: centred on an axis where it is smaller than the view,
     * otherwise with no gap at either edge.
     */
    private void applyMatrix() {
        Drawable drawable = getDrawable();
        if (drawable == null) return;
        RectF bounds = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        // The image's current bounds in view coordinates, which correction compares with the
        // view's size.
        matrix.mapRect(bounds);
        matrix.postTranslate(correction(bounds.left, bounds.right, getWidth()), correction(bounds.top, bounds.bottom, getHeight()));
        setImageMatrix(matrix);
    }

    private static float correction(float start, float end, float viewSize) {
        // An image smaller than the view has its start moved to half the free space. In a 1000 px
        // view, an image at 400..800 gives 300 - 400 = -100.
        if (end - start <= viewSize) return (viewSize - (end - start)) / 2 - start;
        // A larger image closes a gap at the start first, else a gap at the end, and otherwise
        // stays where it is.
        if (start > 0) return -start;
        if (end < viewSize) return viewSize - end;
        return 0;
    }
}
