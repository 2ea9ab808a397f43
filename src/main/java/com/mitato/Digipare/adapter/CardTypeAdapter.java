/*
 * Spinner adapter that shows a card-brand logo for each entry of a string list, with hint handling
 * inherited from SpinnerHintAdapter. getCustomView inflates a fresh row on every call and picks
 * the drawable by matching the brand string exactly.
 */
package com.mitato.Digipare.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mitato.Digipare.R;
import com.mitato.Digipare.uiutils.AbstractActivity;

import java.util.List;

public class CardTypeAdapter extends SpinnerHintAdapter<String> {
    private List<String> models;

    public CardTypeAdapter(AbstractActivity context, int resource, String hint, List<String> objects) {
        super(context, resource, hint, objects);
        // The same list passed to the superclass; positions index into it directly.
        this.models = objects;
    }

    @Override
    protected View getCustomView(int position, View convertView, ViewGroup parent) {
        super.getCustomView(position, convertView, parent);
        // The row used comes from inflateLayout, not from the superclass call above, and a new
        // view is inflated on each call instead of reusing convertView.
        View view = inflateLayout(parent, false);
        ImageView img = (ImageView) view.findViewById(R.id.img_type_of_card);

        // Matching is case-sensitive, so a string outside these cases leaves the image unset, and
        // a null entry makes the switch throw NullPointerException.
        switch (models.get(position)) {
            case "Visa":
                img.setImageResource(R.drawable.card_type_visa);
                break;
            case "Master":
                img.setImageResource(R.drawable.card_type_master);
                break;
            case "Diners":
                img.setImageResource(R.drawable.card_type_diners);
                break;
            case "Amex":
                img.setImageResource(R.drawable.card_type_amex);
                break;
            case "Discover":
                img.setImageResource(R.drawable.card_type_discover);
                break;
            case "JCB":
                img.setImageResource(R.drawable.card_type_jcb);
                break;
            case "Aura":
                img.setImageResource(R.drawable.card_type_aura);
                break;
            case "Elo":
                img.setImageResource(R.drawable.card_type_elo);
                break;
            case "Maestro":
                img.setImageResource(R.drawable.maestro);
                break;
            case "VisaElectron":
                img.setImageResource(R.drawable.visa_electron);
                break;

        }
        return view;
    }


}
