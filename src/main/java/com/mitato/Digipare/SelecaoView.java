package com.mitato.Digipare;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The older version's one-item selector: it shows the adapter's current item (built at layout),
 * and a horizontal drag moves to the next or previous item, telling the listeners when the
 * selection starts, at each item and when it ends. setCurrentItem ignores an index outside the
 * items.
 */
public class SelecaoView extends FrameLayout {
    private final List<SelecaoEvento> _ouvintes = new ArrayList<SelecaoEvento>();
    private final int _touchSlop;
    private SelecaoViewAdapter _adapter;
    private int _itemAtual;
    private float _xInicial;
    private boolean _selecionando;
    private boolean _invalido;
    private boolean _limparCache;

    private final DataSetObserver _observador = new DataSetObserver() {
        @Override
        public void onChanged() {
            invalidateWheel(true);
        }
    };

    public SelecaoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        _touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setViewAdapter(SelecaoViewAdapter adapter) {
        if (_adapter != null)
            _adapter.unregisterDataSetObserver(_observador);
        _adapter = adapter;
        if (_adapter != null)
            _adapter.registerDataSetObserver(_observador);
        invalidateWheel(true);
    }

    public void addScrollingListener(SelecaoEvento ouvinte) {
        _ouvintes.add(ouvinte);
    }

    public int getCurrentItem() {
        return _itemAtual;
    }

    public void setCurrentItem(int indice) {
        if (_adapter == null || indice < 0 || indice >= _adapter.getItemsCount())
            return;
        if (indice != _itemAtual) {
            _itemAtual = indice;
            invalidateWheel(true);
            for (SelecaoEvento ouvinte : _ouvintes)
                ouvinte.selecaoDoItem(this);
        }
    }

    /**
     * Shows the current item again at the next layout, built anew when clearCaches is true.
     */
    public void invalidateWheel(boolean clearCaches) {
        _limparCache = _limparCache || clearCaches;
        _invalido = true;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (_invalido)
            construirItem();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void construirItem() {
        View anterior = _limparCache || getChildCount() == 0 ? null : getChildAt(0);
        _invalido = false;
        _limparCache = false;
        removeAllViews();
        if (_adapter == null)
            return;
        if (_itemAtual >= _adapter.getItemsCount())
            _itemAtual = Math.max(0, _adapter.getItemsCount() - 1);
        View item = _adapter.getItemsCount() == 0 ? _adapter.getEmptyItem(anterior, this)
                : _adapter.getItem(_itemAtual, anterior, this);
        if (item != null)
            addView(item);
    }

    /**
     * Without the background image the selector shows only its item.
     */
    public void setApresentarImagemDeFundo(boolean apresentar) {
        if (!apresentar)
            setBackground(null);
    }

    public void setMargemSuperior(int margem) {
        setPadding(getPaddingLeft(), margem, getPaddingRight(), getPaddingBottom());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
            _xInicial = event.getX();
        return event.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(event.getX() - _xInicial) > _touchSlop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                _xInicial = event.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!_selecionando && Math.abs(event.getX() - _xInicial) > _touchSlop) {
                    _selecionando = true;
                    for (SelecaoEvento ouvinte : _ouvintes)
                        ouvinte.selecaoIniciada(this);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (_selecionando) {
                    _selecionando = false;
                    setCurrentItem(_itemAtual + (event.getX() < _xInicial ? 1 : -1));
                    for (SelecaoEvento ouvinte : _ouvintes)
                        ouvinte.selecaoFinalizada(this);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
