/*
 * A LinearLayout that adds an increment, set through IncrementoHorizontal, to the width spec
 * before the normal measure; with the default 0 it measures like a plain LinearLayout.
 */
package com.mitato.Digipare;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class CustomLinearLayout extends LinearLayout {

    private int _incrementoHorizontal;

    public CustomLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void IncrementoHorizontal(int valor) {
        _incrementoHorizontal = valor;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec + _incrementoHorizontal, heightMeasureSpec);
    }
}
