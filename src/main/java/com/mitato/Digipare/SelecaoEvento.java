/*
 * Callbacks taking a SelecaoView, for an item chosen and for selection starting and finishing.
 */
package com.mitato.Digipare;

public interface SelecaoEvento {
    void selecaoDoItem(SelecaoView view);
    void selecaoIniciada(SelecaoView view);
    void selecaoFinalizada(SelecaoView view);
}
