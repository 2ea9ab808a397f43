/*
 * A NumberPicker works on indexes 0 to 11 and shows the matching MONTHS labels in their place, so
 * the chosen index maps straight back to a label when OK is pressed. The host listener is looked
 * up only at click time, not when the fragment attaches.
 */
package com.mitato.Digipare.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.NumberPicker;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.mitato.Digipare.R;

import java.util.Calendar;

/**
 * Picks a card's expiry month, "01" to "12". OK hands it to the host activity when that
 * implements OnMonthCompleteListener; Cancel changes nothing.
 */
public class MonthPickerDialog extends DialogFragment {
    /**
     * Zero-padded labels in index order; index i is month i+1, which lines up with the zero-based
     * Calendar.MONTH, e.g. March gives 2, shown as "03".
     */
    private static final String[] MONTHS = {"01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12"};

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final NumberPicker picker = new NumberPicker(requireActivity());
        picker.setMinValue(0);
        picker.setMaxValue(MONTHS.length - 1);
        picker.setDisplayedValues(MONTHS);
        // Starts on the current month.
        picker.setValue(Calendar.getInstance().get(Calendar.MONTH));

        return new AlertDialog.Builder(requireActivity(), R.style.AlertDialogCustom)
                .setTitle(R.string.label_ui_expiry_month)
                .setView(picker)
                .setPositiveButton(R.string.label_ui_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A host that does not implement the listener, or a null activity, fails
                        // this check and the choice is dropped without error.
                        if (getActivity() instanceof OnMonthCompleteListener) {
                            ((OnMonthCompleteListener) getActivity()).onMonthComplete(MONTHS[picker.getValue()]);
                        }
                    }
                })
                .setNegativeButton(R.string.label_ui_cancel, null)
                .create();
    }

    public interface OnMonthCompleteListener {
        void onMonthComplete(String month);
    }
}
