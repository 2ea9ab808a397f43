/*
 * Adapter contract for item views: data observers, an item count, a view per position with a
 * reusable convertView, and an empty-item view.
 */
package com.mitato.Digipare;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface SelecaoViewAdapter {
    void registerDataSetObserver(DataSetObserver observer);
    void unregisterDataSetObserver(DataSetObserver observer);
    int getItemsCount();
    View getItem(int posicao, View convertView, ViewGroup parent);
    View getEmptyItem(View convertView,ViewGroup parent);
}
