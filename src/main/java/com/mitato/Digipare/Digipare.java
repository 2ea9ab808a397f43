/*
 * Application subclass that carries the app-wide Controle, database and equipment fields plus the
 * database file name and version Controle uses for its helpers; its lifecycle callbacks only call
 * the superclass.
 */
package com.mitato.Digipare;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.quarorel.biblioteca.BancoSqlite;
import com.quarorel.biblioteca.Equipamento;

public class Digipare extends Application {

    private static final String TAG = Digipare.class.getSimpleName();

    public Controle Controle;
    BancoSqlite Banco;
    Equipamento Equipamento;
    static final String NOME_DO_ARQUIVO_DO_BANCO = "digipare.db";
    static final int VERSAO_DO_BANCO = 1;

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    public void onTerminate() {
        super.onTerminate();

    }

    /**
     * Returns the installed versionName, or an empty string when the lookup throws.
     */
    String NomeDaVersaoDoAplicativo() {
        String versao = "";

        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
            versao = pInfo.versionName;
        } catch (Exception e) {
        }

        return versao;
    }

}
