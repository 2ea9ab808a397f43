package com.mitato.Digipare;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The older version's contract page (ViewContrato): a WebView that tells whether it has been
 * scrolled to the end of its content.
 */
public class WebViewCustom extends WebView {
    public boolean RolagemAteFinal;

    public WebViewCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (t + getHeight() >= (int) Math.floor(getContentHeight() * getScale()))
            RolagemAteFinal = true;
    }
}
