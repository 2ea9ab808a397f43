/*
 * Shows a grid of credit values to buy, lets the user highlight one tile, and passes the chosen
 * value to the host through Eventos.continuar, or calls Eventos.retornar when going back. initView
 * builds the layout, loads the fonts and wires the clicks once. Inicializar supplies the value
 * list and the parent activity, which the adapter and the info dialog read, so it must run before
 * the grid is used. The only selection state is the adapter's index, where -1 means nothing is
 * selected.
 */
package com.mitato.Digipare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarorel.biblioteca.Util;

import java.util.ArrayList;

public class ViewComprarCredito2 extends RelativeLayout
{
	public interface Eventos
	{
		void retornar();
		void continuar(ObjetoValorCredito valorSelecionado);
	}
	/**
	 * Listener set by the host; while it is null, the return and continue clicks do nothing.
	 */
	public Eventos Eventos;
	
	private Controle _controle;
	private AppBaseActivity _activityPai;
	private Typeface _tfArialBold;
	private ArrayList<ObjetoValorCredito> _listaDeValores;
	private ValorAdapter _valorAdapter;
	/**
	 * Keeps the small-screen resize to a single run, because Inicializar scales the current size;
	 * a second run would shrink the button again, e.g. 100 px to 90 px, then to 81 px.
	 */
	private boolean _resolucaoAjustada;
	
	public ViewComprarCredito2(Context context, AttributeSet attrs) 
	{
		
		super(context, attrs);
		initView(context);
	}

	public ViewComprarCredito2(Context context) 
	{
		super(context);
		initView(context);
	}

	private void initView(final Context context)
	{
		_resolucaoAjustada = false;
		View view = LayoutInflater.from(context).inflate(R.layout.comprarcredito2, null);
		addView(view);
		
		Typeface tfArial = Typeface.createFromAsset(context.getAssets(), "Roboto-Light.ttf");
		// The bold face is kept in a field because the adapter's getView applies it to every tile
		// it draws.
		_tfArialBold = Typeface.createFromAsset(context.getAssets(), "Roboto-Bold.ttf");

		TextView lblTitulo = (TextView)findViewById(R.id.comprarcredito2_lblTitulo);
		lblTitulo.setTypeface(_tfArialBold);
		TextView lblRetornar = (TextView)findViewById(R.id.comprarcredito2_lblRetornar);
		lblRetornar.setTypeface(_tfArialBold);
		TextView lblOpcao = (TextView)findViewById(R.id.comprarcredito2_lblOpcao);
		lblOpcao.setTypeface(tfArial);
		
		LinearLayout btRetornar = (LinearLayout) findViewById(R.id.comprarcredito2_btRetornar);
		btRetornar.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				if(Eventos != null)
					Eventos.retornar();
			}
		});
		
		Button btContinuar = (Button)findViewById(R.id.comprarcredito2_btContinuar);
		btContinuar.setTypeface(_tfArialBold);
		btContinuar.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				// A negative index means no tile was picked (the constructor and Inicializar both
				// set -1), so the user gets a dialog instead of a continuar call with null.
				if (_valorAdapter.getIndiceSelecionado() < 0)
				{
					MsgInfo("É necessário selecionar um valor para prosseguir!");
				}
				else
				{
					if(Eventos != null)
						Eventos.continuar(_valorAdapter.getItemSelecionado());
				}
			}
		});

		GridView grid = (GridView)findViewById(R.id.comprarcredito2_grid);
		_valorAdapter = new ValorAdapter(context);
		grid.setAdapter(_valorAdapter);
		
		//Listener do clique no item do grid
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
	        public void onItemClick(AdapterView<?> parent, View v, int posicao, long id) 
	        {
	        	// Storing the position also triggers notifyDataSetChanged, which redraws the grid
	        	// so the tapped tile turns blue and the previous one turns grey.
	        	_valorAdapter.setItemSelecionado(posicao);
	        }
	    });
	}
	
	public void Inicializar(Digipare app, AppBaseActivity activityPai, ArrayList<ObjetoValorCredito> listaDeValores)
	{
		_controle = app.Controle;
		_activityPai = activityPai;
		_listaDeValores = listaDeValores;
		// Clears any earlier choice when the screen is reused; the notifyDataSetChanged inside
		// this call also makes the grid reread the new list.
		_valorAdapter.setItemSelecionado(-1);

		//Altera o tamanho dos objetos na tela de acordo com o tamanho da tela de dispositivo
		if(_activityPai.ScreenHeight <= 900 && !_resolucaoAjustada)
		{
			TextView lblTitulo = (TextView)findViewById(R.id.comprarcredito2_lblTitulo);
			lblTitulo.setTextSize(18);
			
			Button btContinuar= (Button)findViewById(R.id.comprarcredito2_btContinuar);
			LayoutParams paramsRL = (RelativeLayout.LayoutParams)btContinuar.getLayoutParams();
			// Cuts the button height to 90%, e.g. 60 px becomes 54 px; the int cast drops the
			// fraction.
			paramsRL.height = (int)(paramsRL.height * 0.9);
			btContinuar.setLayoutParams(paramsRL);
			btContinuar.setTextSize(18);

			GridView grid = (GridView)findViewById(R.id.comprarcredito2_grid);
			paramsRL = (RelativeLayout.LayoutParams)grid.getLayoutParams();
			paramsRL.setMargins(5, 5, 5, 5);
			grid.setLayoutParams(paramsRL);
			grid.setVerticalSpacing(5);
			grid.setHorizontalSpacing(5);
			
			_resolucaoAjustada = true;
		}
	}

	private void MsgInfo(String mensagem)
	{
		// Uses the parent activity as the dialog context, so it depends on Inicializar having run;
		// the button handler is empty and only closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(_activityPai);
		builder.setTitle("Informação");
		builder.setMessage(mensagem);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setPositiveButton("Ciente", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialogInterface, int i)
			{
			}
		});
		builder.show();
	}

	/**
	 * Reads the outer view's _listaDeValores directly, so a list passed to Inicializar is what the
	 * grid shows.
	 */
	private class ValorAdapter extends BaseAdapter
	{
		private LayoutInflater _inflater;
		/**
		 * One holder field reused across calls; it is valid only during the getView call that just
		 * filled it.
		 */
		private ViewHolder _holder;
		private int _itemSelecionado;

		ValorAdapter(Context contexto)
		{
			_inflater = LayoutInflater.from(contexto);
			_itemSelecionado = -1;
		}

		class ViewHolder
		{
			int indice;
			ImageView imgFundo;
			TextView txtValor1;
			TextView txtValor2;
		}
		
		@Override
		public int getCount() 
		{
			// Reports zero items until Inicializar supplies a list, so getView is not called for a
			// null list.
			return _listaDeValores == null ? 0 : _listaDeValores.size();
		}

		@Override
		public long getItemId(int posicao) 
		{
			return posicao;
		}
		
		@Override
		public ObjetoValorCredito getItem(int posicao) 
		{
			return _listaDeValores.get(posicao);
		}

		@Override
		public View getView(final int posicao, View convertView, ViewGroup parent)
		{
	        if (convertView == null) 
	        {
	            convertView = _inflater.inflate(R.layout.comprarcredito2grid, parent, false);
	            // Shrinks only when a tile is first inflated; recycled views keep their reduced
	            // size and are not scaled again. For example, 200x150 becomes 160x120.
	            if(_activityPai.ScreenHeight <= 900)
				{
					AbsListView.LayoutParams paramsRL = (AbsListView.LayoutParams)convertView.getLayoutParams();
					paramsRL.width = (int)(paramsRL.width * 0.8);
					paramsRL.height = (int)(paramsRL.height * 0.8);
					convertView.setLayoutParams(paramsRL);
				}
	            _holder = new ViewHolder();
	            convertView.setTag(_holder);
	        } 
	        else 
	        {
	            _holder = (ViewHolder) convertView.getTag();
	        }
			
			_holder.indice = posicao;
			// The child views are looked up again on every call, even for recycled tiles, so the
			// holder always points at the current tile's views.
			_holder.imgFundo = (ImageView)convertView.findViewById(R.id.comprarcredito2grid_imgFundo);
			
			_holder.txtValor1 = (TextView)convertView.findViewById(R.id.comprarcredito2grid_txtValor1);
			_holder.txtValor1.setTypeface(_tfArialBold);
			_holder.txtValor2 = (TextView)convertView.findViewById(R.id.comprarcredito2grid_txtValor2);
			_holder.txtValor2.setTypeface(_tfArialBold);
			
			if(_activityPai.ScreenHeight <= 900)
			{
				_holder.txtValor1.setTextSize(12);
				_holder.txtValor2.setTextSize(12);
			}

			ObjetoValorCredito valor = getItem(posicao);
			
			// The selected position gets the blue background and all others the grey one; this is
			// why changing the selection redraws the whole adapter.
			_holder.imgFundo.setImageResource(posicao == _itemSelecionado ? R.drawable.credito_fundo_azul : R.drawable.credito_fundo_cinza);
			// Credito tiles show only "R$ value". Other types show a count line, such as "1 CAD"
			// or "3 CAD's", with the price on a second line. Visibility is set in both branches
			// because tiles are recycled.
			if(valor.Tipo == ObjetoValorCredito.TipoDoCredito.Credito)
			{
				_holder.txtValor1.setText(String.format("R$ %s", Util.FormatarValorParaApresentacao(valor.Valor)));
				_holder.txtValor2.setVisibility(View.GONE);
			}
			else
			{
				_holder.txtValor1.setText(String.format("%d CAD%s", valor.QtdCad, valor.QtdCad == 1 ? "" : "'s"));
				_holder.txtValor2.setVisibility(View.VISIBLE);
				_holder.txtValor2.setText(String.format("R$ %s", Util.FormatarValorParaApresentacao(valor.Valor)));
			}
			return convertView;
		}

		ObjetoValorCredito getItemSelecionado()
		{
			// Returns null when nothing is selected instead of indexing the list with -1.
			return _itemSelecionado < 0 ? null : getItem(_itemSelecionado);
		}
		void setItemSelecionado(int item)
		{
			_itemSelecionado = item;
			notifyDataSetChanged();
		}
		int getIndiceSelecionado()
		{
			return _itemSelecionado;
		}
		
	}
}
