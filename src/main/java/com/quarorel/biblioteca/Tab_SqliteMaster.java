package com.quarorel.biblioteca;

/**
 * O catálogo do SQLite (sqlite_master) de um banco, como tabela da biblioteca. Controle só o cria.
 */
public class Tab_SqliteMaster extends BaseTabela {
    public Tab_SqliteMaster(BancoSqlite banco) {
        _banco = banco;
        _nomeDaTabela = "sqlite_master";
    }
}
