package com.mitato.Digipare.cardpattern;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.mitato.Digipare.Util;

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
        s.replace(0, s.length(), formatted);
        formatting = false;

        int position = 0;
        while (position < s.length() && digits > 0) {
            if (Character.isDigit(s.charAt(position))) digits--;
            position++;
        }
        cardNumberField.setSelection(position);
    }
}
