/*
 * Unlike the month picker, the NumberPicker holds the real year values, so no label array is
 * needed and the picked value becomes text only when OK is pressed. The range is fixed from the
 * device clock when the dialog is created.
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
 * Picks a card's expiry year with four digits, from the current year to 20 years ahead. OK hands
 * it to the host activity when that implements OnYearCompleteListener; Cancel changes nothing.
 */
public class YearPickerDialog extends DialogFragment {
    /**
     * The range is inclusive: with current year Y the picker offers Y to Y+20, which is 21 values,
     * and past years cannot be chosen.
     */
    private static final int YEARS_AHEAD = 20;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        final NumberPicker picker = new NumberPicker(requireActivity());
        picker.setMinValue(currentYear);
        picker.setMaxValue(currentYear + YEARS_AHEAD);
        picker.setValue(currentYear);
        // Without this, scrolling past the last year would wrap back to the current one, and the
        // reverse.
        picker.setWrapSelectorWheel(false);

        return new AlertDialog.Builder(requireActivity(), R.style.AlertDialogCustom)
                .setTitle(R.string.label_ui_expiry_year)
                .setView(picker)
                .setPositiveButton(R.string.label_ui_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Same click-time host check as the month picker; a host without the
                        // listener gets nothing.
                        if (getActivity() instanceof OnYearCompleteListener) {
                            ((OnYearCompleteListener) getActivity()).onYearComplete(String.valueOf(picker.getValue()));
                        }
                    }
                })
                .setNegativeButton(R.string.label_ui_cancel, null)
                .create();
    }

    public interface OnYearCompleteListener {
        void onYearComplete(String year);
    }
}
