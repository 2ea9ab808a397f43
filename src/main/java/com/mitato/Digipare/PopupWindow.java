/*
 * A LinearLayout that works as a popup by switching its own visibility between VISIBLE and GONE.
 * Both constructors store the context and then call setupView, which is empty here and can be
 * overridden by subclasses.
 */
package com.mitato.Digipare;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class PopupWindow extends LinearLayout {
    protected Context _context;

    public PopupWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        _context = context;
        setupView(context);
    }

    public PopupWindow(Context context) {
        super(context);
        _context = context;
        setupView(context);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    /**
     * Runs from inside the constructors, so in an overriding subclass its own field initializers
     * have not run yet.
     */
    public void setupView(Context context) {

    }
}
