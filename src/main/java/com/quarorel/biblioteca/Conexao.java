/*
 * Answers connectivity questions using the system ConnectivityManager, reached through the stored
 * Context. Each check fetches the active network again, so each result reflects the moment of its
 * call.
 */
package com.quarorel.biblioteca;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Conexao {
    private Context _contexto;

    //Construtor
    public Conexao(Context pContexto) {
        _contexto = pContexto;
    }

    //Informações sobre a conexão
    public NetworkInfo InformacoesDeConexao() {
        ConnectivityManager cm =
                (ConnectivityManager)_contexto.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Can be null when no network is active, which is why every check below tests for null
        // first.
        return cm.getActiveNetworkInfo();
    }

    //Se existe conexão
    public boolean Conectado() {
        NetworkInfo info = InformacoesDeConexao();
        return (info != null && info.isConnected());
    }

    //Se esta conectado por via wireless
    public boolean ConectadoWiFi() {
        NetworkInfo info = InformacoesDeConexao();
        // The type test narrows the result to Wi-Fi; a connected mobile network gives false here.
        return (info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI);
    }

    //Se esta conectado pela operadora
    public boolean ConectadoDadosCelular() {
        NetworkInfo info = InformacoesDeConexao();
        return (info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE);
    }
}
