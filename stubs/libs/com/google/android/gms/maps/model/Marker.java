/*
 * Stand-in for Google Maps' Marker (play-services-maps): a marker on the stand-in GoogleMap, which draws it
 * through getPosition, getTitle and loadIcon and redraws on every change. See SupportMapFragment for why.
 */
package com.google.android.gms.maps.model;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;

public final class Marker {
    private final Runnable onChange;
    private final String title;
    private LatLng position;
    private BitmapDescriptor icon;
    private Object tag;

    public Marker(MarkerOptions options, Runnable onChange) {
        this.onChange = onChange;
        this.title = options.title;
        this.position = options.position;
        this.icon = options.icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        onChange.run();
    }

    public void setPosition(LatLng position) {
        this.position = position;
        onChange.run();
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    /** The marker's image; without an icon, a red dot 16 dp wide, as a default marker. */
    public Drawable loadIcon(Context context) {
        if (icon != null) {
            return context.getDrawable(icon.resourceId);
        }
        ShapeDrawable dot = new ShapeDrawable(new OvalShape());
        int size = Math.round(16 * context.getResources().getDisplayMetrics().density);
        dot.setIntrinsicWidth(size);
        dot.setIntrinsicHeight(size);
        dot.getPaint().setColor(0xFFD32F2F);
        return dot;
    }
}
