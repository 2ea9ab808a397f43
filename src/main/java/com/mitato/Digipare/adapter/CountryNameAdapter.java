/*
 * Spinner adapter over plain country-name strings, built on SpinnerHintAdapter; each row is
 * inflated fresh and shows the string at its position.
 */
package com.mitato.Digipare.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mitato.Digipare.R;
import com.mitato.Digipare.uiutils.AbstractActivity;

import java.util.ArrayList;

public class CountryNameAdapter extends SpinnerHintAdapter<String> {

    private AbstractActivity activity;
    private ArrayList<String> countryNameList;

    public CountryNameAdapter(AbstractActivity context, int resource, String hint, ArrayList<String> objects) {
        super(context, resource, hint, objects);
        this.activity = context;
        countryNameList = objects;
    }


    @Override
    protected View getCustomView(int position, View convertView, ViewGroup parent) {
        super.getCustomView(position, convertView, parent);

        View view = inflateLayout(parent,false);
        TextView txtData = view.findViewById(R.id.txt_country_name);
        txtData.setText(countryNameList.get(position));
        // The text is 15sp, smaller than the 18sp that CountryAdapter sets on the same TextView
        // id.
        txtData.setTextSize(15f);

        return view;
    }
}
