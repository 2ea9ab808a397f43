package com.mitato.Digipare.cardpattern;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.KeyListener;
import android.widget.EditText;

import com.mitato.Digipare.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * Regroups a card number while it is typed, in the groups of the card type
 * (Util.formatCreditCardNumber). The cursor stays after the same digit.
 */
public class CreditCardDigitFormatWatcher implements TextWatcher {
    private final EditText cardNumberField;
    private final String cardType;
    private boolean formatting;

    public CreditCardDigitFormatWatcher(EditText cardNumberField, String cardType) {
        this.cardNumberField = cardNumberField;
        this.cardType = cardType;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (formatting) return;
        String text = s.toString();
        String formatted = Util.formatCreditCardNumber(text, cardType);
        if (formatted.equals(text)) return;

        // Digits before the cursor, to put it back after the same digit.
        int cursor = Math.max(0, Math.min(cardNumberField.getSelectionEnd(), text.length()));
        int digits = Util.OnlyDigits(text.substring(0, cursor)).length();

        formatting = true;
        replaceText(s, formatted);
        formatting = false;

        int position = 0;
        while (position < s.length() && digits > 0) {
            if (Character.isDigit(s.charAt(position))) digits--;
            position++;
        }
        cardNumberField.setSelection(position);
    }

    /**
     * Puts the text in place through the field's filters (a length limit counts the separators),
     * leaving out its key listener's: on a number field that one drops all but digits.
     */
    public static void replaceText(Editable s, String text) {
        InputFilter[] filters = s.getFilters();
        List<InputFilter> kept = new ArrayList<>();
        for (InputFilter filter : filters) {
            if (!(filter instanceof KeyListener)) kept.add(filter);
        }
        s.setFilters(kept.toArray(new InputFilter[0]));
        s.replace(0, s.length(), text);
        s.setFilters(filters);
    }
}
