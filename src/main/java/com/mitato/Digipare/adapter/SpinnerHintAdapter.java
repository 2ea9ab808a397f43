package com.mitato.Digipare.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Spinner adapter with a hint. The hint takes the position after the last item: it shows in the
 * closed spinner when that position is selected (CustomSpinner.selectHint) and never in the
 * list. Items are drawn by getCustomView from the given layout.
 */
public class SpinnerHintAdapter<T> extends ArrayAdapter<T> {
    private final int layoutResource;
    private final String hint;

    public SpinnerHintAdapter(Context context, int layoutResource, String hint, List<T> items) {
        super(context, layoutResource, items);
        this.layoutResource = layoutResource;
        this.hint = hint;
    }

    public int getHintPosition() {
        return super.getCount();
    }

    /**
     * The hint position has no item.
     */
    @Override
    public T getItem(int position) {
        return position == getHintPosition() ? null : super.getItem(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position == getHintPosition()) {
            TextView hintView = (TextView) LayoutInflater.from(getContext()).inflate(android.R.layout.simple_spinner_item, parent, false);
            hintView.setHint(hint);
            return hintView;
        }
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    /**
     * The item's view. This one shows the item's text when the layout is a TextView; subclasses
     * fill their own layout.
     */
    protected View getCustomView(int position, View convertView, ViewGroup parent) {
        View view = inflateLayout(parent, false);
        if (view instanceof TextView) {
            ((TextView) view).setText(String.valueOf(getItem(position)));
        }
        return view;
    }

    protected View inflateLayout(ViewGroup parent, boolean attachToRoot) {
        return LayoutInflater.from(getContext()).inflate(layoutResource, parent, attachToRoot);
    }
}
