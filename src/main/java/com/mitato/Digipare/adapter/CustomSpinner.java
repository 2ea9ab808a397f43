/*
 * Connects a Spinner to a SpinnerHintAdapter and forwards each selection to a typed Callback,
 * except selections at the adapter's hint position. Construct it, then call init once to install
 * the adapter and listener and select the hint.
 */
package com.mitato.Digipare.adapter;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

/**
 *  CustomSpinner - wraps a Spinner and a SpinnerHintAdapter to provide
 *  a simplified interface for dealing with selection events.
 */
public class CustomSpinner<T> {

    private final Spinner spinner;
    private final SpinnerHintAdapter<T> adapter;
    private final Callback<T> callback;

    public CustomSpinner(final Spinner spinner, final SpinnerHintAdapter<T> adapter, final Callback<T> callback) {
        this.spinner = spinner;
        this.adapter = adapter;
        this.callback = callback;
    }

    public void init() {

        this.spinner.setAdapter(adapter);
        // The listener is installed before selectHint runs, so the hint selection reaches the
        // listener and is filtered out there.
        this.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // A null callback is detected only here, on the first selection event, and that
                // event may even be the hint.
                if(callback == null) {

                    throw new IllegalStateException("callback cannot be null");

                }
                if(!isHintPosition(position)) {

                    Object item = spinner.getItemAtPosition(position);
                    // Unchecked cast: because T is erased, an item of the wrong type is not caught
                    // here but only where the callback uses it.
                    callback.onItemSelected(position, (T) item);

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        selectHint();
    }

    private boolean isHintPosition(int position) {

        return position == adapter.getHintPosition();
    }

    /**
     * Programmatically select the hintPosition item
     */
    public void selectHint() {

        // Reselecting the hint does not notify the callback, because the listener skips that
        // position.
        spinner.setSelection(adapter.getHintPosition());
    }

    /**
     * Interface to receive Spinner item selection events.
     */
    public interface Callback<T> {
        void onItemSelected(int position, T item);
    }
}
