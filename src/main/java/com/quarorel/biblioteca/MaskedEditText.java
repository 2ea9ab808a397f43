package com.quarorel.biblioteca;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Campo de texto das telas antigas para data e placa. As telas só leem e escrevem o texto, por isso
 * a máscara não é aplicada aqui.
 */
public class MaskedEditText extends EditText {
    public MaskedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
