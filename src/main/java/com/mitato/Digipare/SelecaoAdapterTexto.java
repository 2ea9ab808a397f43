package com.mitato.Digipare;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Text items of a SelecaoView: getItem inflates the item layout (or reuses the given view) and
 * puts the item's text in its text view (the view with the item text resource id, or the item view
 * itself when that id is -1).
 */
public abstract class SelecaoAdapterTexto implements SelecaoViewAdapter {
    private final List<DataSetObserver> _observadores = new ArrayList<DataSetObserver>();
    private final LayoutInflater _inflater;
    private final int _itemResource;
    private int _itemTextResource;

    protected SelecaoAdapterTexto(Context context, int itemResource, int itemTextResource) {
        _inflater = LayoutInflater.from(context);
        _itemResource = itemResource;
        _itemTextResource = itemTextResource;
    }

    public void setItemTextResource(int itemTextResource) {
        _itemTextResource = itemTextResource;
    }

    protected abstract CharSequence getItemText(int index);

    public View getItem(int posicao, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : _inflater.inflate(_itemResource, parent, false);
        TextView texto = _itemTextResource == -1 ? (TextView) view : view.findViewById(_itemTextResource);
        if (texto != null)
            texto.setText(getItemText(posicao));
        return view;
    }

    public View getEmptyItem(View convertView, ViewGroup parent) {
        return convertView;
    }

    public void registerDataSetObserver(DataSetObserver observer) {
        _observadores.add(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        _observadores.remove(observer);
    }

    /**
     * Tells the observers (the SelecaoView showing this adapter) that the items changed.
     */
    public void notifyDataChangedEvent() {
        for (DataSetObserver observer : new ArrayList<DataSetObserver>(_observadores))
            observer.onChanged();
    }
}
