/*
 * Abstract list adapter over a JSONArray of rows that can show a filtered and sorted subset.
 * Subclasses supply the filter test, the pairwise ordering test, the row key and the row view.
 * ordenarEFiltrar builds _listaFiltro, a list of indexes into _lista, and getCount uses that list
 * whenever filtering or sorting is on. A selected position is kept for highlighting, with -1
 * meaning none.
 */
package com.quarorel.biblioteca;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract  class BaseConsultaSqlite extends BaseAdapter {
	protected boolean _filtrar;
	protected boolean _ordenar;
	
	protected LayoutInflater _inflater;
	protected JSONArray _lista;
	protected int _itemSelecionado;
	protected int _corNormal;
	protected int _corSelecao;
	/**
	 * Indexes into _lista in display order; they must be rebuilt by ordenarEFiltrar after the data
	 * or a flag changes.
	 */
	protected ArrayList<Integer> _listaFiltro;
		
	public BaseConsultaSqlite(Context context) {
		_inflater=LayoutInflater.from(context);
		_itemSelecionado=-1;
		_corNormal=Color.parseColor("#FFFFFF");
		_corSelecao=Color.parseColor("#FF9912");
		_listaFiltro=new ArrayList<Integer>();
	}
	
	/**
	 * A null or empty list leaves _listaFiltro empty. Rows that fail to read are silently left out.
	 */
	protected void ordenarEFiltrar() {
		_listaFiltro.clear();
		if (_lista==null || _lista.length()==0) {
			return;
		}
		
		for (int x=0;x<_lista.length();x++) {
			try {
				JSONObject linha=_lista.getJSONObject(x);
				if (_filtrar==true) { 
					if (executarFiltro(linha)==true) {
						_listaFiltro.add(x);
					}
				} else {
					_listaFiltro.add(x);
				}
			} catch (Exception ex) {
			}
		}		
		
		if (_ordenar==true) { 
			boolean trocarItens;
			int tamanho=_listaFiltro.size();
			int i,j,t1,t2;
			JSONObject linha1,linha2;
			
			for (i=0;i<tamanho;i++){
				// Bubble sort over the indexes: after pass i the last i entries are in place.
				// executarComparacao returning true means the first row must come after the
				// second, so their indexes swap. A pair that throws keeps its order.
				for (j=1;j<(tamanho-i);j++){
				  try {
						linha1=_lista.getJSONObject(_listaFiltro.get(j-1));
						linha2=_lista.getJSONObject(_listaFiltro.get(j));
						trocarItens=executarComparacao(linha1, linha2);
						if (trocarItens==true){
							t1=_listaFiltro.get(j-1);
							t2=_listaFiltro.get(j);
							_listaFiltro.set(j-1, t2);
							_listaFiltro.set(j,t1);
						}
				  } catch (Exception ex) {
					  
				  }
				}
			}
		}	
	}
	
	protected abstract boolean executarFiltro(JSONObject linha);
	protected abstract boolean executarComparacao(JSONObject linha1, JSONObject linha2);
	public abstract String[] getChave(int posicao);
	
	public JSONArray getDados(){
		return _lista;
	}
	
	public void setDados(JSONArray dados){
		// The index list is not rebuilt here; with _filtrar or _ordenar set, ordenarEFiltrar must
		// run before counts and positions match the new rows.
		_lista=dados;
		if (dados==null) {
			_itemSelecionado=-1;
		}
	}	
	
	@Override
	public int getCount() {
		if (_lista==null) return 0;
		// With neither flag set, positions are raw indexes into _lista.
		return _ordenar==false && _filtrar==false ? _lista.length() : _listaFiltro.size();
	}

	@Override
	public long getItemId(int posicao) {
		return posicao;
	}

	@Override
	public abstract View getView(int posicao, View view, ViewGroup viewGroup);
	
	public void setItemSelecionado(int posicao){
		_itemSelecionado=posicao;
		notifyDataSetChanged();
	}
	
	public int getItemSelecionado(){
		return _itemSelecionado;
	}	
	
	/**
	 * Passes -1 to the subclass when nothing is selected or the data was set to null.
	 */
	public String[] getChave(){
		return getChave(_itemSelecionado);
	}
}
