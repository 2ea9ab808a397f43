/*
 * Wraps a JSONObject so its properties can be read by name without regard to case. set builds a
 * map from each lowercased property name to its real name. Every getter lowercases the requested
 * name, looks up the real one and reads it from the object, throwing a JSONException when the name
 * is unknown. The no-argument constructor leaves the map unset, so set must be called before any
 * lookup.
 */
package com.quarorel.biblioteca;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONRecord {
    private Map<String,String> _colunas;
    private JSONObject _objeto = null;

    //Construtores
    public JSONRecord() { _objeto = null; }
    public JSONRecord(JSONObject objeto) {
        set(objeto);
    }

    //Define o objeto formato json
    public void set(JSONObject objeto) {
        _objeto = objeto;
        // An object with no properties gives names() null, which is replaced by an empty array so
        // the map is simply empty.
        JSONArray nomes = _objeto.names() != null ? _objeto.names() : new JSONArray();
        _colunas = new HashMap<>(nomes.length());
        try {
            for (int x = 0; x < nomes.length(); x++) {
                // Names that differ only in case collide on one key; the one later in names()
                // order wins. For example, with "Nome", getString("NOME") finds "Nome".
                _colunas.put(nomes.getString(x).toLowerCase(), nomes.getString(x));
            }
        } catch (JSONException e) {
        }
    }

    //Retorna o objeto JSON
    public JSONObject get() {
        return _objeto;
    }

    //Retorna uma String
    public String get(String nome) throws JSONException {
        String coluna = _colunas.get(nome.toLowerCase());
        if (coluna != null) {
            return _objeto.getString(coluna);
        } else {
            // Unknown names fail here before the object is touched, with the name as the caller
            // wrote it.
            throw new JSONException(String.format("Não há propriedades com o nome %s!", nome));
        }
    }

    //Retorna uma String
    public String getString(String nome) throws JSONException {
        String coluna = _colunas.get(nome.toLowerCase());
        if (coluna != null) {
            return _objeto.getString(coluna);
        } else {
            throw new JSONException(String.format("Não há propriedades com o nome %s!", nome));
        }
    }

    //Retorna um inteiro
    public int getInt(String nome) throws JSONException {
        String coluna = _colunas.get(nome.toLowerCase());
        if (coluna != null) {
            return _objeto.getInt(coluna);
        } else {
            throw new JSONException(String.format("Não há propriedades com o nome %s!", nome));
        }
    }

    //Retorna um double
    public double getDouble(String nome) throws JSONException {
        String coluna = _colunas.get(nome.toLowerCase());
        if (coluna != null) {
            return Util.ToDouble(_objeto.getString(coluna));
        } else {
            throw new JSONException(String.format("Não há propriedades com o nome %s!", nome));
        }
    }

    //Retorna um JSONObject
    public JSONObject getObject(String nome) throws JSONException {
        String coluna = _colunas.get(nome.toLowerCase());
        if (coluna != null) {
            return _objeto.getJSONObject(coluna);
        } else {
            throw new JSONException(String.format("Não há propriedades com o nome %s!", nome));
        }
    }

    //Retorna uma JSONArray
    public JSONArray getArray(String nome) throws JSONException {
        String coluna = _colunas.get(nome.toLowerCase());
        if (coluna != null) {
            return _objeto.getJSONArray(coluna);
        } else {
            throw new JSONException(String.format("Não há propriedades com o nome %s!", nome));
        }
    }

    //Retorna se a propriedade existe
    public boolean has(String nome) {
        // Unlike the getters, an unknown name gives false instead of an exception.
        return _colunas.get(nome.toLowerCase()) != null;
    }
}
