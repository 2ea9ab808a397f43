/*
 * Spinner adapter for LanguageModel entries with a hint text, built on SpinnerHintAdapter. Each
 * getCustomView call inflates a new row and shows the name of the language at the given position.
 */
package com.mitato.Digipare.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mitato.Digipare.R;
import com.mitato.Digipare.model.LanguageModel;
import com.mitato.Digipare.uiutils.AbstractActivity;

import java.util.ArrayList;

public class LanguageAdapter extends SpinnerHintAdapter<LanguageModel> {
    private  AbstractActivity activity;
    private ArrayList<LanguageModel> areaModels;

    public LanguageAdapter(AbstractActivity activity, int resource, String hintText, ArrayList<LanguageModel> values) {
        super(activity, resource, hintText, values);
        this.activity=activity;
        this.areaModels=values;
    }

    @Override
    protected View getCustomView(int position, View convertView, ViewGroup parent) {
        TextView textView;

        super.getCustomView(position, convertView, parent);
        convertView = inflateLayout(parent, false);
        textView = (TextView) convertView.findViewById(R.id.txt_language_name);
        textView.setText(areaModels.get(position).getLanguageName());
        // setTextSize with a bare number uses scaled pixels, so the names render at 15 sp.
        textView.setTextSize(15);
        return convertView;
    }



}
