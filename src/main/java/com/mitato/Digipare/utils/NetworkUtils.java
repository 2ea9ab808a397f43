package com.mitato.Digipare.utils;

import android.content.Context;

import com.quarorel.biblioteca.Conexao;

/**
 * Connectivity check made before each server call.
 */
public class NetworkUtils {

    /**
     * True when the device has a connected network; the same check as Conexao.Conectado.
     */
    public static boolean isNetworkAvailable(Context context) {
        return new Conexao(context).Conectado();
    }
}
