/*
 * First step of a credit purchase: a panel with two exclusive option tiles, where a tap on the
 * crédito tile sets the choice to 1 and on the Cad tile to 2, and tipoSelecionado repaints both
 * tiles from that value. Inicializar must be called before use; it stores the parent activity used
 * for dialogs, resets the choice to -1 and shrinks texts once on short screens. Continuar refuses
 * to proceed while no tile is chosen and otherwise passes the number to Eventos.continuar, while
 * Retornar calls Eventos.retornar; with no listener set, both do nothing.
 */
package com.mitato.Digipare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import androidx.core.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ViewComprarCredito1 extends RelativeLayout
{
    /**
     * Keeps the short-screen changes to one pass, so the Continuar button is not reduced again on
     * a later Inicializar call.
     */
    private boolean _resolucaoAjustada;

    /**
     * Read in initView; the chosen tile uses the Selecao background and text colours, the other
     * tile the Normal pair.
     */
    private int _corFundoNormal;
    private int _corFundoSelecao;
    private int _corFonteNormal;
    private int _corFonteSelecao;

    private AppBaseActivity _activityPai;
    /**
     * 0 before Inicializar, -1 after its reset, and 1 or 2 after a tile tap; Continuar treats any
     * value of 0 or less as no choice.
     */
    private int _tipoSelecionado;

    private RelativeLayout _btCredito;
    private ImageView _imgCredito;
    private TextView _lblCredito;
    private TextView _lblCredito2;
    private RelativeLayout _btCad;
    private ImageView _imgCad;
    private TextView _lblCad;
    private TextView _lblCad2;

    /**
     * Host callbacks; continuar receives 1 for the crédito tile or 2 for the Cad tile.
     */
    public interface Eventos
    {
        void retornar();
        void continuar(int tipoSelecionado);
    }

    public Eventos Eventos;

    public ViewComprarCredito1(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView(context);
    }

    public ViewComprarCredito1(Context context)
    {
        super(context);
        initView(context);
    }

    /**
     * Inflates R.layout.comprarcredito1, applies the light and bold Roboto fonts, caches the tile
     * views that tipoSelecionado repaints and wires the tile, Retornar and Continuar clicks.
     */
    private void initView(Context context)
    {
        _resolucaoAjustada = false;

        View view = LayoutInflater.from(context).inflate(R.layout.comprarcredito1, null);
        addView(view);

        Typeface tfArial = Typeface.createFromAsset(context.getAssets(), "Roboto-Light.ttf");
        Typeface tfArialBold = Typeface.createFromAsset(context.getAssets(), "Roboto-Bold.ttf");

        TextView lblTitulo = (TextView)findViewById(R.id.comprarcredito1_lblTitulo);
        lblTitulo.setTypeface(tfArialBold);

        TextView lblRetornar = (TextView)findViewById(R.id.comprarcredito1_lblRetornar);
        lblRetornar.setTypeface(tfArialBold);

        TextView lblOpcao = (TextView)findViewById(R.id.comprarcredito1_lblOpcao);
        lblOpcao.setTypeface(tfArial);

        _btCredito = (RelativeLayout)findViewById(R.id.comprarcredito1_btCredito);
        _btCredito.setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
                tipoSelecionado(1);
            }
        });

        _imgCredito = (ImageView)findViewById(R.id.comprarcredito1_imgCredito);
        _lblCredito = (TextView)findViewById(R.id.comprarcredito1_lblCredito);
        _lblCredito2 = (TextView)findViewById(R.id.comprarcredito1_lblCredito2);

        _btCad = (RelativeLayout)findViewById(R.id.comprarcredito1_btCad);
        _btCad.setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
                tipoSelecionado(2);
            }
        });

        _imgCad = (ImageView)findViewById(R.id.comprarcredito1_imgCad);
        _lblCad = (TextView)findViewById(R.id.comprarcredito1_lblCad);
        _lblCad2 = (TextView)findViewById(R.id.comprarcredito1_lblCad2);

        LinearLayout btRetornar = (LinearLayout)findViewById(R.id.comprarcredito1_btRetornar);
        btRetornar.setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
                // EVENTO - Solicita o retorno
                if (Eventos != null) Eventos.retornar();
            }
        });

        Button btContinuar = (Button)findViewById(R.id.comprarcredito1_btContinuar);
        btContinuar.setTypeface(tfArialBold);
        btContinuar.setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
                // Both 0 (never reset) and -1 (reset by Inicializar) land here; MsgInfo needs
                // _activityPai, which only Inicializar sets.
                if (_tipoSelecionado <= 0)
                {
                    MsgInfo("É necessário selecionar o tipo de crédito!");
                    return;
                }

                // EVENTO - Solicita a continuação
                if (Eventos != null) Eventos.continuar(_tipoSelecionado);
            }
        });

        // These four colours are read only by tipoSelecionado, which Inicializar calls after
        // construction, so loading them at the end of initView is early enough.
        _corFundoNormal = ContextCompat.getColor(context, R.color.fundo_cinza_claro);
        _corFundoSelecao = ContextCompat.getColor(context, R.color.fonte_azul);
        _corFonteNormal = ContextCompat.getColor(context, R.color.digipare_cinza);
        _corFonteSelecao = ContextCompat.getColor(context, R.color.branco);

    }

    // -------------------------------------------------------------------------------------------------------
    // >> AÇÕES AO SER APRESENTADO
    // -------------------------------------------------------------------------------------------------------

    public void Inicializar(Digipare aplicacao, AppBaseActivity activityPai)
    {
        // armazena as propriedades de acesso
        Controle controle = aplicacao.Controle;

        // Kept for MsgInfo, whose dialogs are built on the parent activity.
        _activityPai = activityPai;

        // Limpa a seleção do tipo
        tipoSelecionado(-1);

        // Se necessário modifica o layout
        if (activityPai.ScreenHeight <= 900)
        {
            // With ScreenHeight 900 or less, texts get smaller and the Continuar height is
            // multiplied by 0.9, e.g. 100 becomes 90; without the flag a second call would make it
            // 81.
            if (!_resolucaoAjustada)
            {
                TextView lblTitulo = (TextView)findViewById(R.id.comprarcredito1_lblTitulo);
                lblTitulo.setTextSize(18);

                Button btContinuar = (Button)findViewById(R.id.comprarcredito1_btContinuar);
                RelativeLayout.LayoutParams paramsRL = (RelativeLayout.LayoutParams)btContinuar.getLayoutParams();
                paramsRL.height = (int)(paramsRL.height * 0.9);
                btContinuar.setLayoutParams(paramsRL);
                btContinuar.setTextSize(18);

                _lblCredito.setTextSize(24);
                _lblCredito2.setTextSize(12);
                _lblCad.setTextSize(24);
                _lblCad2.setTextSize(12);

                _resolucaoAjustada = true;
            }
        }
    }

    // -------------------------------------------------------------------------------------------------------
    // >> APRESENTAÇÃO PARA O USUÁRIO
    // -------------------------------------------------------------------------------------------------------

    private void MsgInfo(String mensagem)
    {
        // One-button dialog for validation messages; Ciente only closes it.
        AlertDialog.Builder builder = new AlertDialog.Builder(_activityPai);
        builder.setTitle("Informação");
        builder.setMessage(mensagem);
        builder.setIcon(android.R.drawable.ic_dialog_info);

        builder.setPositiveButton("Ciente", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
            }
        });
        builder.show();
    }

    // -------------------------------------------------------------------------------------------------------
    // >> MÉTODOS DE AÇÃO
    // -------------------------------------------------------------------------------------------------------

    private void tipoSelecionado(int tipo)
    {
        // Stores the choice and repaints both tiles from it: a tile gets the Selecao colours and
        // its branco icon only when the value equals its number, so any other value, such as -1,
        // leaves both tiles in the Normal state.
        _tipoSelecionado = tipo;

        _btCredito.setBackgroundColor(_tipoSelecionado == 1 ? _corFundoSelecao : _corFundoNormal);
        _imgCredito.setImageResource(_tipoSelecionado == 1 ? R.drawable.ic_dinheirobranco : R.drawable.ic_dinheirocinza);
        _lblCredito.setTextColor(_tipoSelecionado == 1 ? _corFonteSelecao : _corFonteNormal);
        _lblCredito2.setTextColor(_tipoSelecionado == 1 ? _corFonteSelecao : _corFonteNormal);

        _btCad.setBackgroundColor(_tipoSelecionado == 2 ? _corFundoSelecao : _corFundoNormal);
        _imgCad.setImageResource(_tipoSelecionado == 2 ? R.drawable.ic_cadbranco : R.drawable.ic_cadcinza);
        _lblCad.setTextColor(_tipoSelecionado == 2 ? _corFonteSelecao : _corFonteNormal);
        _lblCad2.setTextColor(_tipoSelecionado == 2 ? _corFonteSelecao : _corFonteNormal);

    }


}
