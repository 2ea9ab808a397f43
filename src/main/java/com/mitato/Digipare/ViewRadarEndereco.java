/*
 * Lets the user search streets by typed text and return the chosen street's starting coordinates
 * to the calling activity. btProcurar_onClick checks the text, starts a ListarRuas background task
 * against _controle.WS and arms a 40-second timeout on _handler. The task parses the reply into
 * Rua objects, then on the UI thread clears the timeout, replaces the shared _ruas list and
 * refreshes RuasAdapter. Tapping a row marks it selected in the adapter, and btContinuar_onClick
 * sends that row's LatitudeInicio and LongitudeInicio back as LAT and LON with RESULT_OK.
 */
package com.mitato.Digipare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarorel.biblioteca.Parametro;
import com.quarorel.biblioteca.Util;

import java.util.ArrayList;

public class ViewRadarEndereco extends AppBaseActivity {
  /**
   * Holds the timeout of the latest search; the task's UI-thread callbacks clear its pending
   * messages so the timeout cannot fire after a reply has been handled.
   */
  private Handler _handler;
  private Controle _controle;
  private RuasAdapter _ruasAdapter;
  private Typeface _tfArial, _tfArialBold;
  private EditText _txtLocal;
  /**
   * Street results shared by the adapter and the search task; it is created in the constructor so
   * it already exists when onCreate builds the adapter.
   */
  private ArrayList<Rua> _ruas;

  public ViewRadarEndereco() {
    _ruas = new ArrayList<Rua>();
  }

  /**
   * Starts this screen for a result; id comes back as the request code to the caller, with LAT and
   * LON extras when the result is RESULT_OK.
   */
  public static void Apresentar(Activity contexto, int id) {
    Intent i = new Intent(contexto, ViewRadarEndereco.class);
    contexto.startActivityForResult(i, id);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.radarendereco);
    Digipare _aplicacao = (Digipare)getApplication();
    _controle = _aplicacao.Controle;
    // The typefaces are loaded once here and reused by every row that getView fills.
    _tfArial = Typeface.createFromAsset(getAssets(), "Roboto-Light.ttf");
    _tfArialBold = Typeface.createFromAsset(getAssets(), "Roboto-Bold.ttf");
    TextView lblRetornar = (TextView)findViewById(R.id.radarendereco_lblRetornar);
    lblRetornar.setTypeface(_tfArialBold);
    _txtLocal = (EditText)findViewById(R.id.radarendereco_txtLocal);
    _txtLocal.setTypeface(_tfArial);
    Button btContinuar = (Button)findViewById(R.id.radarendereco_btContinuar);
    btContinuar.setTypeface(_tfArialBold);
    ListView lst = (ListView)findViewById(R.id.radarendereco_lst);
    _ruasAdapter = new RuasAdapter(this);
    lst.setAdapter(_ruasAdapter);
    // A tap only records the position and redraws the list; nothing is returned until Continuar is
    // pressed.
    lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> adapterView, View view, int posicao, long id) {
        _ruasAdapter.setItemSelecionado(posicao);
      }
    });
    // On screens whose ScreenHeight is 900 or less, the header, navigation bar and Continuar
    // button drop to 80% of their layout height; a 100 px header becomes (int)(100*0.8)=80, and
    // the cast truncates, so 99 becomes 79.
    if(ScreenHeight <= 900) {
      RelativeLayout layCabecalho = (RelativeLayout)findViewById(R.id.radarendereco_layCabecalho);
      RelativeLayout.LayoutParams paramsRL = (RelativeLayout.LayoutParams)layCabecalho.getLayoutParams();
      paramsRL.height = (int)(paramsRL.height * 0.8);
      layCabecalho.setLayoutParams(paramsRL);
      RelativeLayout layNavegacao = (RelativeLayout)findViewById(R.id.radarendereco_layNavegacao);
      paramsRL = (RelativeLayout.LayoutParams)layNavegacao.getLayoutParams();
      paramsRL.height = (int)(paramsRL.height * 0.8);
      layNavegacao.setLayoutParams(paramsRL);
      paramsRL = (RelativeLayout.LayoutParams)btContinuar.getLayoutParams();
      paramsRL.height = (int)(paramsRL.height * 0.8);
      btContinuar.setLayoutParams(paramsRL);
    }
  }

  public void btRetornar_onClick(View v) {setResult(RESULT_CANCELED);finish();}

  public void btProcurar_onClick(View v) {
    final ListarRuas listarRuas;
    // Results are cleared before the text is checked, so even a rejected search leaves an empty
    // list; setItemSelecionado(-1) calls notifyDataSetChanged, which redraws the emptied list.
    _ruas.clear();
    _ruasAdapter.setItemSelecionado(-1);
    // The text is trimmed and upper-cased before the length check, so "  rua " counts as 3 letters
    // and is rejected.
    String local = _txtLocal.getText().toString().trim().toUpperCase();
    if(local.length() < 4) MsgInfo("Informe pelo menos 4 letras!");
    else {
      showProgress("Procurando ruas");
      listarRuas = new ListarRuas();
      listarRuas.execute(new String[]{local});
      _handler = new Handler();
      // After 40000 ms, a task that is still running is cancelled, the progress is removed and an
      // error is shown; if the task has already finished, this runnable does nothing.
      _handler.postDelayed(new Runnable() {
        public void run() {
          if(listarRuas.getStatus() == AsyncTask.Status.RUNNING) {
            listarRuas.cancel(true);
            removeProgress();
            MsgInfo("Houve um erro no envio da solicitação ao servidor. Tente novamente!");
          }
        }
      }, 40000);
    }
  }

  /**
   * Only a selection that still falls inside _ruas counts, because getItemSelecionado returns null
   * for -1 or an out-of-range position.
   */
  public void btContinuar_onClick(View v) {
    if(_ruasAdapter.getItemSelecionado() == null) MsgInfo("Não há Rua selecionada!");
    else {
      Rua rua = _ruasAdapter.getItemSelecionado();
      Intent i = new Intent();
      i.putExtra("LAT", rua.LatitudeInicio);
      i.putExtra("LON", rua.LongitudeInicio);
      setResult(RESULT_OK,i);
      finish();
    }
  }

  /**
   * Draws _ruas as rows and keeps one selected position, where -1 means no selection.
   */
  private class RuasAdapter extends BaseAdapter {
    private int _itemSelecionado, _corNormal, _corSelecao;
    private LayoutInflater _inflater;
    private ViewHolder _holder;

    public RuasAdapter(Context contexto) {
      _inflater = LayoutInflater.from(contexto);
      _itemSelecionado = -1;
      _corNormal = Color.parseColor("#9f9f9f");
      _corSelecao = Color.parseColor("#0A72A9");
    }

    @Override public int getCount() {return _ruas.size() == 0 ? 0 : _ruas.size();}
    @Override public Rua getItem(int posicao) {return _ruas.get(posicao);}
    @Override public long getItemId(int posicao) {return posicao;}

    @Override
    public View getView(int posicao, View convertView, ViewGroup parent) {
      // Recycled rows reuse the ViewHolder stored in their tag; new rows inflate the row layout
      // and attach a fresh holder. In both cases the text views are looked up again on every call.
      if(convertView == null) {
        convertView = _inflater.inflate(R.layout.radarenderecolst, parent, false);
        _holder = new ViewHolder();
        convertView.setTag(_holder);
      } else _holder = (ViewHolder)convertView.getTag();
      _holder.indice = posicao;
      _holder.txtNome = (TextView)convertView.findViewById(R.id.radarenderecolst_txtNome);
      _holder.txtNome.setTypeface(_tfArialBold);
      // On screens 900 or less high, fixed text sizes of 14, 12 and 8 are used, to match the
      // layout shrunk in onCreate.
      if(ScreenHeight <= 900) _holder.txtNome.setTextSize(14);
      _holder.txtArea = (TextView)convertView.findViewById(R.id.radarenderecolst_txtArea);
      _holder.txtArea.setTypeface(_tfArial);
      if(ScreenHeight <= 900) _holder.txtArea.setTextSize(12);
      _holder.txtFuncionamento = (TextView)convertView.findViewById(R.id.radarenderecolst_txtFuncionamento);
      _holder.txtFuncionamento.setTypeface(_tfArial);
      if(ScreenHeight <= 900) _holder.txtFuncionamento.setTextSize(8);
      // Any Throwable while filling the row is caught, and the row is returned as it stands.
      try {
        Rua rua = getItem(posicao);
        _holder.txtNome.setText(rua.Local);
        _holder.txtArea.setText(rua.NomeArea);
        // With "08:00", "18:00" and 120 this gives "Funcionamento: 08:00 às 18:00 - Máximo 120
        // min".
        _holder.txtFuncionamento.setText(String.format("Funcionamento: %s às %s - Máximo %d min", rua.FuncionamentoInicio, rua.FuncionamentoFim, rua.TempoPermanencia));
        // The colour is set in both branches because a recycled row may still carry the selection
        // colour from another position.
        if(posicao == _itemSelecionado) {
          _holder.txtNome.setTextColor(_corSelecao);
          _holder.txtArea.setTextColor(_corSelecao);
          _holder.txtFuncionamento.setTextColor(_corSelecao);
        }else {
          _holder.txtNome.setTextColor(_corNormal);
          _holder.txtArea.setTextColor(_corNormal);
          _holder.txtFuncionamento.setTextColor(_corNormal);
        }
      }catch(Throwable e) {}
      return convertView;
    }

    /**
     * With 3 streets, positions 0 to 2 return a Rua, while -1 or 3 return null.
     */
    public Rua getItemSelecionado() {return _itemSelecionado < 0 || _itemSelecionado >= _ruas.size() ? null : getItem(_itemSelecionado);}
    public void setItemSelecionado(int item) {_itemSelecionado = item;notifyDataSetChanged();}

    protected class ViewHolder {
      public int indice;
      public TextView txtNome, txtArea, txtFuncionamento;
    }
  }

  /**
   * Runs the street lookup off the UI thread; args[0] is the upper-cased search text, and every UI
   * change is posted with runOnUiThread.
   */
  protected class ListarRuas extends AsyncTask<String, Integer, Void> {
    @Override
    protected Void doInBackground(String... args) {
      final Parametro<String> mensagem = new Parametro<String>();
      boolean resultado = _controle.WS.ListarRuas("9999999972", args[0], mensagem);
      // On failure the timeout is removed first, so a second error cannot appear, and mensagem's
      // value is shown to the user.
      if(resultado == false) {
        runOnUiThread(new Runnable() {
          public void run() {
            _handler.removeCallbacksAndMessages(null);
            removeProgress();
            MsgInfo(mensagem.getValor());
          }
        });
      } else {
        // Rows are built in a local list and swapped into _ruas only on the UI thread, so the
        // adapter never reads a half-filled list.
        final ArrayList<Rua> novas = new ArrayList<Rua>();
        try {
          // records separated by ';', fields by ','
          String[] ruas = mensagem.getValor().split(";");
          String[] dadosDaRua;
          for(String s : ruas) {
            dadosDaRua = s.split(",");
            // Records with fewer than 19 comma-separated fields are skipped, and fields past index
            // 18 are ignored.
            if(dadosDaRua.length >= 19) {
              Rua local = new Rua();
              local.ID = dadosDaRua[0];
              local.IDArea = dadosDaRua[1];
              local.IDSetor = dadosDaRua[2];
              local.Face = dadosDaRua[3];
              local.NomeArea = dadosDaRua[4];
              local.Local = dadosDaRua[5];
              local.Lado = dadosDaRua[6];
              local.TempoPermanencia = Util.ToInt(dadosDaRua[7]);
              local.PossuiCaminhao = dadosDaRua[8];
              local.PossuiFretamento = dadosDaRua[9];
              local.CodSetorTarifario = Util.ToInt(dadosDaRua[10]);
              local.CodGrupoDiasUteis = dadosDaRua[11];
              local.FuncionamentoInicio = dadosDaRua[12];
              local.FuncionamentoFim = dadosDaRua[13];
              local.Situacao = dadosDaRua[14];
              local.LatitudeInicio = Util.ToDouble(dadosDaRua[15]);
              local.LongitudeInicio = Util.ToDouble(dadosDaRua[16]);
              local.LatitudeFim = Util.ToDouble(dadosDaRua[17]);
              local.LongitudeFim = Util.ToDouble(dadosDaRua[18]);
              novas.add(local);
            }
          }
        }catch(Throwable e) {}
        // If parsing threw, the streets added to novas before the failure are still shown.
        runOnUiThread(new Runnable() {
          public void run() {
            _handler.removeCallbacksAndMessages(null);
            removeProgress();
            _ruas.clear();
            _ruas.addAll(novas);
            _ruasAdapter.notifyDataSetChanged();
          }
        });
      }
      return null;
    }
  }
}
