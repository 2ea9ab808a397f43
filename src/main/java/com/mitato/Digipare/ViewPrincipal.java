/*
 * Runs the main screen: a login form, a profile picker, and a data area whose panels swap in place
 * under a slide-in side menu, along with the background work that authenticates the user and loads
 * the account data. onCreate wires each panel's Eventos callbacks, and moving between panels goes
 * through removerLayouts followed by showing one panel, with most return paths landing on
 * _layUtilizarCredito. ThreadIniciar chooses between automatic login and the form.
 * ThreadAutenticar validates the credentials and then either shows the profile list or starts
 * ThreadDadosDoPerfil, which fetches balance, municipalities, cards, vehicles and active parking
 * before login() reveals the data area and starts a one-minute timer that prunes and redraws the
 * active-parking wheel. Fused-location updates are written to _controle.Latitude and Longitude,
 * which the authentication call sends, and worker threads pass UI work back through runOnUiThread
 * while sharing state through _controle.
 */
package com.mitato.Digipare;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Typeface;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarorel.biblioteca.Equipamento;
import com.quarorel.biblioteca.Parametro;
import com.quarorel.biblioteca.Util;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the Play services connection, connection-failure, settings-result and
 * location-listener interfaces, so the activity itself is passed as the callback target in
 * criarGoogleApiClient, verificarServicosDeLocalizacao, iniciarLocalizacao and
 * encerrarLocalizacao.
 */
public class ViewPrincipal extends AppBaseActivity implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        ResultCallback<LocationSettingsResult>,
        LocationListener {

    /**
     * Normal interval between location updates in milliseconds: 10 * 1000 = 10000, used by
     * criarSolicitacaoDeLocalizacao.
     */
    private static final long INTERVALO_DE_ATUALIZACAO_LOCALIZACAO = 10 * 1000; // 10 segundos
    /**
     * Fastest interval in milliseconds, 5000, so fixes can arrive as often as every 5 seconds when
     * another requester drives the provider.
     */
    private static final long MENOR_INTERVALO_DE_ATUALIZACAO_LOCALIZACAO = 5 * 1000; // 5 segundos
    /**
     * Request code given to startResolutionForResult when the location-settings check asks the
     * user to change the device settings.
     */
    private static final int SOLICITAR_VERIFICACAO_LOCALIZACAO = 9000;

    /**
     * Side menu panel, sized to _layMenuTamanho and kept off-screen by a negative left margin
     * until gerenciarMenu animates it in.
     */
    private ViewMenu _layMenu;
    /**
     * Container on which the menu animation is started; the animation is only a timer for
     * applyTransformation, which moves _layMenu.
     */
    private CustomLinearLayout _layout;
    private ImageView _imgSplash;
    private LinearLayout _laySenha;
    private EditText _txtUsuario;
    private EditText _txtSenha;
    private CheckBox _chkSalvarSenha;
    private LinearLayout _layPerfil;
    private PerfilAdapter _perfilAdapter;
    private RelativeLayout _layDados;
    private TextView _txtCidade;
    private LinearLayout _layEstacionamento;
    private SelecaoView _selEstacionamento;
    private SelEstacionamentoAdapter _selEstacionamentoAdapter;
    private ImageButton _btEstAnterior;
    private ImageButton _btEstProximo;
    private Button _btFecharMenu;

    private ViewUtilizarCredito _layUtilizarCredito;
    private ViewUtilizarCreditoSP _layUtilizarCreditoSP;
    private ViewUtilizarCreditoSPRecibo _layUtilizarCreditoSPRecibo;
    private ViewInfoSP _layInfoSP;
    private ViewExtrato _layExtrato;
    private ViewComprarCreditoRecibo _layComprarCreditoRecibo;
    private ViewDadosCadastrais _layDadosCadastrais;
    private ViewRegularizacao _layRegularizacao;
    private ViewResgateBonus _layResgateBonus;
    private ViewContato _layContato;
    private ViewVeiculos _layVeiculos;
    private ViewAlterarSenha _layAlterarSenha;
    private ViewComprarCredito1 _layComprarCredito1;
    private ViewComprarCredito2 _layComprarCredito2;
    private ViewComprarCredito3 _layComprarCredito3;

    /**
     * True while the side menu is open. It must be set before atualizarMenu is called, because
     * every animation frame reads it to choose the slide direction.
     */
    private boolean _menuVisivel;
    /**
     * Menu width in pixels, 80% of the screen width; for example, a 1080-pixel-wide screen gives
     * (int)(1080*0.8) = 864.
     */
    private int _layMenuTamanho;
    /**
     * Fixed-rate timer created in login() that refreshes active parking every minute. logout() and
     * onDestroy cancel it and set it to null.
     */
    private Timer _timer;
    /**
     * Holds the 40-second timeout runnable of the latest obterCadastro or
     * obterMunicipiosResgateBonus request. The AsyncTasks clear its callbacks when they finish,
     * and each new request replaces it.
     */
    private Handler _handler;
    private Typeface _tfArial;
    private Typeface _tfArialBold;

    private GoogleApiClient _googleApiClient;
    private LocationRequest _locationRequest;
    private LocationSettingsRequest _locationSettingsRequest;

    /**
     * Starts this activity from the given activity with a plain explicit intent and no extras.
     */
    public static void Apresentar(Activity contexto){
        Intent i = new Intent(contexto, ViewPrincipal.class);
        contexto.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.principal);
        // Without a _controle there is no session to show, so the splash screen is opened and this
        // activity finishes without running any of the setup below.
        if(_controle==null){
            ViewSplash.Apresentar(this);
            finish();
        }else{
            showProgress("Carregando");
            // Places the menu to the left of the screen: its width is 80% of the screen and its
            // left margin is minus that width, so at rest it sits fully off-screen.
            _layMenuTamanho = (int)(ScreenWidth*0.8);
            _layMenu = (ViewMenu)findViewById(R.id.principal_layMenu);
            _layMenu.Inicializar(_aplicacao,this);
            LinearLayout.LayoutParams layMenuParams = new LinearLayout.LayoutParams(_layMenuTamanho,LinearLayout.LayoutParams.MATCH_PARENT);
            layMenuParams.setMargins(-_layMenuTamanho,0,0,0);
            _layMenu.setLayoutParams(layMenuParams);
            // Each menu action first sets _menuVisivel to false and calls atualizarMenu so the
            // menu slides out and the panels are re-enabled, and only then swaps the visible
            // panel.
            _layMenu.Eventos = new ViewMenu.Eventos(){
                @Override
                public void trocarPerfil() {
                    _menuVisivel = false;
                    atualizarMenu();
                    removerLayouts();
                    _layUtilizarCredito.setVisibility(View.VISIBLE);
                    _perfilAdapter.notifyDataSetChanged();
                    _imgSplash.setVisibility(View.GONE);
                    _layDados.setVisibility(View.GONE);
                    _laySenha.setVisibility(View.GONE);
                    _layPerfil.setVisibility(View.VISIBLE);
                }

                @Override
                public void comprarCreditoSelecionado() {
                    _menuVisivel = false;
                    atualizarMenu();
                    removerLayouts();
                    _layComprarCredito1.setVisibility(View.VISIBLE);
                    _layComprarCredito1.Inicializar(_aplicacao,ViewPrincipal.this);
                }

                @Override
                public void extratoSelecionado() {
                    _menuVisivel = false;
                    atualizarMenu();
                    removerLayouts();
                    _layUtilizarCredito.AtualizarSaldo();
                    _layExtrato.setVisibility(View.VISIBLE);
                    _layExtrato.Atualizar();
                }

                @Override
                public void cadastroSelecionado() {
                    _menuVisivel = false;
                    atualizarMenu();
                    obterCadastro();
                }

                @Override
                public void veiculoSelecionado() {
                    _menuVisivel = false;
                    atualizarMenu();
                    removerLayouts();
                    _layVeiculos.setVisibility(View.VISIBLE);
                    _layVeiculos.AtualizarVeiculos();
                }

                @Override
                public void regularizacaoSelecionada() {
                    _menuVisivel = false;
                    atualizarMenu();
                    removerLayouts();
                    _layRegularizacao.setVisibility(View.VISIBLE);
                    _layRegularizacao.Atualizar();
                }

                @Override
                public void resgateBonusSelecionado() {
                    _menuVisivel = false;
                    atualizarMenu();
                    obterMunicipiosResgateBonus();
                }

                @Override
                public void alterarSenhaSelecionado() {
                    _menuVisivel = false;
                    atualizarMenu();
                    removerLayouts();
                    _layAlterarSenha.LimparDados();
                    _layAlterarSenha.setVisibility(View.VISIBLE);
                }

                @Override
                public void contatoSelecionado() {
                    _menuVisivel = false;
                    atualizarMenu();
                    removerLayouts();
                    _layContato.setVisibility(View.VISIBLE);
                }

                @Override
                public void sairSelecionado() {
                    if(_controle.Configuracao.SalvarSenha.equals("N")){
                        _controle.Configuracao.Usuario = "";
                        _controle.Configuracao.Senha = "";
                    }
                    _controle.Configuracao.CodigoEmpresa = "";
                    _controle.Configuracao.NomeEmpresa = "";
                    _controle.Configuracao.Acessar = "N";
                    _controle.Configuracao.GravarRegistro();
                    finish();
                }
            };
            // Loads the light and bold faces once; PerfilAdapter and SelEstacionamentoAdapter
            // reuse them for every row.
            _tfArial = Typeface.createFromAsset(getAssets(), "Roboto-Light.ttf");
            _tfArialBold = Typeface.createFromAsset(getAssets(), "Roboto-Bold.ttf");
            _layout = (CustomLinearLayout)findViewById(R.id.principal_layout);
            _layout.IncrementoHorizontal(_layMenuTamanho);
            _imgSplash = (ImageView)findViewById(R.id.principal_imgSplash);
            _laySenha = (LinearLayout)findViewById(R.id.principal_laySenha);
            _txtUsuario = (EditText)findViewById(R.id.principal_txtUsuario);
            _txtSenha = (EditText)findViewById(R.id.principal_txtSenha);
            _chkSalvarSenha = (CheckBox)findViewById(R.id.principal_chkSalvarSenha);
            _layPerfil = (LinearLayout)findViewById(R.id.principal_layPerfil);
            _perfilAdapter = new PerfilAdapter();
            ListView lstPerfil = (ListView)findViewById(R.id.principal_lstPerfil);
            lstPerfil.setAdapter(_perfilAdapter);
            // The tapped row index goes straight to perfilSelecionado, which indexes
            // _controle.Perfis, so the adapter's row order must match that list.
            lstPerfil.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int indice, long l) {
                    perfilSelecionado(indice);
                }
            });
            _layDados = (RelativeLayout)findViewById(R.id.principal_layDados);
            // Start-up state: only the splash image is visible until ThreadIniciar ends in either
            // logout(), which shows the form, or login(), which shows the data area.
            _laySenha.setVisibility(View.GONE);
            _layPerfil.setVisibility(View.GONE);
            _layDados.setVisibility(View.GONE);
            _imgSplash.setVisibility(View.VISIBLE);
            _txtCidade = (TextView)findViewById(R.id.principal_txtCidade);
            _txtCidade.setTypeface(_tfArialBold);
            _layEstacionamento = (LinearLayout)findViewById(R.id.principal_layEstacionamento);
            _selEstacionamento = (SelecaoView) findViewById(R.id.principal_selEstacionamento);
            _selEstacionamento.setApresentarImagemDeFundo(false);
            _selEstacionamentoAdapter = new SelEstacionamentoAdapter(this);
            _selEstacionamento.setViewAdapter(_selEstacionamentoAdapter);
            // Only the end of a wheel scroll matters: the arrow buttons are recomputed 100 ms
            // after the scroll finishes, from the wheel's current item at that moment.
            _selEstacionamento.addScrollingListener(new SelecaoEvento() {
                public void selecaoIniciada(SelecaoView selecao) {
                }

                public void selecaoFinalizada(final SelecaoView selecao) {
                    Handler h = new Handler();
                    h.postDelayed(new Runnable() {
                        public void run() {
                            atualizarSetas();
                        }
                    }, 100);
                }

                public void selecaoDoItem(SelecaoView selecao) {
                }
            });
            _btEstAnterior = (ImageButton) findViewById(R.id.principal_btEstAnterior);
            _btEstAnterior.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Both arrows step the wheel by one entry; selecionarEstacionamento clamps the
                    // index to the list bounds.
                    selecionarEstacionamento(false);
                }
            });
            _btEstProximo = (ImageButton) findViewById(R.id.principal_btEstProximo);
            _btEstProximo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selecionarEstacionamento(true);
                }
            });
            RelativeLayout layTela = (RelativeLayout)findViewById(R.id.principal_layTela);
            // The screen area is forced to the full screen width, so the horizontal layout holds
            // the off-screen menu plus a full-width screen that shifts right as the menu margin
            // grows.
            LinearLayout.LayoutParams layTelaParams = new LinearLayout.LayoutParams(ScreenWidth,LinearLayout.LayoutParams.MATCH_PARENT);
            layTela.setLayoutParams(layTelaParams);
            // On screens 900 pixels tall or less, the header height and the menu and buy buttons'
            // widths are scaled to 80% and two titles drop to 18sp; for example, a 120-pixel
            // header becomes (int)(120*0.8) = 96.
            if(ScreenHeight<=900){
                RelativeLayout layCabecalho = (RelativeLayout)findViewById(R.id.principal_layCabecalho);
                RelativeLayout.LayoutParams paramsRL = (RelativeLayout.LayoutParams)layCabecalho.getLayoutParams();
                paramsRL.height = (int)(paramsRL.height*0.8);
                layCabecalho.setLayoutParams(paramsRL);
                ImageButton btMenu = (ImageButton)findViewById(R.id.principal_btMenu);
                paramsRL = (RelativeLayout.LayoutParams)btMenu.getLayoutParams();
                paramsRL.width = (int)(paramsRL.width*0.8);
                btMenu.setLayoutParams(paramsRL);
                ImageButton btComprar = (ImageButton)findViewById(R.id.principal_btComprar);
                paramsRL = (RelativeLayout.LayoutParams)btComprar.getLayoutParams();
                paramsRL.width = (int)(paramsRL.width*0.8);
                btComprar.setLayoutParams(paramsRL);
                _txtCidade.setTextSize(18);
                TextView lblPerfilTitulo = (TextView)findViewById(R.id.principal_lblPerfilTitulo);
                lblPerfilTitulo.setTextSize(18);
            }
            _btFecharMenu = (Button)findViewById(R.id.principal_btFecharMenu);
            _layUtilizarCredito = (ViewUtilizarCredito)findViewById(R.id.principal_layUtilizarCredito);
            _layUtilizarCredito.Inicializar(_aplicacao,this);
            // _layUtilizarCredito is the home panel: most other panels return to it, and it
            // reports municipality changes and parking updates back to this activity.
            _layUtilizarCredito.Eventos = new ViewUtilizarCredito.Eventos(){
                @Override
                public void extratoSelecionado() {
                    removerLayouts();
                    _layExtrato.setVisibility(View.VISIBLE);
                    _layExtrato.Atualizar();
                }

                @Override
                public void ativarCadSelecionado() {
                    removerLayouts();
                    _layUtilizarCreditoSP.setVisibility(View.VISIBLE);
                    _layUtilizarCreditoSP.Atualizar();
                }

                @Override
                public void ajudaSPSelecionado() {
                    removerLayouts();
                    _layInfoSP.setVisibility(View.VISIBLE);
                }

                @Override
                public void comprarCredito() {
                    // The menu is closed only when it is open, so an already hidden menu is not
                    // animated again.
                    if(_menuVisivel) {
                        _menuVisivel = false;
                        atualizarMenu();
                    }
                    removerLayouts();
                    _layComprarCredito1.setVisibility(View.VISIBLE);
                    _layComprarCredito1.Inicializar(_aplicacao,ViewPrincipal.this);
                }

                @Override
                public void municipioSelecionado(int indice) {
                    atualizarMunicipio(indice);
                }

                @Override
                public void atualizarEstacionamento(int indice) {
                    ViewPrincipal.this.atualizarEstacionamento(indice);
                }
            };
            _layUtilizarCreditoSP = (ViewUtilizarCreditoSP)findViewById(R.id.principal_layUtilizarCreditosp);
            _layUtilizarCreditoSP.Inicializar(_aplicacao,this);
            // This panel is cleared of its chosen sector whenever the user leaves it, whether by
            // returning or by going to buy credit.
            _layUtilizarCreditoSP.Eventos = new ViewUtilizarCreditoSP.Eventos(){
                @Override
                public void retornarSelecionado() {
                    removerLayouts();
                    _layUtilizarCredito.setVisibility(View.VISIBLE);
                    _layUtilizarCredito.LimparSetorEscolhido();
                }

                @Override
                public void estacionamentoCadsEfetivado() {
                    atualizarEstacionamento(0);
                    _layUtilizarCredito.LimparSetorEscolhido();
                    _layUtilizarCredito.AtualizarSaldo();
                    removerLayouts();
                    _layUtilizarCreditoSPRecibo.setVisibility(View.VISIBLE);
                    _layUtilizarCreditoSPRecibo.Atualizar();
                }

                @Override
                public void comprarCredito() {
                    _layUtilizarCredito.LimparSetorEscolhido();
                    if(_menuVisivel) {
                        _menuVisivel = false;
                        atualizarMenu();
                    }
                    removerLayouts();
                    _layComprarCredito1.setVisibility(View.VISIBLE);
                    _layComprarCredito1.Inicializar(_aplicacao,ViewPrincipal.this);
                }

                @Override
                public void extrato() {
                    removerLayouts();
                    _layUtilizarCredito.AtualizarSaldo();
                    _layExtrato.setVisibility(View.VISIBLE);
                    _layExtrato.Atualizar();
                }
            };
            _layUtilizarCreditoSPRecibo = (ViewUtilizarCreditoSPRecibo)findViewById(R.id.principal_layUtilizarCreditosprecibo);
            _layUtilizarCreditoSPRecibo.Inicializar(_aplicacao,this);
            _layUtilizarCreditoSPRecibo.Eventos = new ViewUtilizarCreditoSPRecibo.Eventos(){
                @Override
                public void retornarSelecionado() {
                    removerLayouts();
                    // Re-runs the pruning and redraw of active parking so the new parking appears
                    // on the wheel when returning from the receipt.
                    ViewPrincipal.this.atualizarEstacionamento(-1);
                    _layUtilizarCredito.setVisibility(View.VISIBLE);
                }
            };
            _layInfoSP = (ViewInfoSP)findViewById(R.id.principal_layInfoSP);
            _layInfoSP.Inicializar(_aplicacao,this);
            _layInfoSP.Eventos = new ViewInfoSP.Eventos(){
                @Override
                public void retornarSelecionado() {
                    removerLayouts();
                    _layUtilizarCredito.setVisibility(View.VISIBLE);
                }
            };
            _layExtrato = (ViewExtrato)findViewById(R.id.principal_layExtrato);
            _layExtrato.Inicializar(_aplicacao,this);
            _layExtrato.Eventos = new ViewExtrato.Eventos(){
                @Override
                public void retornarSelecionado() {
                    removerLayouts();
                    _layUtilizarCredito.setVisibility(View.VISIBLE);
                }
            };
            _layComprarCreditoRecibo = (ViewComprarCreditoRecibo)findViewById(R.id.principal_layComprarCreditoRecibo);
            _layComprarCreditoRecibo.Inicializar(_aplicacao,this);
            _layComprarCreditoRecibo.Eventos = new ViewComprarCreditoRecibo.Eventos(){
                @Override
                public void retornarSelecionado() {
                    removerLayouts();
                    _layUtilizarCredito.setVisibility(View.VISIBLE);
                }
            };
            _layDadosCadastrais = (ViewDadosCadastrais)findViewById(R.id.principal_layDadosCadastrais);
            _layDadosCadastrais.Inicializar(_aplicacao,this);
            _layDadosCadastrais.Eventos = new ViewDadosCadastrais.Eventos(){
                @Override
                public void retornarSelecionado() {
                    removerLayouts();
                    _layUtilizarCredito.setVisibility(View.VISIBLE);
                }

                @Override
                public void gravacaoExecutada() {
                    removerLayouts();
                    _layUtilizarCredito.setVisibility(View.VISIBLE);
                }
            };
            _layRegularizacao = (ViewRegularizacao)findViewById(R.id.principal_layRegularizacao);
            _layRegularizacao.Inicializar(_aplicacao,this);
            _layRegularizacao.Eventos = new ViewRegularizacao.Eventos(){
                @Override
                public void retornarSelecionado() {
                    removerLayouts();
                    _layUtilizarCredito.setVisibility(View.VISIBLE);
                    // Regularization can change both the balance and active parking, so both are
                    // refreshed on return.
                    _layUtilizarCredito.AtualizarSaldo();
                    atualizarEstacionamento(-1);
                }
            };
            _layResgateBonus = (ViewResgateBonus)findViewById(R.id.principal_layResgateBonus);
            _layResgateBonus.Inicializar(_aplicacao,this);
            _layResgateBonus.Eventos = new ViewResgateBonus.Eventos(){
                @Override
                public void retornarSelecionado() {
                    removerLayouts();
                    _layUtilizarCredito.setVisibility(View.VISIBLE);
                    _layUtilizarCredito.AtualizarSaldo();
                }
            };
            _layContato = (ViewContato)findViewById(R.id.principal_layContato);
            _layContato.Inicializar(_aplicacao,this);
            _layContato.Eventos = new ViewContato.Eventos(){
                @Override
                public void retornarSelecionado() {
                    removerLayouts();
                    _layUtilizarCredito.setVisibility(View.VISIBLE);
                }
            };
            _layVeiculos = (ViewVeiculos)findViewById(R.id.principal_layVeiculos);
            _layVeiculos.Inicializar(_aplicacao,this);
            _layVeiculos.Eventos = new ViewVeiculos.Eventos(){
                @Override
                public void retornarSelecionado() {
                    removerLayouts();
                    // Vehicles may have been added or removed on the vehicles panel, so the home
                    // panel's vehicle list is reloaded before it is shown again.
                    _layUtilizarCredito.AtualizarVeiculos();
                    _layUtilizarCredito.setVisibility(View.VISIBLE);
                }

                @Override
                public void adicionarVeiculo() {
                    // Request code 3 makes onActivityResult reload the vehicle lists when that
                    // screen returns 1.
                    ViewVeiculoDados.Apresentar(ViewPrincipal.this,3);
                }
            };
            _layAlterarSenha = (ViewAlterarSenha)findViewById(R.id.principal_layAlterarSenha);
            _layAlterarSenha.Inicializar(_aplicacao,this);
            _layAlterarSenha.Eventos = new ViewAlterarSenha.Eventos(){
                @Override
                public void retornarSelecionado() {
                    removerLayouts();
                    _layUtilizarCredito.setVisibility(View.VISIBLE);
                }
            };
            _layComprarCredito1 = (ViewComprarCredito1)findViewById(R.id.principal_layComprarCredito1);
            _layComprarCredito1.Inicializar(_aplicacao,this);
            // First step of a three-step purchase: step 1 to step 2 to step 3 to the receipt, with
            // each retornar going back one step and step 1 going back home.
            _layComprarCredito1.Eventos = new ViewComprarCredito1.Eventos(){
                @Override
                public void retornar() {
                    removerLayouts();
                    _layUtilizarCredito.setVisibility(View.VISIBLE);
                }

                @Override
                public void continuar(int tipo) {
                    removeProgress();
                    removerLayouts();
                    // A tipo of 1 selects _controle.ValoresDeCredito; any other value selects
                    // _controle.ValoresDeCad as the list of amounts offered in step 2.
                    _layComprarCredito2.Inicializar(_aplicacao,ViewPrincipal.this,tipo==1? _controle.ValoresDeCredito:_controle.ValoresDeCad);
                    _layComprarCredito2.setVisibility(View.VISIBLE);
                }
            };
            // Steps 2 and 3 get no Inicializar here; each is initialized by the previous step's
            // continuar with the data it needs.
            _layComprarCredito2 = (ViewComprarCredito2)findViewById(R.id.principal_layComprarCredito2);
            _layComprarCredito2.Eventos = new ViewComprarCredito2.Eventos(){
                @Override
                public void retornar() {
                    removerLayouts();
                    _layComprarCredito1.setVisibility(View.VISIBLE);
                }

                @Override
                public void continuar(ObjetoValorCredito valor) {
                    removerLayouts();
                    _layComprarCredito3.Inicializar(_aplicacao,ViewPrincipal.this,valor);
                    _layComprarCredito3.setVisibility(View.VISIBLE);
                }
            };
            _layComprarCredito3 = (ViewComprarCredito3)findViewById(R.id.principal_layComprarCredito3);
            _layComprarCredito3.Eventos = new ViewComprarCredito3.Eventos(){
                @Override
                public void retornar() {
                    removerLayouts();
                    _layComprarCredito2.setVisibility(View.VISIBLE);
                }

                @Override
                public void compraEfetivada(int tipo, String comprovante) {
                    removerLayouts();
                    _layUtilizarCredito.AtualizarSaldo();
                    _layComprarCreditoRecibo.setVisibility(View.VISIBLE);
                    _layComprarCreditoRecibo.Atualizar(tipo);
                }

                @Override
                public void extrato() {
                    removerLayouts();
                    _layUtilizarCredito.AtualizarSaldo();
                    _layExtrato.setVisibility(View.VISIBLE);
                    _layExtrato.Atualizar();
                }
            };
            // Created before the location client and ThreadIniciar, because the authentication
            // call reads Equipamento.IMEI.
            _aplicacao.Equipamento = new Equipamento(this);
            // Order matters here: the settings request is built from _locationRequest, and the
            // settings check needs both the client and the settings request. ThreadIniciar starts
            // last, on its own thread.
            criarGoogleApiClient();
            criarSolicitacaoDeLocalizacao();
            criarConfiguracoesDeLocalizacao();
            verificarServicosDeLocalizacao();
            new ThreadIniciar().start();
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        // A disconnected client is connected, and onConnected then starts updates. An already
        // connected client only restarts the updates that onPause removed.
        if((_googleApiClient!=null)&&(!_googleApiClient.isConnected())){
            _googleApiClient.connect();
        }else if(_googleApiClient!=null){
            iniciarLocalizacao();
        }
        // Prunes expired parking and redraws the wheel on every return to the screen; any failure
        // is swallowed inside atualizarEstacionamento.
        atualizarEstacionamento(0);
    }

    @Override
    protected void onPause()
    {
        // Updates are removed only on a connected client, because the fused API rejects calls on a
        // disconnected GoogleApiClient.
        if((_googleApiClient!=null)&&(_googleApiClient.isConnected())){
            encerrarLocalizacao();
        }
        super.onPause();
    }

    @Override
    protected void onStop(){
        super.onStop();
        // Disconnects when the activity is no longer visible; onResume reconnects it.
        if((_googleApiClient!=null)&&(_googleApiClient.isConnected())){
            _googleApiClient.disconnect();
        }
    }

    @Override
    protected void onDestroy(){
        // Stops the per-minute refresh so its task no longer posts work to this activity once it
        // is destroyed.
        if (_timer != null) {
            _timer.cancel();
            _timer = null;
        }
        super.onDestroy();
    }

    @Override
    public void onLowMemory(){
        super.onLowMemory();
        System.gc();
    }

    @Override
    public void onConnected(Bundle connectionHint)
    {
        // Starts periodic updates and seeds the coordinates from the last known fix.
        // getLastLocation can return null, and onLocationChanged ignores null, so the earlier
        // coordinates stay.
        iniciarLocalizacao();
        try {
            Location localizacaoAtual = LocationServices.FusedLocationApi.getLastLocation(_googleApiClient);
            onLocationChanged(localizacaoAtual);
        }catch (SecurityException ex){
            // Reached when location permission has not been granted; other errors from the lookup
            // are ignored.
            showMessage("DigiPare requer permissão de acesso aos serviços de localização do equipamento. Por favor, certifique-se que a aplicação tenha permissão.");
        }catch (Throwable ex){
        }
    }

    @Override
    public void onConnectionSuspended(int cause)
    {
        // Do nothing
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult result)
    {
        // Do nothing
    }

    @Override
    public void onLocationChanged(Location localizacaoAtual){
        // A null fix leaves the stored coordinates unchanged rather than clearing them.
        if(localizacaoAtual!=null){
            _controle.Latitude = localizacaoAtual.getLatitude();
            _controle.Longitude = localizacaoAtual.getLongitude();
        }
    }

    @Override
    public void onResult(@NonNull LocationSettingsResult locationSettingsResult)
    {
        final com.google.android.gms.common.api.Status status = locationSettingsResult.getStatus();
        switch (status.getStatusCode()) {
            case LocationSettingsStatusCodes.SUCCESS:
                iniciarLocalizacao();
                break;
            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                try {
                    // Mostra uma caixa de diálogo pedindo as permissões necessárias
                    // através de outra activity
                    // O resultado é retornado no método onActivityResult()
                    status.startResolutionForResult(this, SOLICITAR_VERIFICACAO_LOCALIZACAO);
                } catch (IntentSender.SendIntentException e) {
                    showMessage("Houve um erro ao solicitar a verificação das permissões, por favor, contate o suporte técnico!");
                }
                break;
            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                showMessage("Configurações de localização não estão disponíveis, por favor, contate o suporte técnico!");
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        // Request codes 1, 2 and 3 are the contract, registration and vehicle screens started from
        // here, and result code 1 means they completed. Code 1 opens registration with code 2, and
        // a completed registration runs a new authentication.
        if((requestCode==1)&&(resultCode==1)){
            // Retorno da caixa de diálogo do contrato de adesão
            ViewCadastro.Apresentar(this,2);
        }else if((requestCode==2)&&(resultCode==1)) {
            // Retorno da tela de cadastro
            new ThreadAutenticar().start();
        }else if((requestCode==3)&&(resultCode==1)){
            _layVeiculos.AtualizarVeiculos();
            _layUtilizarCredito.AtualizarVeiculos();
        }else {
            // Resultados dos processamento com o aplicativo que lê os códigos de barras
            IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
            if (result != null) {
                String codigo = result.getContents();
                if (codigo != null) {
                    // CodigoBarrasOrigem tells which panel started the scan: 1 sends the code to
                    // regularization, and any other value sends it to bonus redemption.
                    if(_controle.CodigoBarrasOrigem==1){
                        _layRegularizacao.CodigoDeBarrasLido(codigo);
                    }else{
                        _layResgateBonus.CodigoDeBarrasLido(codigo);
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed(){
        if(_menuVisivel){
            _menuVisivel = false;
            atualizarMenu();
        }
    }

    public void btCadastro_onClick(View v){
        ViewContrato.Apresentar(this,1);
    }

    public void btReenviarSenha_onClick(View v){
        ViewReenviarSenha.Apresentar(this);
    }

    /**
     * Builds the client with this activity as callback and failure listener for the location API;
     * connecting is left to onResume.
     */
    private synchronized void criarGoogleApiClient() {
        _googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    /**
     * The previous arrow shows only when there is more than one entry and the current one is not
     * the first; the next arrow shows only when the current one is not the last. With 3 entries,
     * item 0 shows only next and item 2 shows only previous. INVISIBLE keeps their space in the
     * layout.
     */
    private void atualizarSetas(){
        _btEstAnterior.setVisibility(_controle.EstacionamentosAtivos!=null && _controle.EstacionamentosAtivos.length()>1 && _selEstacionamento.getCurrentItem()>0?View.VISIBLE:View.INVISIBLE);
        _btEstProximo.setVisibility(_controle.EstacionamentosAtivos!=null && _controle.EstacionamentosAtivos.length()>1 && _selEstacionamento.getCurrentItem()<_controle.EstacionamentosAtivos.length()-1?View.VISIBLE:View.INVISIBLE);
    }

    /**
     * Shows the DESCRICAO of the municipality at the given position of _controle.Municipios in the
     * header text.
     */
    private void atualizarMunicipio(int indice){
        JSONObject cidade = _controle.Municipios.optJSONObject(indice);
        _txtCidade.setText(cidade.optString("DESCRICAO"));
    }

    /**
     * Resolves a drawable by name at run time; getIdentifier returns 0 when no drawable has that
     * name.
     */
    private int idDaImagem(String nome){
        return getResources().getIdentifier(nome, "drawable", getPackageName());
    }

    /**
     * Moves the wheel one entry forward or back and clamps the index into 0..length-1. With 3
     * entries and item 2 current, next gives 3, which is clamped back to 2.
     */
    private void selecionarEstacionamento(boolean proxima){
        if(_controle.EstacionamentosAtivos!=null) {
            int indice = _selEstacionamento.getCurrentItem();
            if (proxima) {
                indice++;
            } else {
                indice--;
            }
            if (indice < 0) indice = 0;
            if (indice >= _controle.EstacionamentosAtivos.length())
                indice = _controle.EstacionamentosAtivos.length() - 1;
            _selEstacionamento.setCurrentItem(indice);
            atualizarSetas();
        }
    }

    /**
     * Drops expired parking, refreshes the header and shows either the city name or the parking
     * wheel. The whole body is wrapped in a catch that ignores all errors, so a bad JSON entry
     * leaves the display as it was.
     */
    private void atualizarEstacionamento(int indice){
        try {
            int x = 0;
            // Scans the entries until one whose FIM is already past is found, then rebuilds the
            // array keeping only entries whose FIM parses and is still in the future, and restarts
            // the scan at 0. For example, at 11:00 the list [ends 10:00, ends 12:00] is rebuilt as
            // [ends 12:00], after which x reaches 1 and the loop ends. Entries with an unparseable
            // FIM survive unless a rebuild happens.
            while ((_controle.EstacionamentosAtivos!=null)&&(_controle.EstacionamentosAtivos.length() != 0)&&(x < _controle.EstacionamentosAtivos.length())) {
                Date data = Util.ToDateTime(_controle.EstacionamentosAtivos.getJSONObject(x).getString("FIM"));
                if (data != null && data.before(new Date())) {
                    JSONArray _estacionamentosAtivos = new JSONArray();
                    for (int i = 0; i < _controle.EstacionamentosAtivos.length(); i++) {
                        JSONObject estacionamento = _controle.EstacionamentosAtivos.getJSONObject(i);
                        data = Util.ToDateTime(estacionamento.getString("FIM"));
                        if(data!=null) {
                            if(data.after(new Date())) {
                                _estacionamentosAtivos.put(estacionamento);
                            }
                        }
                    }
                    _controle.EstacionamentosAtivos = _estacionamentosAtivos;
                    x = 0;
                } else {
                    x++;
                }
            }
            // The header follows the municipality currently selected on the home panel, not the
            // indice argument.
            int municipioSelecionado = _layUtilizarCredito.MunicipioSelecionado();
            atualizarMunicipio(municipioSelecionado);
            try {
                // When the selected municipality's URA equals one specific code, the home panel
                // also runs AtualizarVagaMinuto. A missing municipality or URA is ignored by the
                // inner catch.
                if (_controle.Municipios.optJSONObject(municipioSelecionado).getString("URA").equals("9999999968")) {
                    _layUtilizarCredito.AtualizarVagaMinuto();
                }
            }catch (Exception ex){

            }
            // With no active parking the city name is shown; otherwise the wheel replaces it.
            if((_controle.EstacionamentosAtivos==null)||(_controle.EstacionamentosAtivos.length()==0)){
                _layEstacionamento.setVisibility(View.GONE);
                _txtCidade.setVisibility(View.VISIBLE);
            }else {
                _txtCidade.setVisibility(View.GONE);
                _layEstacionamento.setVisibility(View.VISIBLE);
                Handler h = new Handler();
                // The wheel is refreshed 200 ms later. The current item is kept when it is still
                // in range and reset to 0 otherwise, and it becomes -1 if the list has been
                // emptied in the meantime. The arrows are then recomputed.
                h.postDelayed(new Runnable() {
                    public void run() {
                        try {
                            int estacionamentoSel = _selEstacionamento.getCurrentItem();
                            _selEstacionamentoAdapter.notifyDataChangedEvent();
                            if (_controle.EstacionamentosAtivos.length() == 0) {
                                estacionamentoSel = -1;
                            } else if ((estacionamentoSel < 0) || (estacionamentoSel >= _controle.EstacionamentosAtivos.length())) {
                                estacionamentoSel = 0;
                            }
                            _selEstacionamento.setCurrentItem(estacionamentoSel);
                            _selEstacionamento.invalidateWheel(true);
                            atualizarSetas();
                        } catch (Throwable ex) {
                        }
                    }
                }, 200);
            }
        }catch (Throwable ex){

        }
    }

    /**
     * High-accuracy request with the 10-second interval and 5-second fastest interval defined
     * above. It must exist before criarConfiguracoesDeLocalizacao reads it.
     */
    private void criarSolicitacaoDeLocalizacao(){
        _locationRequest = new LocationRequest();
        _locationRequest.setInterval(INTERVALO_DE_ATUALIZACAO_LOCALIZACAO);
        _locationRequest.setFastestInterval(MENOR_INTERVALO_DE_ATUALIZACAO_LOCALIZACAO);
        _locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Wraps the same LocationRequest so the settings check tests exactly what iniciarLocalizacao
     * will ask for.
     */
    private void criarConfiguracoesDeLocalizacao(){
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(_locationRequest);
        _locationSettingsRequest = builder.build();
    }

    /**
     * Asynchronous check of the device location settings; the outcome arrives in onResult.
     */
    private void verificarServicosDeLocalizacao(){
        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(_googleApiClient, _locationSettingsRequest);
        result.setResultCallback(this);
    }

    /**
     * Registers this activity for fused updates. Without the runtime permission a
     * SecurityException is raised, and the user is told instead.
     */
    private void iniciarLocalizacao(){
        try {
            LocationServices.FusedLocationApi.requestLocationUpdates(_googleApiClient, _locationRequest, this);
        }catch (SecurityException ex){
            showMessage("DigiPare requer permissão de acesso aos serviços de localização do equipamento. Por favor, certifique-se que a aplicação tenha permissão.");
        }
    }

    /**
     * Removes the listener registered by iniciarLocalizacao; callers make sure the client is
     * connected.
     */
    private void encerrarLocalizacao(){
        LocationServices.FusedLocationApi.removeLocationUpdates(_googleApiClient, this);
    }

    /**
     * Hides all fifteen content panels. Callers then make exactly one visible, which keeps a
     * single panel on screen. The splash, login and profile sections are not touched.
     */
    private void removerLayouts(){
        _layUtilizarCredito.setVisibility(View.GONE);
        _layUtilizarCreditoSP.setVisibility(View.GONE);
        _layUtilizarCreditoSPRecibo.setVisibility(View.GONE);
        _layInfoSP.setVisibility(View.GONE);
        _layExtrato.setVisibility(View.GONE);
        _layComprarCreditoRecibo.setVisibility(View.GONE);
        _layDadosCadastrais.setVisibility(View.GONE);
        _layRegularizacao.setVisibility(View.GONE);
        _layResgateBonus.setVisibility(View.GONE);
        _layContato.setVisibility(View.GONE);
        _layVeiculos.setVisibility(View.GONE);
        _layAlterarSenha.setVisibility(View.GONE);
        _layComprarCredito1.setVisibility(View.GONE);
        _layComprarCredito2.setVisibility(View.GONE);
        _layComprarCredito3.setVisibility(View.GONE);
    }

    /**
     * Animates the menu's left margin over 700 ms, rebuilding its LayoutParams on each frame. When
     * opening, the margin goes from -W to 0; when closing, from 0 to -W. With W = 864 at
     * interpolatedTime 0.5, both directions give -432.
     */
    private void gerenciarMenu(){
        Animation anim = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                LinearLayout.LayoutParams layMenuParams = new LinearLayout.LayoutParams(_layMenuTamanho, LinearLayout.LayoutParams.MATCH_PARENT);
                layMenuParams.setMargins((_menuVisivel?(int)(-_layMenuTamanho+(_layMenuTamanho*interpolatedTime)):(int)(-_layMenuTamanho*interpolatedTime)),0,0,0);
                _layMenu.setLayoutParams(layMenuParams);
            }
        };
        anim.setDuration(700);
        _layout.startAnimation(anim);
    }

    /**
     * Starts the slide and enables or disables the listed panels so they take no touches while the
     * menu covers them. On closing, the home panel's vehicles are reloaded, and the close button
     * is shown only while the menu is open.
     */
    private void atualizarMenu(){
        gerenciarMenu();
        Util.HabilitarView(_layUtilizarCredito,!_menuVisivel);
        Util.HabilitarView(_layUtilizarCreditoSP,!_menuVisivel);
        Util.HabilitarView(_layUtilizarCreditoSPRecibo,!_menuVisivel);
        Util.HabilitarView(_layInfoSP,!_menuVisivel);
        Util.HabilitarView(_layExtrato,!_menuVisivel);
        Util.HabilitarView(_layComprarCreditoRecibo,!_menuVisivel);
        Util.HabilitarView(_layDadosCadastrais,!_menuVisivel);
        Util.HabilitarView(_layRegularizacao,!_menuVisivel);
        if(!_menuVisivel){
            _layUtilizarCredito.AtualizarVeiculos();
        }
        _btFecharMenu.setVisibility(!_menuVisivel?View.GONE:View.VISIBLE);
    }

    /**
     * Runs the registration request in an AsyncTask and arms a 40-second timeout. If the task is
     * still RUNNING by then, it is cancelled and an error shown; on completion the task clears
     * _handler so the timeout does not fire.
     */
    private void obterCadastro(){
        showProgress("Solicitando cadastro");
        final ObterCadastro obterCadastro = new ObterCadastro();
        obterCadastro.execute(ViewPrincipal.this);
        _handler = new Handler();
        _handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(obterCadastro.getStatus()==AsyncTask.Status.RUNNING){
                    obterCadastro.cancel(true);
                    showMessage("Houve um erro no envio da solicitação ao servidor. Tente novamente!");
                }
            }
        },40000);
    }

    /**
     * Same request-and-timeout pattern as obterCadastro, for the municipalities where bonus can be
     * redeemed.
     */
    private void obterMunicipiosResgateBonus(){
        showProgress("Solicitando dados");
        final ObterMunicipiosResgateBonus obterMunicipiosResgateBonus = new ObterMunicipiosResgateBonus();
        obterMunicipiosResgateBonus.execute(ViewPrincipal.this);
        _handler = new Handler();
        _handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(obterMunicipiosResgateBonus.getStatus()==AsyncTask.Status.RUNNING){
                    obterMunicipiosResgateBonus.cancel(true);
                    showMessage("Houve um erro no envio da solicitação ao servidor. Tente novamente!");
                }
            }
        },40000);
    }

    /**
     * Completes login on the UI thread. A running timer is cancelled first so repeated logins do
     * not stack timers. The new one fires at once and then every 60000 ms.
     */
    private void login(){
        runOnUiThread(new Runnable() {
            public void run() {
                if (_timer != null) {
                    _timer.cancel();
                }
                _timer = new Timer("Digipare");
                _timer.scheduleAtFixedRate(new TimerTask() {
                    public void run() {
                        // TimerTask runs on the timer's own thread, so the refresh is posted back
                        // to the UI thread before views are touched.
                        runOnUiThread(new TimerTask() {
                            public void run() {
                                atualizarEstacionamento(-1);
                            }
                        });
                    }
                },0, 60000); // Atualiza a cada minuto
                // Loads the home panel's balance, municipalities, vehicles and cards and prunes
                // active parking before swapping the splash, form and profile list for the data
                // area.
                _layUtilizarCredito.AtualizarSaldo();
                _layUtilizarCredito.AtualizarMunicipios();
                _layUtilizarCredito.AtualizarVeiculos();
                atualizarEstacionamento(-1);
                _layUtilizarCredito.obterCartoes();
                _imgSplash.setVisibility(View.GONE);
                _laySenha.setVisibility(View.GONE);
                _layPerfil.setVisibility(View.GONE);
                _layDados.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Returns to the login form on the UI thread. It stops the refresh timer and zeroes the cached
     * balance and CAD count. The form is filled with the stored credentials only when password
     * saving is not "N", and the check box reflects that same setting.
     */
    private void logout(){
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    removeProgress();
                    if (_timer != null) {
                        _timer.cancel();
                        _timer = null;
                    }
                    _controle.UsuarioSaldo = 0;
                    _controle.UsuarioCads = 0;
                    _imgSplash.setVisibility(View.GONE);
                    _layDados.setVisibility(View.GONE);
                    _layPerfil.setVisibility(View.GONE);
                    _laySenha.setVisibility(View.VISIBLE);
                    if (!_controle.Configuracao.SalvarSenha.equals("N")) {
                        _txtUsuario.setText(_controle.Configuracao.Usuario);
                        _txtSenha.setText(_controle.Configuracao.Senha);
                    } else {
                        _txtUsuario.setText("");
                        _txtSenha.setText("");
                    }
                    _chkSalvarSenha.setChecked(!_controle.Configuracao.SalvarSenha.equals("N") ? true : false);
                } catch (Throwable ex) {
                    showMessage("Houve um erro no processamento. Por favor tente novamente e se o problema persitir, contate o suporte técnico!");
                }
            }
        });
    }

    /**
     * Automatic login happens only when Acessar is "S" and both user and password are non-empty.
     * Because btEntrar copies SalvarSenha into Acessar, only users who chose to save their
     * password get it.
     */
    private class ThreadIniciar extends Thread {
        public void run(){
            if ((_controle.Configuracao.Acessar != null) &&
                    (_controle.Configuracao.Acessar.equals("S")) &&
                    (_controle.Configuracao.Usuario != null) &&
                    (_controle.Configuracao.Usuario.length() > 0) &&
                    (_controle.Configuracao.Senha != null) &&
                    (_controle.Configuracao.Senha.length() > 0)) {
                // Efetuar login de forma automática
                new ThreadAutenticar().start();
            } else {
                // Iniciar modo manual
                logout();
            }
        }
    }

    private class ThreadAutenticar extends Thread {
        /**
         * Shows the form again and then the message, both on the UI thread, since this runs on a
         * worker thread.
         */
        private void erro(final String mensagem){
            runOnUiThread(new Runnable() {
                public void run() {
                    logout();
                    showMessage(mensagem);
                }
            });
        }

        /**
         * Starts a fresh authentication thread immediately when the server asks for another
         * attempt.
         */
        private void tentarNovamente(){
            new ThreadAutenticar().start();
        }

        @Override
        public void run(){
            try {
                // Without a data connection the server is not called at all, and the user is sent
                // back to the form with a message.
                if(!_controle.Conexao.Conectado()){
                    erro("Não há comunicação de dados ativa. Verifique o serviço de dados e tente novamente!");
                }else {
                    final Parametro<String> mensagem = new Parametro<>();
                    Parametro<Boolean> tentarNovamente = new Parametro<>();
                    // The password is sent as its MD5 hash, together with the last known
                    // coordinates and the device IMEI. tentarNovamente and mensagem are filled by
                    // the call as output values.
                    boolean validado = _controle.WS.ValidarUsuario(_controle.Configuracao.Usuario,
                            Util.MD5(_controle.Configuracao.Senha),
                            _controle.Latitude,
                            _controle.Longitude,
                            _aplicacao.Equipamento.IMEI,
                            tentarNovamente,
                            mensagem);
                    if (!validado) {
                        if (tentarNovamente.getValor()) {
                            tentarNovamente();
                        } else {
                            erro(mensagem.getValor());
                        }
                    } else if (_controle.Perfis.size() == 0) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                showMessage("Não há perfis para a sua conta. Por favor, entre em contato com o suporte técnico!");
                            }
                        });
                    } else if(_controle.Perfis.size()==1){
                        // Apenas um perfil
                        ObjetoUsuario usuario = _controle.Perfis.get(0);
                        _controle.Configuracao.NomeUsuario = usuario.Nome;
                        _controle.Configuracao.NomeEmpresa = usuario.Empresa;
                        _controle.Configuracao.CodigoEmpresa = "0";
                        _controle.Configuracao.GravarRegistro();
                        new ThreadDadosDoPerfil().start();
                    } else {
                        // Mais de um perfil
                        if((_controle.Configuracao.CodigoEmpresa==null)||(_controle.Configuracao.CodigoEmpresa.length()<=0)) {
                            removeProgress();
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    _perfilAdapter.notifyDataSetChanged();
                                    _imgSplash.setVisibility(View.GONE);
                                    _layDados.setVisibility(View.GONE);
                                    _laySenha.setVisibility(View.GONE);
                                    _layPerfil.setVisibility(View.VISIBLE);
                                }
                            });
                        }else{
                            new ThreadDadosDoPerfil().start();
                        }
                    }
                }
            }catch(Throwable e){
                erro("Houve um erro no processamento. Por favor tente novamente e se o problema persitir, contate o suporte técnico!");
            }
        }
    }

    /**
     * Loads everything the data area needs, in order, and ends in login() or in erro(), which
     * returns to the form.
     */
    private class ThreadDadosDoPerfil extends Thread {
        private void erro(final String mensagem){
            runOnUiThread(new Runnable() {
                public void run() {
                    logout();
                    showMessage(mensagem);
                }
            });
        }

        @Override
        public void run(){
            try {
                Parametro<String> mensagem = new Parametro<>();
                // A failed request ends in the error, as an exception does, instead of a new request
                // straight away.
                if (!_controle.WS.ObterSaldo(mensagem)) {
                    erro(mensagem.getValor());
                } else {
                    // A null or empty municipality list counts as failure, since the header and
                    // parking rows look up names in it.
                    _controle.Municipios = _controle.WS.ObterMunicipios();
                    if ((_controle.Municipios == null) || (_controle.Municipios.length() == 0)) {
                        erro("Houve um erro no processamento. Por favor tente novamente e se o problema persitir, contate o suporte técnico!");
                    } else if (!_controle.WS.ObterCartoesDeCredito()) {
                        erro("Houve um erro no processamento. Por favor tente novamente e se o problema persitir, contate o suporte técnico!");
                    } else {
                        _controle.Veiculos = _controle.WS.ObterVeiculos();
                        // All of this app's notifications are cleared before the parking data is
                        // fetched and AtualizarNotificacoes runs.
                        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        notificationManager.cancelAll();
                        _controle.WS.ObterEstacionamento();
                        _controle.AtualizarNotificacoes();
                        // When the city is empty or contains "encontrado", the configuration's Ura
                        // value is used instead, or an empty string when that is null.
                        if ((_controle.UsuarioCidade.length() == 0) || (_controle.UsuarioCidade.toLowerCase().contains("encontrado"))) {
                            _controle.UsuarioCidade = _controle.Configuracao.Ura == null ? "" : _controle.Configuracao.Ura;
                        }
                        _controle.Configuracao.GravarRegistro();
                        removeProgress();
                        // login() also posts itself to the UI thread, so the extra runOnUiThread
                        // here only adds one hop.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                login();
                            }
                        });
                    }
                }
            }catch(Throwable e){
                erro("Houve um erro no processamento. Por favor tente novamente e se o problema persitir, contate o suporte técnico!");
            }
        }
    }

    /**
     * Runs the registration request off the UI thread and posts the outcome back. Both paths first
     * clear _handler so the 40-second timeout cannot also fire.
     */
    protected class ObterCadastro extends AsyncTask<Context, Void, Void> {
        @Override
        protected Void doInBackground(Context... contexto){
            final Parametro<String> dados = new Parametro<>();
            final Parametro<String> mensagem = new Parametro<>();
            boolean resultado = _controle.WS.ObterCadastro(dados,mensagem);
            if (!resultado) {
                ViewPrincipal.this.runOnUiThread(new Runnable() {
                    public void run() {
                        _handler.removeCallbacksAndMessages(null);
                        showMessage(mensagem.getValor());
                    }
                });
            } else {
                ViewPrincipal.this.runOnUiThread(new Runnable() {
                    public void run() {
                        _handler.removeCallbacksAndMessages(null);
                        removeProgress();
                        removerLayouts();
                        _layDadosCadastrais.setVisibility(View.VISIBLE);
                        // The raw data string from the server is handed to the registration panel,
                        // which is made visible first.
                        _layDadosCadastrais.ApresentarDados(dados.getValor());
                    }
                });
            }
            return null;
        }
    }

    /**
     * A null list from the server means failure; otherwise the list is kept in
     * _controle.MunicipiosResgateBonus for the bonus panel to read in Atualizar.
     */
    protected class ObterMunicipiosResgateBonus extends AsyncTask<Context, Void, Void> {
        @Override
        protected Void doInBackground(Context... contexto){
            _controle.MunicipiosResgateBonus = _controle.WS.ObterMunicipiosResgateBonus();
            if (_controle.MunicipiosResgateBonus == null) {
                ViewPrincipal.this.runOnUiThread(new Runnable() {
                    public void run() {
                        _handler.removeCallbacksAndMessages(null);
                        showMessage("Houve um erro ao obter a lista de Municípios para resgate de bônus. Tente novamente!");
                    }
                });
            } else {
                ViewPrincipal.this.runOnUiThread(new Runnable() {
                    public void run() {
                        _handler.removeCallbacksAndMessages(null);
                        removeProgress();
                        removerLayouts();
                        _layResgateBonus.setVisibility(View.VISIBLE);
                        _layResgateBonus.Atualizar();
                    }
                });
            }
            return null;
        }
    }

    /**
     * Stores the chosen profile's name, company and company code, saves the configuration, and
     * loads that profile's data. A later automatic login reuses this company code.
     */
    private void perfilSelecionado(int indice){
        showProgress("Aguarde, acessando dados do perfil");
        ObjetoUsuario usuario = _controle.Perfis.get(indice);
        _controle.Configuracao.NomeUsuario = usuario.Nome;
        _controle.Configuracao.NomeEmpresa = usuario.Empresa;
        _controle.Configuracao.CodigoEmpresa = usuario.CodigoEmpresa;
        _controle.Configuracao.GravarRegistro();
        new ThreadDadosDoPerfil().start();
    }

    /**
     * Adapts _controle.Perfis to the profile ListView. It reads the live list on every call, so
     * notifyDataSetChanged is enough after authentication changes it.
     */
    private class PerfilAdapter extends BaseAdapter {
        private LayoutInflater _inflater;
        private ViewHolder _holder;

        PerfilAdapter() {
            _inflater = LayoutInflater.from(ViewPrincipal.this);
        }

        public int getCount() {
            // A null profile list shows as an empty list.
            return _controle.Perfis==null?0:_controle.Perfis.size();
        }

        public ObjetoUsuario getItem(int posicao) {
            return _controle.Perfis.get(posicao);
        }

        public long getItemId(int posicao) {
            return posicao;
        }

        /**
         * Reuses recycled rows through the holder tag. On screens 900 pixels tall or less, name
         * and company sizes are 18 and 14, or 16 and 12 at 480 or less; for example, a height of
         * 800 gives 18 and 14.
         */
        public View getView(int posicao, View convertView, ViewGroup parent){
            if (convertView == null){
                convertView = _inflater.inflate(R.layout.principalperfil, parent, false);
                _holder = new ViewHolder();
                convertView.setTag(_holder);
            }else{
                _holder = (ViewHolder) convertView.getTag();
            }
            _holder.indice = posicao;
            _holder.txtNome = (TextView)convertView.findViewById(R.id.principalperfil_txtNome);
            _holder.txtNome.setTypeface(_tfArial);
            _holder.txtEmpresa = (TextView)convertView.findViewById(R.id.principalperfil_txtEmpresa);
            _holder.txtEmpresa.setTypeface(_tfArial);
            if(ScreenHeight<=900){
                _holder.txtNome.setTextSize(ScreenHeight<=480?16:18);
                _holder.txtEmpresa.setTextSize(ScreenHeight<=480?12:14);
            }
            ObjetoUsuario usuario = getItem(posicao);
            _holder.txtNome.setText(usuario.Nome);
            _holder.txtEmpresa.setText(usuario.Empresa);
            return convertView;
        }

        class ViewHolder {
            int indice;
            TextView txtNome;
            TextView txtEmpresa;
        }
    }

    /**
     * Closes the menu from the close button, which atualizarMenu shows only while the menu is
     * open.
     */
    public void btFecharMenu_onClick(View v){
        _menuVisivel = false;
        atualizarMenu();
    }

    public void btMenu_onClick(View v){
        // Opening the menu also resets the content to the home panel with no chosen sector, so
        // that panel is what shows when the menu closes. The menu's profile line is refreshed in
        // both directions.
        _menuVisivel = !_menuVisivel;
        if(_menuVisivel){
            removerLayouts();
            _layUtilizarCredito.LimparSetorEscolhido();
            _layUtilizarCredito.setVisibility(View.VISIBLE);
        }
        _layMenu.AtualizarPerfil();
        atualizarMenu();
    }

    /**
     * Validates the form before authenticating. User and password are trimmed and must be
     * non-empty, and the device IMEI must be known, since the server call sends it.
     */
    public void btEntrar_onClick(View v) {
        String usuario = _txtUsuario.getText().toString().trim();
        if(usuario.length()==0){
            MsgInfo("É necessário informar os dados de autenticação. Verifique!");
        }else {
            String senha = _txtSenha.getText().toString().trim();
            if (senha.length() == 0) {
                MsgInfo("É necessário informar os dados de autenticação. Verifique!");
            }else if((_aplicacao.Equipamento.IMEI==null)||(_aplicacao.Equipamento.IMEI.length()==0)){
                MsgInfo("IMEI do equipamento não foi localizado. Por favor, reinicie o equipamento e se o problema persistir contate o suporte técnico!");
            }else {
                // The save-password choice becomes both SalvarSenha and Acessar, and CodigoEmpresa
                // is cleared so that an account with several profiles must pick one again.
                _controle.Configuracao.Usuario = usuario;
                _controle.Configuracao.Senha = senha;
                _controle.Configuracao.SalvarSenha = _chkSalvarSenha.isChecked() ? "S" : "N";
                _controle.Configuracao.Acessar = _controle.Configuracao.SalvarSenha;
                _controle.Configuracao.CodigoEmpresa = "";
                showProgress("Autenticando");
                new ThreadAutenticar().start();
            }
        }
    }

    /**
     * Opens the first purchase step without touching the menu state.
     */
    public void btComprar_onClick(View v){
        removerLayouts();
        _layComprarCredito1.setVisibility(View.VISIBLE);
        _layComprarCredito1.Inicializar(_aplicacao,this);
    }

    /**
     * Feeds the active-parking wheel from _controle.EstacionamentosAtivos, one full-size page per
     * parking, reading the live array on each call.
     */
    private class SelEstacionamentoAdapter extends SelecaoAdapterTexto {
        protected SelEstacionamentoAdapter(Context context) {
            // Carregar layout
            super(context, R.layout.estacionamentoativo, 0);

            // Identificador do TextView no layout
            setItemTextResource(R.id.estacionamentoativo_txtCidade);
        }

        @Override
        public int getItemsCount() {
            return _controle.EstacionamentosAtivos==null?0:_controle.EstacionamentosAtivos.length();
        }

        @Override
        protected CharSequence getItemText(int index) {
            // The base text is left empty because getItem fills the city text field itself.
            return "";
        }

        @Override
        public View getItem(int indice, View cachedView, ViewGroup parent) {
            View view = super.getItem(indice, cachedView, parent);
            // Each page is sized to the wheel's own width and height, so only one parking is shown
            // at a time.
            view.setLayoutParams(new ViewGroup.LayoutParams(parent.getWidth(),parent.getHeight()));
            try {
                JSONObject estacionamento = _controle.EstacionamentosAtivos.optJSONObject(indice);
                String nomeDaCidade = "";
                // Finds the city name by matching the parking's URA against the municipality list;
                // with no match the name stays empty.
                for(int x = 0;x<_controle.Municipios.length();x++){
                    JSONObject municipio = _controle.Municipios.optJSONObject(x);
                    if(municipio.optString("URA").equals(estacionamento.getString("URA"))){
                        nomeDaCidade = municipio.getString("DESCRICAO");
                        break;
                    }
                }
                String setor = estacionamento.getString("DESCSETOR");
                // A non-empty sector is appended, giving for example "City / Sector A".
                if(setor.length()>0){
                    nomeDaCidade = nomeDaCidade + " / "+setor;
                }
                TextView txtPlaca = (TextView)view.findViewById(R.id.estacionamentoativo_txtPlaca);
                txtPlaca.setText(estacionamento.getString("PLACA"));
                if(ScreenHeight<=900){
                    txtPlaca.setTextSize(14);
                }
                TextView txtCidade = (TextView)view.findViewById(R.id.estacionamentoativo_txtCidade);
                txtCidade.setTypeface(_tfArialBold);
                txtCidade.setText(nomeDaCidade);
                if(ScreenHeight<=900){
                    txtCidade.setTextSize(12);
                }
                // The current time is rounded down to the whole minute, so seconds do not shift
                // the minute count.
                Date agora = new Date();
                Calendar cal = Calendar.getInstance();
                cal.setTime(agora);
                cal.set(Calendar.SECOND, 0);
                agora = cal.getTime();
                Date inicio = Util.ToDateTime(estacionamento.getString("INICIO"));
                Date fim = Util.ToDateTime(estacionamento.getString("FIM"));
                Date inicioSetor = Util.ToDateTime(estacionamento.getString("INICIOSETOR"));
                Date fimSetor = Util.ToDateTime(estacionamento.getString("FIMSETOR"));
                int tempoRestante;
                // Parking under one specific URA counts only the minutes from now until FIM,
                // without the split-period logic below.
                if(estacionamento.getString("URA").equals("9999999972")){
                    tempoRestante = Util.MinutosEntreDatas(agora,fim);
                }else{
                    Date inicio1;
                    Date fim1;
                    Date inicio2;
                    Date fim2;
                    if(Util.DataSemHora(inicio).compareTo(Util.DataSemHora(fim)) == 0){
                        // Início e fim no mesmo dia: considera apenas o tempo informado por
                        // inicio/fim e nunca por inicioSetor/fimSetor
                        inicio1 = inicio;
                        fim1 = fim;
                        inicio2 = null;
                        fim2 = null;
                    }else{
                        // Este estacionamento pode iniciar efetivamente numa hora e efetivado em outra
                        inicio1 = inicio;
                        fim1 = fimSetor;
                        inicio2 = inicioSetor;
                        fim2 = fim;
                        if(inicio1!=null && inicio1.after(fim1)){
                            inicio1 = fim1;
                        }
                    }
                    // tempoTotal is the sum of both periods; for example, 17:30 to 18:00 plus
                    // 08:00 to 08:30 gives 30 + 30 = 60.
                    int tempoTotal = Util.MinutosEntreDatas(inicio1,fim1);
                    if(inicio2!=null){
                        tempoTotal = tempoTotal + Util.MinutosEntreDatas(inicio2,fim2);
                    }
                    if(inicio2==null){
                        // Período único: considera o tempo restante até o fim
                        tempoRestante = Util.MinutosEntreDatas(agora,fim1);
                    }else {
                        Date dataHoje = Util.DataSemHora(agora);
                        Date dataFimEstacionamento = Util.DataSemHora(fim2);
                        if(dataHoje.compareTo(dataFimEstacionamento)!=0){
                            // Estacionamento iniciado num dia e finalizado no próximo dia
                            if((fim1!=null)&&(agora.compareTo(fim1) <= 0)) {
                                // Still inside the first day's period, so the remaining time is
                                // the total minus the time already used; at 17:45 in the example
                                // above that is 60 - 15 = 45.
                                tempoRestante = tempoTotal - Util.MinutosEntreDatas(inicio1, agora);
                            }else{
                                // Past the first period but not yet on the end day, so the whole
                                // second period is still ahead.
                                tempoRestante = Util.MinutosEntreDatas(inicio2, fim2);
                            }
                        }else{
                            // Último dia do estacionamento: tempo restante da hora atual até o fim
                            tempoRestante = Util.MinutosEntreDatas(agora,fim2);
                        }
                    }
                }
                ContentValues componentes = new ContentValues();
                // The valid-until time is drawn with digit images named "n" plus two digits from
                // the FIM hour and minute; for example, hour 9 gives "n09".
                Util.ComponentesDaData(fim,componentes);
                int imagemValidoAteHH = idDaImagem(String.format("n%02d", componentes.getAsInteger("HH")));
                int imagemValidoAteMM = idDaImagem(String.format("n%02d", componentes.getAsInteger("MI")));
                // Remaining minutes are split into hours and minutes for the images; 125 minutes
                // gives 2 and 5, so "n02" and "n05".
                int tempoRestanteHH = tempoRestante/60;
                int tempoRestanteMM = tempoRestante%60;
                int imagemTempoRestanteHH = idDaImagem(String.format("n%02d",tempoRestanteHH));
                int imagemTempoRestanteMM = idDaImagem(String.format("n%02d",tempoRestanteMM));
                ImageView imgValidoAteHH = (ImageView)view.findViewById(R.id.estacionamentoativo_imgValidaAteHH);
                ImageView imgValidoAteMM = (ImageView)view.findViewById(R.id.estacionamentoativo_imgValidaAteMM);
                ImageView imgRestanteHH = (ImageView)view.findViewById(R.id.estacionamentoativo_imgRestanteHH);
                ImageView imgRestanteMM = (ImageView)view.findViewById(R.id.estacionamentoativo_imgRestanteMM);
                imgValidoAteHH.setImageResource(imagemValidoAteHH);
                imgValidoAteMM.setImageResource(imagemValidoAteMM);
                imgRestanteHH.setImageResource(imagemTempoRestanteHH);
                imgRestanteMM.setImageResource(imagemTempoRestanteMM);
            }catch (Throwable ex){

            }
            return view;
        }
    }
}
