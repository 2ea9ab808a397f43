/*
 * A custom LinearLayout that runs a user registration form as a wizard of up to three steps, for a
 * new record or for editing an existing one. LimparDados switches to new mode with three steps,
 * and ApresentarDados switches to edit mode with two steps, filled from a comma-separated record.
 * The Next and Previous buttons change _etapa, and atualizarEtapa then shows the panel and
 * navigation bar for that step. Save asks for confirmation, validates the current step, then runs
 * GravarUsuario in the background against Controle.WS under a 20-second timeout. The outcome goes
 * back to the host through the Eventos callbacks. Inicializar must be called before any message,
 * validation or save.
 */
package com.mitato.Digipare;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarorel.biblioteca.MaskedEditText;
import com.quarorel.biblioteca.Parametro;
import com.quarorel.biblioteca.Util;

import java.util.Calendar;
import java.util.Date;

public class ViewDadosCadastrais extends LinearLayout {

    /**
     * Callbacks to the hosting screen. retornarSelecionado fires only after the user confirms
     * Cancel. gravacaoExecutada fires only after the server reports success.
     */
    public static interface Eventos {
        void retornarSelecionado();

        void gravacaoExecutada();
    }

    /**
     * Set by the host and may stay null. Every call site checks for null before calling it.
     */
    public Eventos Eventos;

    private Context _contexto;
    /**
     * _etapa is the 1-based current step. _etapaMaxima is 3 in new mode and 2 in edit mode, and is
     * only used for the "Etapa x de y" label.
     */
    private int _etapa, _etapaMaxima;
    private Controle _controle;
    private AppBaseActivity _activityPai;
    /**
     * Created fresh by each gravar call to hold the timeout runnable. The UI-thread part of
     * GravarUsuario clears it, so the timeout never fires after a reply has arrived.
     */
    private Handler _handler;
    /**
     * The current progress dialog. Both the timeout and the result path set it to null after
     * dismissing it, so whichever runs second skips the dismiss.
     */
    private ProgressDialog _aguarde;
    /**
     * Set once the small-screen scaling in Inicializar has run, so a second call does not shrink
     * the layout again.
     */
    private boolean _resolucaoAjustada;
    /**
     * True after LimparDados and false after ApresentarDados. It picks the dialog texts, whether
     * passwords are checked, which navigation bar step 2 shows, and whether the save includes or
     * alters the user. It stays false until one of those two methods runs.
     */
    private boolean Novo;

    private TextView _lblTitulo, _lblEtapa;
    private EditText _txtCpf, _txtNome, _txtSenha, _txtConfirmarSenha, _txtTelefone, _txtEmail,
            _txtConfirmarEmail, _txtDtNasc, _txtPlaca, _txtConfirmarPlaca;
    private LinearLayout _layNavegacao, _layNavegacaoInicio, _layNavegacaoFim;
    private RelativeLayout _layCadastro1, _layCadastro2, _layCadastro3;
    private RelativeLayout _laySenha, _layConfirmarSenha;
    private RadioButton _rbTipoCarro, _rbTipoMoto, _rbTipoCaminhao, _rbTipoOnibus;

    public ViewDadosCadastrais(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ViewDadosCadastrais(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        _resolucaoAjustada = false;
        _contexto = context;
        // The layout is inflated with no root and then added as a child. Because of that, the
        // later findViewById calls on this view still reach its widgets.
        View view = LayoutInflater.from(context).inflate(R.layout.dadoscadastrais, null);
        addView(view);

        // The light font is applied to the text fields and the bold font to the navigation
        // buttons.
        final Typeface tfArial = Typeface.createFromAsset(_contexto.getAssets(), "Roboto-Light.ttf");
        Typeface tfArialBold = Typeface.createFromAsset(_contexto.getAssets(), "Roboto-Bold.ttf");

        Button btCancelar = (Button) view.findViewById(R.id.dadoscadastrais_btCancelar);
        btCancelar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                // Alerta de sair da tela
                AlertDialog dialog = new AlertDialog.Builder(_contexto)
                        .setMessage(
                                Novo ? "Confirma o cancelamento do cadastro? Todas as informações serão perdidas."
                                        : "Confirma o cancelamento da alteração cadastral?")
                        .setTitle("Confirmação")
                        .setNegativeButton("NÃO", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Only the Yes branch notifies the host. The view clears no fields
                                // itself, so the host decides what happens next.
                                if (Eventos != null)
                                    Eventos.retornarSelecionado();
                            }
                        })
                        .setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                                // Returning true consumes every key, including Back, so this
                                // dialog closes only through one of its two buttons.
                                return true;
                            }
                        })
                        .create();
                dialog.show();
            }
        });

        // The step 1 and step 2 panels each have their own Next button, and both share
        // etapaProxima. The same holds for the two Previous buttons below.
        Button btProximo1 = (Button) view.findViewById(R.id.dadoscadastrais_btProximo1);
        btProximo1.setTypeface(tfArialBold);
        btProximo1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                etapaProxima();
            }
        });

        Button btAnterior1 = (Button) view.findViewById(R.id.dadoscadastrais_btAnterior1);
        btAnterior1.setTypeface(tfArialBold);
        btAnterior1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                etapaAnterior();
            }
        });

        Button btProximo2 = (Button) view.findViewById(R.id.dadoscadastrais_btProximo2);
        btProximo2.setTypeface(tfArialBold);
        btProximo2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                etapaProxima();
            }
        });

        Button btAnterior2 = (Button) view.findViewById(R.id.dadoscadastrais_btAnterior2);
        btAnterior2.setTypeface(tfArialBold);
        btAnterior2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                etapaAnterior();
            }
        });

        Button btGravar = (Button) view.findViewById(R.id.dadoscadastrais_btGravar);
        btGravar.setTypeface(tfArialBold);
        btGravar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog dialog = new AlertDialog.Builder(_contexto)
                        .setMessage(
                                Novo ? "Confirma o cadastro no DigiPare?"
                                        : "Confirma a alteração cadastral?")
                        .setTitle("Confirmação")
                        .setNegativeButton("Não", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Only the current step is validated here. That is step 3 in new
                                // mode and step 2 in edit mode, the steps that show the save bar.
                                // Earlier steps were already checked when Next moved past them.
                                if (validarEtapa())
                                    gravar();
                            }
                        })
                        .setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                                return true;
                            }
                        })
                        .create();
                dialog.show();
            }
        });

        _layCadastro1 = (RelativeLayout) findViewById(R.id.dadoscadastrais_layCadastro1);
        _layCadastro2 = (RelativeLayout) findViewById(R.id.dadoscadastrais_layCadastro2);
        _layCadastro3 = (RelativeLayout) findViewById(R.id.dadoscadastrais_layCadastro3);
        _layNavegacaoInicio = (LinearLayout) findViewById(R.id.dadoscadastrais_layNavegacaoInicio);
        _layNavegacao = (LinearLayout) findViewById(R.id.dadoscadastrais_layNavegacao);
        _layNavegacaoFim = (LinearLayout) findViewById(R.id.dadoscadastrais_layNavegacaoFim);
        _lblTitulo = (TextView) findViewById(R.id.dadoscadastrais_lblTitulo);
        _lblEtapa = (TextView) findViewById(R.id.dadoscadastrais_lblEtapa);
        _txtCpf = (EditText) findViewById(R.id.dadoscadastrais_txtCpf);
        _txtCpf.setTypeface(tfArial);
        _txtNome = (EditText) findViewById(R.id.dadoscadastrais_txtNome);
        _txtNome.setTypeface(tfArial);
        _laySenha = (RelativeLayout) findViewById(R.id.dadoscadastrais_laySenha);
        _txtSenha = (EditText) findViewById(R.id.dadoscadastrais_txtSenha);
        _txtSenha.setTypeface(tfArial);
        _layConfirmarSenha = (RelativeLayout) findViewById(R.id.dadoscadastrais_layConfirmarSenha);
        _txtConfirmarSenha = (EditText) findViewById(R.id.dadoscadastrais_txtConfirmarSenha);
        _txtConfirmarSenha.setTypeface(tfArial);
        _txtTelefone = (EditText) findViewById(R.id.dadoscadastrais_txtTelefone);
        _txtTelefone.setTypeface(tfArial);
        _txtEmail = (EditText) findViewById(R.id.dadoscadastrais_txtEmail);
        _txtEmail.setTypeface(tfArial);
        _txtConfirmarEmail = (EditText) findViewById(R.id.dadoscadastrais_txtConfirmarEmail);
        _txtConfirmarEmail.setTypeface(tfArial);
        // The date and plate fields are MaskedEditText widgets from the library, kept in EditText
        // fields because only text and typeface are used.
        _txtDtNasc = (MaskedEditText) findViewById(R.id.dadoscadastrais_txtDtNasc);
        _txtDtNasc.setTypeface(tfArial);
        _txtPlaca = (MaskedEditText) findViewById(R.id.dadoscadastrais_txtPlaca);
        _txtPlaca.setTypeface(tfArial);
        _txtConfirmarPlaca = (MaskedEditText) findViewById(R.id.dadoscadastrais_txtConfirmarPlaca);
        _txtConfirmarPlaca.setTypeface(tfArial);
        _rbTipoCarro = (RadioButton) findViewById(R.id.dadoscadastrais_rbTipoCarro);
        _rbTipoMoto = (RadioButton) findViewById(R.id.dadoscadastrais_rbTipoMoto);
        _rbTipoCaminhao = (RadioButton) findViewById(R.id.dadoscadastrais_rbTipoCaminhao);
        _rbTipoOnibus = (RadioButton) findViewById(R.id.dadoscadastrais_rbTipoOnibus);
    }

    /**
     * Must run before any validation or save, because messages and progress dialogs use the parent
     * activity and the save uses the Controle. On screens with ScreenHeight up to 900, the title and
     * footer heights are scaled by 0.8 (for example 100 px becomes 80). The flag stops repeated
     * calls from shrinking them again to 64.
     */
    public void Inicializar(Digipare aplicacao, AppBaseActivity activityPai) {
        _controle = aplicacao.Controle;
        _activityPai = activityPai;

        // Ajusta resolução
        if (_activityPai.ScreenHeight <= 900 && !_resolucaoAjustada) {
            // Ajusta alguns itens dimensionais
            TextView lblTitulo = (TextView) findViewById(R.id.dadoscadastrais_lblTitulo);
            RelativeLayout.LayoutParams paramsRL = (RelativeLayout.LayoutParams) lblTitulo.getLayoutParams();
            paramsRL.height = (int) (paramsRL.height * 0.8);
            lblTitulo.setLayoutParams(paramsRL);

            RelativeLayout layRodape = (RelativeLayout) findViewById(R.id.dadoscadastrais_layRodape);
            paramsRL = (RelativeLayout.LayoutParams) layRodape.getLayoutParams();
            paramsRL.height = (int) (paramsRL.height * 0.8);
            layRodape.setLayoutParams(paramsRL);

            // Ajusta tamanho da fonte
            _lblTitulo.setTextSize(18F);
            // TextView.setTextSize(float) takes scaled-pixel units, so these fixed sizes still
            // follow the user's font scale.
            _lblEtapa.setTextSize(14F);
            _txtCpf.setTextSize(14F);
            _txtNome.setTextSize(16F);
            _txtSenha.setTextSize(16F);
            _txtConfirmarSenha.setTextSize(16F);
            _txtTelefone.setTextSize(16F);
            _txtEmail.setTextSize(16F);
            _txtConfirmarEmail.setTextSize(16F);
            _txtDtNasc.setTextSize(16F);
            _txtPlaca.setTextSize(24F);
            _txtConfirmarPlaca.setTextSize(24F);

            _resolucaoAjustada = true;
        }
    }

    // Aguarde
    private void apresentarProgresso(String texto) {
        // Any earlier progress dialog is dismissed first, so at most one is held in _aguarde.
        if (_aguarde != null)
            _aguarde.dismiss();
        _aguarde = AppBaseActivity.CreateProgress(_activityPai, texto);
    }

    // Msg Info
    private void MsgInfo(String mensagem) {
        // Built on the parent activity, so Inicializar must have run first. The Ciente button has
        // no action beyond closing the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(_activityPai);
        builder.setTitle("Informação");
        builder.setMessage(mensagem);
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setPositiveButton("Ciente", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        builder.show();
    }

    // Atualizar etapa
    private void atualizarEtapa() {
        // For example, new mode at step 2 shows "Etapa 2 de 3" with only panel 2 and the middle
        // navigation bar. Edit mode at step 2 shows the end bar with Save instead, so edit mode
        // never reaches the vehicle panel.
        _lblEtapa.setText(String.format("Etapa %d de %d", _etapa, _etapaMaxima));
        _layCadastro1.setVisibility(_etapa == 1 ? View.VISIBLE : View.GONE);
        _layCadastro2.setVisibility(_etapa == 2 ? View.VISIBLE : View.GONE);
        _layCadastro3.setVisibility(_etapa == 3 ? View.VISIBLE : View.GONE);
        _layNavegacaoInicio.setVisibility(_etapa == 1 ? View.VISIBLE : View.GONE);
        _layNavegacao.setVisibility(_etapa == 2 && Novo ? View.VISIBLE : View.GONE);
        _layNavegacaoFim.setVisibility((_etapa == 3) || (_etapa == 2 && !Novo) ? View.VISIBLE : View.GONE);
    }

    // Validar etapas
    private boolean validarEtapa() {
        // Checks only the fields of the current step. It stops at the first failure, shows its
        // message and returns false. It returns true when every check passes, or when _etapa is
        // outside 1 to 3.
        if (_etapa == 1) { // Dados do Usuário
            // CPF e CNPJ
            String cpf = _txtCpf.getText().toString().trim();
            // Length alone chooses the check: 11 characters after trimming go to Util.ValidarCpf
            // and 14 go to Util.ValidarCnpj. Any other length is rejected before either runs.
            if (cpf.length() != 11 && cpf.length() != 14) {
                MsgInfo("O número informado não corresponde a um CPF ou CNPJ. Verifique!");
                return false;
            }
            if (cpf.length() == 11 && !Util.ValidarCpf(cpf)) {
                MsgInfo("O CPF informado não é válido!");
                return false;
            }
            if (cpf.length() == 14 && !Util.ValidarCnpj(cpf)) {
                MsgInfo("O CNPJ informado não é válido!");
                return false;
            }

            // Nome
            String nome = _txtNome.getText().toString().trim();
            // Counts characters after trimming, so "Ana" fails but "Ana M" passes.
            if (nome.length() < 5) {
                MsgInfo("O nome deve ter ao menos 5 letras. Verifique!");
                return false;
            }

            // Senha
            if (Novo) {
                // Passwords are checked only in new mode, because edit mode hides both password
                // fields. The confirmation must match exactly after trimming.
                String senha = _txtSenha.getText().toString().trim();
                String confirmaSenha = _txtConfirmarSenha.getText().toString().trim();
                if (senha.length() < 6) {
                    MsgInfo("A senha deve ter ao menos 6 dígitos. Verifique!");
                    return false;
                }
                if (!senha.equals(confirmaSenha)) {
                    MsgInfo("A confirmação da senha não coincide com a senha informada. Verifique!");
                    return false;
                }
            }
        } else if (_etapa == 2) { // Dados de Contanto
            // Telefone
            String telefone = _txtTelefone.getText().toString().trim();
            // A length-only rule: 10 characters, for example a two-digit area code plus an
            // eight-digit number, is the minimum accepted.
            if (telefone.length() < 10) {
                MsgInfo("O telefone deve conter o DDD e o número do telefone. Verifique!");
                return false;
            }

            // Email
            String email = _txtEmail.getText().toString().trim();
            String confirmarEmail = _txtConfirmarEmail.getText().toString().trim();
            // Needs at least 10 characters and an @. The confirmation must be equal, including
            // letter case.
            if ((email.length() < 10) || (!email.contains("@"))) {
                MsgInfo("O email informado não é válido. Verifique!");
                return false;
            }
            if (!email.equals(confirmarEmail)) {
                MsgInfo("O email não confere!. Verifique!");
                return false;
            }

            // Data de Nascimento
            String dtNasc = _txtDtNasc.getText().toString().trim();
            // The text must be exactly 10 characters, as in DD/MM/AAAA, before it is parsed. A
            // null from Util.ToDateTime counts as an invalid date.
            if (dtNasc.length() != 10) {
                MsgInfo("A data de nascimento deve ter formato DD/MM/AAAA. Verifique!");
                return false;
            }
            Date data = Util.ToDateTime(dtNasc);
            if (data == null) {
                MsgInfo("Data de nascimento não é válida. Verifique!");
                return false;
            }
            // The cutoff is the current moment minus 18 years. A birth date later than the cutoff
            // is rejected, and one equal to it (compareTo returns 0) passes.
            Date hoje = new Date();
            Calendar cal = Calendar.getInstance();
            cal.setTime(hoje);
            cal.add(Calendar.YEAR, -18);
            Date maior = cal.getTime();
            if (data.compareTo(maior) > 0) {
                MsgInfo("É necessário ter no mínimo 18 anos para se cadastrar no Digipare!");
                return false;
            }
        } else if (_etapa == 3) { // Dados do Veículo
            // Both plates are uppercased and stripped of hyphens before comparing, so "abc-1234"
            // becomes "ABC1234" with length 7.
            String placa = _txtPlaca.getText().toString().trim().toUpperCase();
            placa = placa.replace("-", "");
            String confirmarPlaca = _txtConfirmarPlaca.getText().toString().trim().toUpperCase();
            confirmarPlaca = confirmarPlaca.replace("-", "");

            // Placa
            if (placa.length() != 7) {
                MsgInfo("A placa do veículo deve conter 3 letras e 4 números. Verifique!!");
                return false;
            }
            // Positions 0 to 2 must be A to Z and positions 3 to 6 must be 0 to 9. Since the text
            // is already uppercased, lowercase input still passes.
            if (placa.charAt(0) < 'A' || placa.charAt(0) > 'Z' ||
                    placa.charAt(1) < 'A' || placa.charAt(1) > 'Z' ||
                    placa.charAt(2) < 'A' || placa.charAt(2) > 'Z' ||
                    placa.charAt(3) < '0' || placa.charAt(3) > '9' ||
                    placa.charAt(4) < '0' || placa.charAt(4) > '9' ||
                    placa.charAt(5) < '0' || placa.charAt(5) > '9' ||
                    placa.charAt(6) < '0' || placa.charAt(6) > '9') {
                MsgInfo("A placa do veículo deve conter 3 letras e 4 números. Verifique!!");
                return false;
            }
            if (!placa.equals(confirmarPlaca)) {
                MsgInfo("Placa do veículo não confere. Verifique!");
                return false;
            }

            // Tipo
            if (!_rbTipoCarro.isChecked() && !_rbTipoMoto.isChecked() &&
                    !_rbTipoCaminhao.isChecked() && !_rbTipoOnibus.isChecked()) {
                MsgInfo("É necessário selecionar o tipo do veículo (Carro / Moto / Caminhão/ Ônibus)!");
                return false;
            }
        }
        // Reached when all checks pass, and also for any _etapa other than 1, 2 or 3.
        return true;
    }

    // Ir para próxima etapa
    private void etapaProxima() {
        // Validar campos para prosseguir
        if (validarEtapa()) {
            // Moves forward only when validation passes. There is no upper bound here, and the
            // navigation bars decide where Next is offered.
            _etapa++;
            atualizarEtapa();
        }
    }

    // Ir para etapa anterior
    private void etapaAnterior() {
        // Goes back without validating, so partly filled data on the current step is kept. There
        // is no lower bound check.
        _etapa--;
        atualizarEtapa();
    }

    // Apresentar dados
    void ApresentarDados(String cadastro) {
        // A null or empty record falls back to a blank new registration.
        if (cadastro == null || cadastro.length() == 0)
            LimparDados();
        else {
            // Fields are read by comma position: 1 is the name, 2 the CPF, 3 the email, 4 the
            // phone and 5 the birth date, while index 0 is not used. A record with fewer than six
            // parts is treated as new, and a value that itself contains a comma shifts every later
            // field.
            String dados[] = cadastro.split(",");
            if (dados.length < 6)
                LimparDados();
            else {
                _lblTitulo.setText("Alteração Cadastral");
                _etapa = 1;
                _etapaMaxima = 2;
                // atualizarEtapa runs before Novo changes. This is harmless because at step 1 the
                // Novo-dependent bars are hidden whatever its value.
                atualizarEtapa();
                Novo = false;
                _txtCpf.setText(dados[2]);
                // The CPF cannot be edited in edit mode, and it is sent unchanged to
                // AlterarUsuario.
                _txtCpf.setEnabled(false);
                _txtNome.setText(dados[1]);
                // Hiding the password rows matches validarEtapa skipping the password check when
                // Novo is false. Plate and vehicle type are not filled here.
                _laySenha.setVisibility(View.GONE);
                _layConfirmarSenha.setVisibility(View.GONE);
                _txtTelefone.setText(dados[4]);
                _txtEmail.setText(dados[3]);
                _txtConfirmarEmail.setText(dados[3]);
                _txtDtNasc.setText(dados[5]);
            }
        }
    }

    // Limpar todos os dados
    void LimparDados() {
        _lblTitulo.setText("Novo Cadastro");
        _etapa = 1;
        _etapaMaxima = 3;
        atualizarEtapa();
        // Set after atualizarEtapa. At step 1 the result is the same either way.
        Novo = true;

        _txtCpf.setText("");
        _txtCpf.setEnabled(true);
        _txtNome.setText("");
        _laySenha.setVisibility(View.VISIBLE);
        _txtSenha.setText("");
        _layConfirmarSenha.setVisibility(View.VISIBLE);
        _txtConfirmarSenha.setText("");
        _txtTelefone.setText("");
        _txtEmail.setText("");
        _txtConfirmarEmail.setText("");
        _txtDtNasc.setText("");

        // All vehicle type buttons are unchecked, so step 3 validation forces a new choice.
        _rbTipoCarro.setChecked(false);
        _rbTipoMoto.setChecked(false);
        _rbTipoCaminhao.setChecked(false);
        _rbTipoOnibus.setChecked(false);
    }

    // Gravar dados do cadastro no servidor
    private  void gravar(){
        // Every field is read in both modes. AlterarUsuario uses only the CPF, name, email, phone
        // and birth date.
        String cpf = _txtCpf.getText().toString().trim();
        String nome = _txtNome.getText().toString().trim();
        String senha = _txtSenha.getText().toString().trim();
        String telefone = _txtTelefone.getText().toString().trim();
        String email = _txtEmail.getText().toString().trim();
        String dtNasc = _txtDtNasc.getText().toString().trim();
        String placa = _txtPlaca.getText().toString().trim().toUpperCase().replace("-", "");
        String tipoDoVeiculo;
        // Car maps to "0", motorcycle to "1" and truck to "3". Anything else maps to "4", which
        // after step 3 validation in new mode means bus.
        if(_rbTipoCarro.isChecked())
            tipoDoVeiculo = "0";
        else if(_rbTipoMoto.isChecked())
            tipoDoVeiculo = "1";
        else if(_rbTipoCaminhao.isChecked())
            tipoDoVeiculo = "3";
        else
            tipoDoVeiculo = "4";
        // The progress dialog is shown before the task starts, so both the result path and the
        // timeout find it in _aguarde.
        apresentarProgresso("Enviando os dados cadastrais para o servidor");
        final GravarUsuario gravarUsuario = new GravarUsuario();
        // The argument order here must match the indexes read in GravarUsuario.doInBackground.
        gravarUsuario.execute(cpf, nome, senha, telefone, email, dtNasc, placa, tipoDoVeiculo);

        // Cancela o envio se o servidor não responder a tempo
        _handler = new Handler();
        // After 20000 ms, if the task still reports RUNNING, it is cancelled with interruption,
        // the progress dialog is closed and an error message is shown.
        _handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (gravarUsuario.getStatus() == AsyncTask.Status.RUNNING) {
                    gravarUsuario.cancel(true);
                    if (_aguarde != null) {
                        _aguarde.dismiss();
                        _aguarde = null;
                    }
                    MsgInfo("Houve um erro no envio da solicitação ao servidor. Tente novamente!");
                }
            }
        }, 20000);
    }

    /**
     * The web call runs on a background thread. Instead of using onPostExecute, it posts its own
     * UI work to the parent activity with runOnUiThread.
     */
    protected class GravarUsuario extends AsyncTask<String, Integer, Void> {
        @Override
        protected Void doInBackground(String... args) {
            final String cpf = args[0], nome = args[1], senha = args[2], telefone = args[3],
            email = args[4], dtNasc = args[5], placa = args[6], tipoDoVeiculo = args[7];
            final Parametro<String> mensagem = new Parametro<>();
            // New mode sends all eight values. Edit mode sends CPF, name, email, phone and birth
            // date, with email ahead of phone. The mensagem holder receives the text shown when
            // the call returns false.
            final boolean resultado = Novo ? _controle.WS.IncluirUsuario(cpf, nome, senha, telefone, email, dtNasc, placa, tipoDoVeiculo, mensagem)
                    : _controle.WS.AlterarUsuario(cpf, nome, email, telefone, dtNasc, mensagem);
            _activityPai.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Removing every callback on _handler cancels the pending timeout, so it
                    // cannot also show an error after this reply.
                    _handler.removeCallbacksAndMessages(null);
                    if (_aguarde != null) {
                        _aguarde.dismiss();
                        _aguarde = null;
                    }
                    if(resultado){
                        // Grava a senha do Digipare, apenas se é permitida a gravar e se foi informada (novo cadastro)
                        if (Novo && _controle.Configuracao.SalvarSenha != null && !_controle.Configuracao.SalvarSenha.equals("N")) {
                            _controle.Configuracao.Usuario = cpf;
                            _controle.Configuracao.Senha = senha;
                            if (_controle.Configuracao.CodigoEmpresa == null || _controle.Configuracao.CodigoEmpresa.length() == 0)
                                _controle.Configuracao.CodigoEmpresa = "0";
                            _controle.Configuracao.GravarRegistro();
                        }

                        // The host hears of success only after any credentials have been saved.
                        if(Eventos != null)
                            Eventos.gravacaoExecutada();
                    }else
                        MsgInfo(mensagem.getValor());
                }
            });
            // The result is returned as null because all outcome handling was already posted to
            // the UI thread.
            return null;
        }
    }
}
