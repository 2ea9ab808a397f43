/*
 * Base activity for screens with a custom title bar. It holds the title label and four buttons
 * that subclasses assign and use.
 */
package com.quarorel.biblioteca;

import android.os.Bundle;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

public abstract class NavbarActivity extends BaseActivity {
    protected TextView _navbar_lblTitulo;
    protected ImageButton _navbar_bt1;
    protected ImageButton _navbar_bt2;
    protected ImageButton _navbar_bt3;
    protected ImageButton _navbar_bt4;
    private ImageButton _navbar_btOperacao;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, so this runs ahead of
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        // Title changes are copied into the custom label once it has been assigned.
        if (_navbar_lblTitulo != null) {
            _navbar_lblTitulo.setText(title);
        }
        super.onTitleChanged(title, color);
    }

    protected ImageButton botaoNavbar(int posicao) {
        switch (posicao) {
            case 1:
                return _navbar_bt1;
            case 2:
                return _navbar_bt2;
            case 3:
                return _navbar_bt3;
            // Any position other than 1 to 3, such as 0 or 7, returns the fourth button.
            default:
                return _navbar_bt4;
        }
    }
}
