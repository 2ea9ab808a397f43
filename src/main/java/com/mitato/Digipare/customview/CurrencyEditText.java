package com.mitato.Digipare.customview;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.mitato.Digipare.Util;
import com.mitato.Digipare.cardpattern.CreditCardDigitFormatWatcher;

/**
 * Money input: the digits typed are read as cents and shown with two decimals after a comma and
 * no thousands separator ("1234,56"), which Util.ToDouble reads back. No digits, or only zeros,
 * leave the field empty. Only digits can be typed.
 */
public class CurrencyEditText extends AppCompatEditText {
    private static final int MAX_DIGITS = 9;
    private boolean formatting;

    public CurrencyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (formatting) return;
                String digits = Util.OnlyDigits(s.toString());
                if (digits.length() > MAX_DIGITS) digits = digits.substring(0, MAX_DIGITS);
                long cents = digits.length() == 0 ? 0 : Long.parseLong(digits);
                String formatted = cents == 0 ? "" : Util.FormatarValorVirgula(cents / 100.0, 2);
                if (formatted.equals(s.toString())) return;

                formatting = true;
                CreditCardDigitFormatWatcher.replaceText(s, formatted);
                formatting = false;
                setSelection(s.length());
            }
        });
    }
}
