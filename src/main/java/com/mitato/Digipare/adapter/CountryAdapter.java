/*
 * Spinner adapter, built on SpinnerHintAdapter, that shows each CountryModel's name in a row
 * inflated fresh on every call.
 */
package com.mitato.Digipare.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mitato.Digipare.R;
import com.mitato.Digipare.model.CountryModel;
import com.mitato.Digipare.uiutils.AbstractActivity;

import java.util.ArrayList;

public class CountryAdapter extends SpinnerHintAdapter<CountryModel> {


    private AbstractActivity _activity;
    private ArrayList<CountryModel> _models;

    public CountryAdapter(AbstractActivity context, int resource, String hint, ArrayList<CountryModel> objects) {
        super(context, resource, hint, objects);
        this._activity = context;
        this._models = objects;
    }

    @Override
    protected View getCustomView(int position, View convertView, ViewGroup parent) {
        super.getCustomView(position, convertView, parent);
        View view = inflateLayout(parent,false);
        TextView txt_ddl = view.findViewById(R.id.txt_country_name);

        // The position indexes the same list passed to the superclass.
        txt_ddl.setText(_models.get(position).getCountryName());
        // setTextSize with a bare float uses scaled pixels, giving 18sp here.
        txt_ddl.setTextSize(18f);
        return view;
    }

}
