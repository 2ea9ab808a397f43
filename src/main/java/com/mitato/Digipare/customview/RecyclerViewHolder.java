/*
 * A RecyclerView view holder base class that loads five typefaces by font file name through
 * UiUtils when it is built. It keeps them in protected fields so subclasses can apply them to
 * their item views.
 */
package com.mitato.Digipare.customview;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.mitato.Digipare.utils.UiUtils;

public class RecyclerViewHolder extends RecyclerView.ViewHolder {

    private Activity _activity;
    protected Typeface _fontSFCompactDisplayRegular;
    protected Typeface _fontSFCompactDisplayMedium;
    protected Typeface _fontSFCompactDisplayBold;
    protected Typeface _fontInconsolata;
    protected Typeface _fontAllerta;

    public RecyclerViewHolder(Activity activity, View itemView) {
        super(itemView);
        // This is stored before the font loads below, because createTypeFace passes _activity to
        // UiUtils; moving it later would pass null.
        _activity = activity;
        _fontSFCompactDisplayRegular = createTypeFace("SFCompactDisplay-Regular.otf");
        _fontSFCompactDisplayMedium = createTypeFace("SFCompactDisplay-Medium.otf");
        _fontSFCompactDisplayBold = createTypeFace("SFCompactDisplay-Bold.otf");
        _fontInconsolata = createTypeFace("Inconsolata-Medium.ttf");
        _fontAllerta = createTypeFace("Allerta-Regular.ttf");
    }

    /**
     * Uses the UiUtils singleton with the stored activity, and is public, so other font files can
     * be loaded the same way.
     */
    public Typeface createTypeFace(String typefacePath) {
        return UiUtils.getInstance().createTypeFace(_activity, typefacePath);
    }


}
