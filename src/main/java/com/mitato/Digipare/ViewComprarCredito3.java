/*
 * Screen for paying for a purchase of credit or CADs by card, using either a saved card picked
 * from a list or a new card typed into a form. The host must call Inicializar to supply the
 * controller, the parent activity and the item being bought before the view can fill its list or
 * handle Continuar. Confirming Continuar validates the input and starts the EfetivarCompra task,
 * guarded by a 40-second watchdog posted on _handler. The task's UI-thread callback removes that
 * watchdog, closes the shared _aguarde progress dialog and reports the outcome through Eventos.
 * Deleting a saved card follows the same pattern with ExcluirCartaoDeCredito, which also
 * re-fetches the card list.
 */
package com.mitato.Digipare;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.quarorel.biblioteca.Parametro;
import com.quarorel.biblioteca.Util;

import java.util.Calendar;

/**
 * RelativeLayout that inflates its own layout in the constructors and reports its outcome only
 * through the Eventos listener; nothing that reads _controle, _activityPai or _valorDoCredito
 * works until Inicializar has run.
 */
public class ViewComprarCredito3 extends RelativeLayout {

    // IMPLEMENTAÇÃO -----------------------------------------------------------

    // Eventos
    public Eventos Eventos;

    public interface Eventos {

        /**
         * Raised when the back row is tapped.
         */
        void retornar();

        // int: 1 - Crédito / 2 - CADs
        // String receberá a mensagem de parabéns caso a compra tenha sido efetivada
        void compraEfetivada(int tipo, String mensagem);

        /**
         * Raised when the user acknowledges the dialog saying the purchase result could not be
         * confirmed and the statement must be checked.
         */
        void extrato();
    }

    // Tipos dos cartões disponíveis
    private final String[] TiposDeCartao = {"visa", "mastercard"};

    // Meses de validade do cartão
    private static final String[] ListaDeMeses = {"01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12"};

    // Anos de validade do cartão: do ano atual até os 9 próximos
    private String[] _anos;

    // Classe controle
    private Controle _controle;

    // Activity pai
    private AppBaseActivity _activityPai;

    // O que será comprado: Crédito ou CADs
    private ObjetoValorCredito _valorDoCredito;

    // ProgressDialog para mostrar o processo enquanto aguarda resposta do serviço web
    private ProgressDialog _aguarde;

    // Handler para o contador do timeout da WS
    private Handler _handler;

    // Resolução em valor menor ou igual a 900 necessita ajustar alguns pontos; o ajuste é feito uma única vez
    private boolean _resolucaoAjustada;

    // Contexto
    private Context _contexto;

    // Controles
    private TextView _lblSemCartao;
    /**
     * Shown only while a saved card is selected; setItemSelecionado keeps it opposite to
     * _layNovoCartao.
     */
    private TextView _lblCartaoSelecionado;
    /**
     * New-card form, visible only when no saved card is selected.
     */
    private RelativeLayout _layNovoCartao;
    private Spinner _cmbTipoCartao;
    private EditText _txtCartao;
    private Spinner _cmbValidadeMes;
    private Spinner _cmbValidadeAno;
    private EditText _txtCodSeg;
    private CheckBox _chkSalvar;
    private ListView _lstCartoes;
    private CartoesAdapter _cartoesAdapter;

    public ViewComprarCredito3(Context context) {
        super(context);
        initView(context);
    }

    public ViewComprarCredito3(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {

        _resolucaoAjustada = false;
        // Must be assigned before CartoesAdapter is constructed below, because that adapter's
        // inflater field initializer reads _contexto.
        _contexto = context;

        // Apresentação
        final View view = LayoutInflater.from(context).inflate(R.layout.comprarcredito3, null);
        // The layout is added to this view first so that the findViewById lookups below can find
        // its children.
        addView(view);

        // Fontes
        final Typeface tfArial = Typeface
                .createFromAsset(context.getAssets(), "Roboto-Light.ttf");
        Typeface tfArialBold = Typeface
                .createFromAsset(context.getAssets(), "Roboto-Bold.ttf");

        // Referências dos controles
        TextView lblTitulo = (TextView) findViewById(R.id.comprarcredito3_lblTitulo);
        lblTitulo.setTypeface(tfArialBold);

        TextView lblRetornar = (TextView) findViewById(R.id.comprarcredito3_lblRetornar);
        lblRetornar.setTypeface(tfArialBold);

        TextView lblNovo = (TextView) findViewById(R.id.comprarcredito3_lblNovo);
        lblNovo.setTypeface(tfArialBold);

        _lblSemCartao = (TextView) findViewById(R.id.comprarcredito3_lblSemCartao);
        _lblSemCartao.setTypeface(tfArial);

        _lblCartaoSelecionado = (TextView) findViewById(R.id.comprarcredito3_lblCartaoSelecionado);
        _lblCartaoSelecionado.setTypeface(tfArial);

        _layNovoCartao = (RelativeLayout) findViewById(R.id.comprarcredito3_layNovoCartao);

        _cmbTipoCartao = (Spinner) findViewById(R.id.comprarcredito3_cmbTipoCartao);
        TipoCartaoAdapter tipoCartaoAdapter = new TipoCartaoAdapter(context);
        _cmbTipoCartao.setAdapter(tipoCartaoAdapter);

        _txtCartao = (EditText) findViewById(R.id.comprarcredito3_txtCartao);
        _txtCartao.setTypeface(tfArial);

        TextView lblValidade = (TextView) findViewById(R.id.comprarcredito3_lblValidade);
        lblValidade.setTypeface(tfArialBold);

        _cmbValidadeMes = (Spinner) findViewById(R.id.comprarcredito3_cmbValidadeMes);
        ArrayAdapter<String> am = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, ListaDeMeses);
        am.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        _cmbValidadeMes.setAdapter(am);

        // Anos do ano atual até os 9 próximos
        Calendar hoje = Calendar.getInstance();
        int ano = hoje.get(Calendar.YEAR);
        // With current year Y the entries are Y, Y+1 … Y+9, so a card expiring ten or more years
        // ahead cannot be chosen.
        _anos = new String[10];
        for (int x = 0; x < 10; x++)
            _anos[x] = String.valueOf(ano + x);

        _cmbValidadeAno = (Spinner) findViewById(R.id.comprarcredito3_cmbValidadeAno);
        ArrayAdapter<String> aa = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, _anos);
        aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        _cmbValidadeAno.setAdapter(aa);

        _txtCodSeg = (EditText) findViewById(R.id.comprarcredito3_txtCodSeg);
        _txtCodSeg.setTypeface(tfArial);

        _chkSalvar = (CheckBox) findViewById(R.id.comprarcredito3_chkSalvar);

        _lstCartoes = (ListView) findViewById(R.id.comprarcredito3_lstCartoes);
        // The adapter reports zero rows until Inicializar sets _controle.
        _cartoesAdapter = new CartoesAdapter();
        _lstCartoes.setAdapter(_cartoesAdapter);

        LinearLayout btRetornar = (LinearLayout) findViewById(R.id.comprarcredito3_btRetornar);
        btRetornar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Returns to the previous step.
                if (Eventos != null) Eventos.retornar();
            }
        });

        Button btContinuar = (Button) findViewById(R.id.comprarcredito3_btContinuar);
        btContinuar.setTypeface(tfArialBold);
        // Reads _valorDoCredito, so the host must have called Inicializar before this button is
        // usable.
        btContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                String mensagem;

                // Verifica se a compra é de crédito em reais ou CADs
                if (_valorDoCredito.Tipo == ObjetoValorCredito.TipoDoCredito.Credito)
                    mensagem = "Confirma a compra do crédito?";
                else
                    mensagem = "ATENÇÃO: Os CADs só podem ser utilizados na cidade de São Paulo. Para outras cidades, é necessário comprar crédito em Reais.\n\nConfirma a compra dos CADs?";

                // The key listener returns true for every key, which consumes Back as well, so the
                // dialog only closes through Sim or Não.
                AlertDialog dialog = new AlertDialog.Builder(_contexto).setMessage(mensagem)
                        .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                // Chama o método que efetiva a compra de fato
                                efetivarCompra();
                            }
                        }).setNegativeButton("Não", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setOnKeyListener(new AlertDialog.OnKeyListener() {
                            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent arg2) {
                                return true;
                            }
                        }).create();
                dialog.show();
            }
        });
    }

    /**
     * Este método deverá ser chamado a partir da Activity pai, logo logo após a criação da View
     *
     * @param aplicacao
     * @param activityPai
     */
    public void Inicializar(Digipare aplicacao, AppBaseActivity activityPai, ObjetoValorCredito valorDoCredito) {

        // Can be called again on the same view; each call resets the selection and clears the card
        // number and security code.
        _controle = aplicacao.Controle;
        _activityPai = activityPai;
        _valorDoCredito = valorDoCredito;

        // Besides clearing the selection, this shows the new-card form and hides the selected-card
        // label.
        _cartoesAdapter.setItemSelecionado(-1);

        // Limpa os campos do cartão de crédito
        _txtCartao.setText("");
        _txtCodSeg.setText("");

        // Acertar a visibilidade padrão dos controles
        _lstCartoes.setVisibility(_controle.CartoesDeCredito.size() > 0 ? VISIBLE : GONE);
        _lblSemCartao.setVisibility(_controle.CartoesDeCredito.size() == 0 ? VISIBLE : GONE);

        _lblCartaoSelecionado.setVisibility(GONE);
        _layNovoCartao.setVisibility(VISIBLE);

        // Ajustar tamanhos dos componentes em função da resolução
        // Foi estabelecido 900 como resolução correta
        if (_activityPai.ScreenHeight <= 900) {

            // Without this flag each repeated Inicializar would shrink the button again, for
            // example 100 → 90 → 81 px.
            if (!_resolucaoAjustada) {

                TextView lblTitulo = (TextView) findViewById(R.id.comprarcredito3_lblTitulo);
                lblTitulo.setTextSize(18f);

                Button btContinuar = (Button) findViewById(R.id.comprarcredito3_btContinuar);

                // Ajustando o tamanho da altura do botão para a nova resolução
                RelativeLayout.LayoutParams paramsRL = (RelativeLayout.LayoutParams) btContinuar.getLayoutParams();
                // Scales the button height to 90%, e.g. 100 px becomes 90 px.
                paramsRL.height = (int) (paramsRL.height * 0.9);
                btContinuar.setLayoutParams(paramsRL);

                btContinuar.setTextSize(18f);

                _resolucaoAjustada = true;
            }
        }
    }

    /**
     * Inicia a barra de progresso na tela
     *
     * @param texto
     */
    private void apresentarProgresso(String texto) {
        // Closes any dialog still open so that only one progress dialog is tracked in _aguarde.
        if (_aguarde != null) _aguarde.dismiss();
        _aguarde = AppBaseActivity.CreateProgress(_activityPai, texto);
    }

    /**
     * Apresenta uma mensagem ao usuário
     *
     * @param mensagem
     */
    private void MsgInfo(String mensagem) {

        // Built on _activityPai, so it is usable only after Inicializar.
        AlertDialog.Builder builder = new AlertDialog.Builder(_activityPai);
        builder.setTitle("Informação");
        builder.setMessage(mensagem);
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setPositiveButton("Ciente", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                // Nada a fazer ao confirmar a mensagem
            }
        });
        builder.show();
    }

    // TIPOS DE CARTÃO ---------------------------------------------------------

    private class TipoCartaoAdapter extends BaseAdapter {

        private LayoutInflater _inflater;
        /**
         * A single holder field is reused for every row; the real per-row holder lives in each row
         * view's tag.
         */
        private ViewHolder _holder;

        TipoCartaoAdapter(Context contexto) {
            _inflater = LayoutInflater.from(contexto);
        }

        public int getCount() {
            // Always two rows, matching TiposDeCartao.
            return TiposDeCartao.length;
        }

        public String getItem(int posicao) {
            return TiposDeCartao[posicao];
        }

        public long getItemId(int posicao) {
            return posicao;
        }

        public View getView(int posicao, View convertView, ViewGroup parent) {

            // Rows are inflated once and then recycled; the holder is kept in the view's tag.
            if (convertView == null) {
                convertView = _inflater.inflate(R.layout.comprarcredito3tipocartao, parent, false);
                _holder = new ViewHolder();
                convertView.setTag(_holder);
            } else {
                _holder = (ViewHolder) convertView.getTag();
            }

            _holder.indice = posicao;
            _holder.img = (ImageView) convertView.findViewById(R.id.comprarcredito3tipocartao_img);

            // Preenchendo imagem
            String tipoCartao = getItem(posicao);
            // Any type other than the two known ones falls back to the Visa icon.
            if (tipoCartao.equals("visa"))
                _holder.img.setImageResource(R.drawable.ic_cartaovisa);
            else if (tipoCartao.equals("mastercard"))
                _holder.img.setImageResource(R.drawable.ic_cartaomaster);
            else
                _holder.img.setImageResource(R.drawable.ic_cartaovisa);

            return convertView;
        }

        class ViewHolder {
            int indice;
            ImageView img;
        }
    }

    // WEB SERVICE -------------------------------------------------------------

    /**
     * Efetiva a compra, caso o usuário esteja de acordo.
     */
    private void efetivarCompra() {

        // Defaults used when a saved card is chosen: only the card id is meaningful then, and "0"
        // marks a new card.
        String id_cartao = "0";
        String bandeira = "";
        String numeroDoCartao = "";
        String codSeg = "";
        String mes = "";
        String ano = "";
        // Any '.' in the formatted amount becomes ',', so a formatted "10.50" is sent as "10,50".
        String valor = Util.FormatarValor(_valorDoCredito.Valor).replace('.', ',');
        String numeroDeCADs = String.valueOf(_valorDoCredito.QtdCad);
        String salvar = "N";
        String cartao;

        // Verifica de houve algum cartão selecionado na lista
        if (_cartoesAdapter.getItemSelecionado() == null) {

            // Verificando número do cartão
            numeroDoCartao = _txtCartao.getText().toString().replace(".", "");
            if (numeroDoCartao.length() != 16) {
                MsgInfo("O número do cartão não é válido. Verifique!");
                return;
            }

            // Verificando código de segurança
            codSeg = _txtCodSeg.getText().toString();
            // Only the length is checked: exactly three characters.
            if (codSeg.length() != 3) {
                MsgInfo("O código de segurança não é válido. Verifique!");
                return;
            }

            // Verificando mês da validade do cartão
            if (_cmbValidadeMes.getSelectedItemPosition() < 0) {
                MsgInfo("Mês da Validade não foi selecionado!");
                return;
            }

            // Verificando ano da validade do cartão
            if (_cmbValidadeAno.getSelectedItemPosition() < 0) {
                MsgInfo("Ano da Validade não foi selecionado!");
                return;
            }

            // The spinner position indexes TiposDeCartao directly.
            cartao = TiposDeCartao[_cmbTipoCartao.getSelectedItemPosition()];

            if (cartao.equals("visa"))
                bandeira = "1";
            else
                bandeira = "2";

            mes = ListaDeMeses[_cmbValidadeMes.getSelectedItemPosition()];
            ano = _anos[_cmbValidadeAno.getSelectedItemPosition()];
            // "S" asks the server to store the new card; the task then reloads the saved-card
            // list.
            salvar = (_chkSalvar.isChecked() ? "S" : "N");
        } else {

            // No caso de usar um cartão já pré-existente, verifica os parâmetros lá
            ObjetoCartao cartaoSelecionado = _cartoesAdapter.getItemSelecionado();

            // With a saved card, the brand, number, expiry and security code stay empty and only
            // the type and id are sent.
            cartao = cartaoSelecionado.Tipo;
            id_cartao = String.valueOf(cartaoSelecionado.Id);
        }

        // Gardar dados para apresentar em caso de sucesso

        _controle.DescricaoDaCompra = _valorDoCredito.Descricao;
        _controle.NumeroDeCADs = _valorDoCredito.QtdCad;
        // Any type other than "visa" is recorded as "M".
        _controle.CartaoSelecionado = cartao.equals("visa") ? "V" : "M";

        apresentarProgresso("Efetivando a Compra de Créditos");

        // Efetiva a compra de créditos via WS

        final EfetivarCompra efetivarCompra = new EfetivarCompra();
        // Argument order must match the d[] indices read in EfetivarCompra.doInBackground.
        efetivarCompra.execute(bandeira, cartao, numeroDoCartao, codSeg, mes, ano, numeroDeCADs, valor, salvar,
                id_cartao);

        _handler = new Handler();
        // Watchdog of 40000 ms (40 s): if the task is still RUNNING, it is cancelled with
        // interruption, the progress dialog closed and an error shown; a finished task leaves it
        // with nothing to do.
        _handler.postDelayed(new Runnable() {
            public void run() {

                // No caso da solicitação não ter terminado no tempo, mostrar ao usuário alerta
                if (efetivarCompra.getStatus() == AsyncTask.Status.RUNNING) {

                    efetivarCompra.cancel(true);

                    if (_aguarde != null) {
                        _aguarde.dismiss();
                        _aguarde = null;
                    }

                    MsgInfo("Houve um erro no envio da solicitação ao servidor. Tente novamente!");
                }
            }
        }, 40000);
    }

    /**
     * The whole exchange, including posting results back to the UI thread, happens inside
     * doInBackground; no onPostExecute is used.
     */
    private class EfetivarCompra extends AsyncTask<String, Integer, Void> {

        // Executar processamento pesado
        protected Void doInBackground(String... d) {

            String bandeira = d[0];
            // Despite its name, this slot carries the card type string passed second to execute.
            String nome = d[1];
            String numeroDoCartao = d[2];
            String codSeg = d[3];
            String mes = d[4];
            String ano = d[5];
            String numeroDeCADs = d[6];
            String valor = d[7];
            String salvar = d[8];
            String id_cartao = d[9];
            final Parametro<String> mensagem = new Parametro<String>();
            final Parametro<Boolean> verificarExtrato = new Parametro<Boolean>();
            final boolean resultado;

            // Efetiva a compra de créditos ou CADs via WS dependendo do que o usuário selecionou
            if (_valorDoCredito.Tipo == ObjetoValorCredito.TipoDoCredito.Credito)
                resultado = _controle.WS
                        .EfetivarCompra(bandeira, nome, numeroDoCartao, mes, ano, codSeg, valor, salvar, id_cartao,
                                verificarExtrato, mensagem);
            else
                resultado = _controle.WS.EfetivarCompraCads(bandeira, nome, numeroDoCartao, mes, ano, codSeg,
                        numeroDeCADs, valor, salvar, id_cartao, verificarExtrato,
                        mensagem);

            // On failure, verificarExtrato tells whether the outcome is uncertain and must be
            // checked in the statement, rather than a plain refusal.
            if (!resultado) {
                // O saldo atualizado é obtido ainda fora da thread da tela
                if (verificarExtrato.getValor())
                    _controle.WS.ObterSaldo(mensagem);

                _activityPai.runOnUiThread(new Runnable() {
                    public void run() {

                        // Resposta chegou
                        _handler.removeCallbacksAndMessages(null);

                        if (_aguarde != null) {
                            _aguarde.dismiss();
                            _aguarde = null;
                        }

                        // Verificar se a mensagem deu timeout ou foi tratado no precessamento
                        if (verificarExtrato.getValor()) {

                            AlertDialog.Builder builder = new AlertDialog.Builder(_activityPai);
                            builder.setTitle("Informação");
                            builder.setMessage("Não foi possível receber a confirmação da compra do servidor. O Extrato será aberto agora, por favor confirme se a compra foi efetivada.");
                            builder.setIcon(android.R.drawable.ic_dialog_info);
                            builder.setPositiveButton("Ciente", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    if (Eventos != null) Eventos.extrato();
                                }
                            });
                            builder.show();
                        } else {
                            // Plain failure: the message returned by the web service is shown.
                            MsgInfo(mensagem.getValor());
                        }
                    }
                });
            } else {

                // Se usuário optou por salvar os cartões de cŕedito, obter segunda estes cartões
                // novamente
                if (salvar.equals("S")) {
                    // Up to three attempts to reload the saved cards, stopping at the first one
                    // that returns true.
                    for (int x = 0; x < 3; x++) {
                        if (!_controle.WS.ObterCartoesDeCredito()) continue;
                        break;
                    }
                }

                _activityPai.runOnUiThread(new Runnable() {
                    public void run() {

                        // Resposta chegou
                        _handler.removeCallbacksAndMessages(null);

                        if (_aguarde != null) {
                            _aguarde.dismiss();
                            _aguarde = null;
                        }

                        // Encaminhar mensagem para a próxima tela
                        if (Eventos != null)
                            Eventos.compraEfetivada(
                                    (_valorDoCredito.Tipo == ObjetoValorCredito.TipoDoCredito.Credito ? 1 : 2),
                                    mensagem.getValor());
                    }
                });
            }

            return null;
        }
    }

    // CARTÕES DE CRÉDITO ------------------------------------------------------

    private class CartoesAdapter extends BaseAdapter {

        /**
         * Initialized when the adapter is constructed, so _contexto must already be set.
         */
        private LayoutInflater _inflater = LayoutInflater.from(_contexto);
        private ViewHolder _holder;
        private int _itemSelecionado = -1;
        /**
         * White for normal rows, orange for the selected row.
         */
        private int _corNormal = Color.parseColor("#FFFFFF");
        private int _corSelecao = Color.parseColor("#FF9912");

        CartoesAdapter() {
        }

        public int getCount() {
            // Zero rows until Inicializar sets _controle, so getView never runs before
            // _activityPai exists.
            return (_controle == null ? 0 : _controle.CartoesDeCredito.size());
        }

        public ObjetoCartao getItem(int posicao) {
            return _controle.CartoesDeCredito.get(posicao);
        }

        public long getItemId(int posicao) {
            return posicao;
        }

        public View getView(int posicao, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = _inflater.inflate(R.layout.comprarcredito3lstcartoes, parent, false);
                _holder = new ViewHolder();
                convertView.setTag(_holder);
            } else {
                _holder = (ViewHolder) convertView.getTag();
            }

            // A fresh listener per bind captures the position currently shown by this recycled
            // row.
            convertView.setOnClickListener(new ItemSelecionado(posicao));

            // Referência para as fontes
            Typeface tfArialBold = Typeface
                    .createFromAsset(_contexto.getAssets(), "Roboto-Bold.ttf");

            _holder.indice = posicao;
            _holder.imgTipo = (ImageView) convertView.findViewById(R.id.comprarcredito3lstcartoes_img);
            _holder.txtNumero = (TextView) convertView.findViewById(R.id.comprarcredito3lstcartoes_txtNumero);
            _holder.txtNumero.setTypeface(tfArialBold);
            _holder.btExcluir = (ImageButton) convertView.findViewById(R.id.comprarcredito3lstcartoes_btExcluir);
            // excluirCartao finds the row through the button's parent and its holder tag, not
            // through a captured position.
            _holder.btExcluir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ViewComprarCredito3.this.excluirCartao(v);
                }
            });

            ObjetoCartao cartao = getItem(posicao);

            // Acerta o ícone de acordo com a bandeira do cartão
            if (cartao.Tipo.equals("visa"))
                _holder.imgTipo.setImageResource(R.drawable.ic_cartaovisa);
            else if (cartao.Tipo.equals("mastercard"))
                _holder.imgTipo.setImageResource(R.drawable.ic_cartaomaster);
            else
                _holder.imgTipo.setImageResource(R.drawable.ic_cartaovisa);

            // Acertar número do cartão
            _holder.txtNumero.setText(cartao.Numero);

            // Ajustar tamanhos dos componentes em função da resolução
            // Foi estabelecido 900 como resolução correta
            if (_activityPai.ScreenHeight <= 900) {
                _holder.txtNumero.setTextSize(18f);
            }

            // Acerta a cor do item em função de estar ou não selecionado
            if (posicao == _itemSelecionado)
                convertView.setBackgroundColor(_corSelecao);
            else
                convertView.setBackgroundColor(_corNormal);

            return convertView;
        }

        ObjetoCartao getItemSelecionado() {
            // Null when nothing is selected, which efetivarCompra treats as "use the new-card
            // form".
            return (_itemSelecionado < 0 ? null : getItem(_itemSelecionado));
        }

        /**
         * Keeps the form and the selected-card label in step with the selection;
         * notifyDataSetChanged redraws the row backgrounds.
         */
        void setItemSelecionado(int item) {

            _lblCartaoSelecionado.setVisibility(item >= 0 ? VISIBLE : GONE);
            _layNovoCartao.setVisibility(item < 0 ? VISIBLE : GONE);

            _itemSelecionado = item;

            notifyDataSetChanged();
        }

        private class ItemSelecionado implements OnClickListener {

            private int _posicao;

            ItemSelecionado(int posicao) {
                _posicao = posicao;
            }

            public void onClick(View v) {
                // Tapping the selected row again clears the selection and brings back the new-card
                // form.
                if (_itemSelecionado == _posicao)
                    setItemSelecionado(-1);
                else
                    setItemSelecionado(_posicao);
            }
        }

        class ViewHolder {
            int indice;
            ImageView imgTipo;
            TextView txtNumero;
            ImageButton btExcluir;
        }
    }

    /**
     * Antes de ser excluído o cartão de crédito, façamos a pergunta para que o cliente confirme
     * o cancelamento.
     *
     * @param v
     */
    private void excluirCartao(View v) {

        // Identificar o índice do cartão a ser excluído
        RelativeLayout rl = (RelativeLayout) v.getParent();
        CartoesAdapter.ViewHolder holder = (CartoesAdapter.ViewHolder) rl.getTag();

        // No tag means the row cannot be identified, so nothing happens.
        if (holder == null) return;

        // The holder's position is refreshed on every bind, so it indexes the current card list.
        final ObjetoCartao cartao = _cartoesAdapter.getItem(holder.indice);

        // Identificar o tipo de cartão
        String tipoDoCartao;

        // The name shown in the question; unknown types are shown as Visa.
        if (cartao.Tipo.equals("visa"))
            tipoDoCartao = "Visa";
        else if (cartao.Tipo.equals("mastercard"))
            tipoDoCartao = "MasterCard";
        else
            tipoDoCartao = "Visa";

        AlertDialog dialog = new AlertDialog.Builder(_contexto)
                .setMessage(String
                        .format("Confirma a exclusão do cartão %s número %s?",
                                tipoDoCartao,
                                cartao.Numero))
                .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        // Excluir cartão de crédito via WS
                        apresentarProgresso("Enviando a solicitação para o servidor");

                        // Only the card id is sent to the task.
                        final ExcluirCartaoDeCredito excluirCartaoDeCredito = new ExcluirCartaoDeCredito();
                        excluirCartaoDeCredito.execute(String.valueOf(cartao.Id));

                        _handler = new Handler();
                        // Same 40-second watchdog as in the purchase flow, sharing _handler and
                        // _aguarde.
                        _handler.postDelayed(new Runnable() {
                            public void run() {

                                // No caso da solicitação não ter terminado no tempo, mostrar ao usuário alerta
                                if (excluirCartaoDeCredito.getStatus() == AsyncTask.Status.RUNNING) {

                                    // Desliga a task e chama o ProgressDialog.dismiss()
                                    excluirCartaoDeCredito.cancel(true);

                                    if (_aguarde != null) {
                                        _aguarde.dismiss();
                                        _aguarde = null;
                                    }

                                    MsgInfo("Houve um erro no envio da solicitação ao servidor. Tente novamente!");
                                }
                            }
                        }, 40000);
                    }
                }).setNegativeButton("Não", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        // Touching outside does not close the dialog; Back still can.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private class ExcluirCartaoDeCredito extends AsyncTask<String, Void, Void> {

        // Executar processamento pesado
        protected Void doInBackground(String... d) {

            String id_cartao = d[0];
            final Parametro<String> mensagem = new Parametro<String>();
            // The failure message comes back through the Parametro holder.
            final boolean resultado = _controle.WS.ExcluirCartaoDeCredito(id_cartao, mensagem);

            // Atualiza a lista de cartões após a tentativa de exclusão
            // Tentaremos três vezes antes de abandonar
            for (int x = 0; x < 3; x++)
                if (!_controle.WS.ObterCartoesDeCredito()) continue;
                else break;

            // UI work is posted to the activity because this code runs on the worker thread.
            _activityPai.runOnUiThread(new Runnable() {
                public void run() {

                    // Stops the watchdog now that a response has arrived.
                    _handler.removeCallbacksAndMessages(null);

                    if (_aguarde != null) {
                        _aguarde.dismiss();
                        _aguarde = null;
                    }

                    // Only a failure shows a message; success just redraws the list from the
                    // reloaded cards.
                    if (!resultado) {
                        MsgInfo(mensagem.getValor());
                    } else {
                        _cartoesAdapter.notifyDataSetChanged();
                    }
                }
            });

            return null;
        }
    }
}
