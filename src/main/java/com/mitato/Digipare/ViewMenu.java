/*
 * Builds the side menu: it inflates the menu layout, applies the bold Roboto font and routes each
 * item tap through menuSelecionado. That method records the choice and calls the matching Eventos
 * method. Inicializar must follow construction to store the controller and the parent activity and
 * to set the version text. When the activity's ScreenHeight is 900 or less, it also shrinks the
 * fonts once. AtualizarPerfil reads the user name, the company and the profile count from the
 * controller, so it also needs Inicializar first. Buying credit, registration and vehicles are
 * blocked with an info dialog while the configuration's company code converts to a number above
 * zero.
 */
package com.mitato.Digipare;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quarorel.biblioteca.Util;

public class ViewMenu extends RelativeLayout {

	/**
	 * Nenhum is the state before any tap, and menuSelecionado matches on each of the other nine
	 * values.
	 */
	private enum Menu {
		Nenhum,
		ComprarCredito,
		Extrato,
		Cadastro,
		Veiculos,
		Regularizacao,
		ResgateBonus,
		AlterarSenha,
		Contato,
		Sair
	}
	
	// ************************
	// * DELEGATES DE EVENTOS
	// ************************
	
	public Eventos Eventos;

	// ************************
	// * EVENTOS
	// ************************
	
	public interface Eventos {
		/**
		 * trocarPerfil fires straight from the profile button with no check, while the other nine
		 * are called only from menuSelecionado.
		 */
		void trocarPerfil();
		void comprarCreditoSelecionado();
		void extratoSelecionado();
		void cadastroSelecionado();
		void veiculoSelecionado();
		void regularizacaoSelecionada();
		void resgateBonusSelecionado();
		void alterarSenhaSelecionado();
		void contatoSelecionado();
		void sairSelecionado();
	}

	// ************************
	// * ATRIBUTOS
	// ************************

	private AppBaseActivity _activityPai;
	/**
	 * Null until Inicializar; AtualizarPerfil and taps on credit, registration or vehicles read
	 * it.
	 */
	private Controle _controle;

	/**
	 * Kept so that rolarAteFim can scroll the menu to its bottom.
	 */
	private ScrollView _sclMenu;
	private Handler _handler;
	private ProgressDialog _aguarde;
	
	/**
	 * Last item tapped, starting at Nenhum; it is set before any check, so a blocked item is still
	 * recorded.
	 */
	private Menu _menuAtual;
	private boolean _resolucaoAjustada;

	// ************************
	// * CONSTRUTORES
	// ************************
	
	public ViewMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	public ViewMenu(Context context) {
		super(context);
		initView(context);
	}

	// ************************
	// * INICIALIZAR DA VIEW
	// ************************
	
	private void initView(Context context) {
		_resolucaoAjustada = false;
		_menuAtual = Menu.Nenhum;
		
		// Inflated without a parent, as in the other views, so the root's layout_ attributes are
		// ignored.
		View view = LayoutInflater.from(context).inflate(R.layout.menu, null);
		addView(view);

		Typeface tfArialLight = Typeface.createFromAsset(context.getAssets(), "Roboto-Light.ttf");
		Typeface tfArialBold = Typeface.createFromAsset(context.getAssets(), "Roboto-Bold.ttf");
		
		// These lookups use this view's own findViewById, which searches the child just added.
		_sclMenu = (ScrollView) findViewById(R.id.menu_sclMenu);
		
		TextView txtMenuNome = (TextView) findViewById(R.id.menu_txtMenuNome);
		txtMenuNome.setTypeface(tfArialBold);
		TextView txtMenuEmpresa = (TextView) findViewById(R.id.menu_txtMenuEmpresa);
		txtMenuEmpresa.setTypeface(tfArialBold);
		TextView lblPerfil = (TextView) findViewById(R.id.menu_lblPerfil);
		lblPerfil.setTypeface(tfArialBold);
		// The profile button bypasses menuSelecionado, so it neither checks the company code nor
		// changes _menuAtual.
		RelativeLayout btPerfil = (RelativeLayout) findViewById(R.id.menu_btPerfil);
		btPerfil.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (Eventos != null) {
					Eventos.trocarPerfil();
				}
			}
		});
		// Only the font is set here; Inicializar fills in the text.
		TextView txtVersao = (TextView) findViewById(R.id.menu_txtVersao);
		txtVersao.setTypeface(tfArialBold);

		// Each of the nine items follows the same pattern: a click passes its Menu value to
		// menuSelecionado, and its label gets the bold font.
		RelativeLayout layComprarCredito = (RelativeLayout) findViewById(R.id.menu_layComprarCredito);
		layComprarCredito.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				menuSelecionado(Menu.ComprarCredito);
			}
		});
		TextView lblComprarCredito = (TextView) findViewById(R.id.menu_lblComprarCredito);
		lblComprarCredito.setTypeface(tfArialBold);
		// 16 is the default size. Inicializar later drops every item to 14 where ScreenHeight is 900 or
		// less, so it must run after construction to take effect.
		lblComprarCredito.setTextSize(16);

		RelativeLayout layExtrato = (RelativeLayout) findViewById(R.id.menu_layExtrato);
		layExtrato.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				menuSelecionado(Menu.Extrato);
			}
		});
		TextView lblExtrato = (TextView) findViewById(R.id.menu_lblExtrato);
		lblExtrato.setTypeface(tfArialBold);
		lblExtrato.setTextSize(16);

		RelativeLayout layCadastro = (RelativeLayout) findViewById(R.id.menu_layCadastro);
		layCadastro.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				menuSelecionado(Menu.Cadastro);
			}
		});
		TextView lblCadastro = (TextView) findViewById(R.id.menu_lblCadastro);
		lblCadastro.setTypeface(tfArialBold);
		lblCadastro.setTextSize(16);

		RelativeLayout layVeiculos = (RelativeLayout) findViewById(R.id.menu_layVeiculos);
		layVeiculos.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				menuSelecionado(Menu.Veiculos);
			}
		});
		TextView lblVeiculos = (TextView) findViewById(R.id.menu_lblVeiculos);
		lblVeiculos.setTypeface(tfArialBold);
		lblVeiculos.setTextSize(16);

		RelativeLayout layRegularizacao = (RelativeLayout) findViewById(R.id.menu_layRegularizacao);
		layRegularizacao.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				menuSelecionado(Menu.Regularizacao);
			}
		});
		TextView lblRegularizacao = (TextView) findViewById(R.id.menu_lblRegularizacao);
		lblRegularizacao.setTypeface(tfArialBold);
		lblRegularizacao.setTextSize(16);

		RelativeLayout layResgateBonus = (RelativeLayout) findViewById(R.id.menu_layResgateBonus);
		layResgateBonus.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				menuSelecionado(Menu.ResgateBonus);
			}
		});
		TextView lblResgateBonus = (TextView) findViewById(R.id.menu_lblResgateBonus);
		lblResgateBonus.setTypeface(tfArialBold);
		lblResgateBonus.setTextSize(16);

		RelativeLayout layAlterarSenha = (RelativeLayout) findViewById(R.id.menu_layAlterarSenha);
		layAlterarSenha.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				menuSelecionado(Menu.AlterarSenha);
			}
		});
		TextView lblAlterarSenha = (TextView) findViewById(R.id.menu_lblAlterarSenha);
		lblAlterarSenha.setTypeface(tfArialBold);
		lblAlterarSenha.setTextSize(16);

		RelativeLayout layContato = (RelativeLayout) findViewById(R.id.menu_layContato);
		layContato.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				menuSelecionado(Menu.Contato);
			}
		});
		TextView lblContato = (TextView) findViewById(R.id.menu_lblContato);
		lblContato.setTypeface(tfArialBold);
		lblContato.setTextSize(16);

		RelativeLayout laySair = (RelativeLayout) findViewById(R.id.menu_laySair);
		laySair.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				menuSelecionado(Menu.Sair);
			}
		});
		TextView lblSair = (TextView) findViewById(R.id.menu_lblSair);
		lblSair.setTypeface(tfArialBold);
		lblSair.setTextSize(16);
	}
	
	// ************************
	// * INICIALIZAÇÃO
	// ************************

	public void Inicializar(Digipare aplicacao, AppBaseActivity activityPai) {
		_controle = aplicacao.Controle;
		_activityPai = activityPai;

		TextView txtVersao = (TextView) findViewById(R.id.menu_txtVersao);
		// For example, a version name of 1.2 from the application gives the text DigiPare v1.2.
		txtVersao.setText(String.format("DigiPare v%s", aplicacao.NomeDaVersaoDoAplicativo()));

		// ** INICIALIZA LAYOUT

		if (_activityPai.ScreenHeight <= 900 && !_resolucaoAjustada) {
			txtVersao.setTextSize(8);
			
			TextView txtMenuNome = (TextView) findViewById(R.id.menu_txtMenuNome);
			txtMenuNome.setTextSize(14);
			TextView txtMenuEmpresa = (TextView) findViewById(R.id.menu_txtMenuEmpresa);
			txtMenuEmpresa.setTextSize(10);
			TextView lblComprarCredito = (TextView) findViewById(R.id.menu_lblComprarCredito);
			lblComprarCredito.setTextSize(14);
			TextView lblExtrato = (TextView) findViewById(R.id.menu_lblExtrato);
			lblExtrato.setTextSize(14);
			TextView lblCadastro = (TextView) findViewById(R.id.menu_lblCadastro);
			lblCadastro.setTextSize(14);
			TextView lblVeiculos = (TextView) findViewById(R.id.menu_lblVeiculos);
			lblVeiculos.setTextSize(14);
			TextView lblRegularizacao = (TextView) findViewById(R.id.menu_lblRegularizacao);
			lblRegularizacao.setTextSize(14);
			TextView lblResgateBonus = (TextView) findViewById(R.id.menu_lblResgateBonus);
			lblResgateBonus.setTextSize(14);
			TextView lblAlterarSenha = (TextView) findViewById(R.id.menu_lblAlterarSenha);
			lblAlterarSenha.setTextSize(14);
			TextView lblContato = (TextView) findViewById(R.id.menu_lblContato);
			lblContato.setTextSize(14);
			TextView lblSair = (TextView) findViewById(R.id.menu_lblSair);
			lblSair.setTextSize(14);
			
		    // After this, later calls only refresh the version text and the stored references.
		    _resolucaoAjustada = true;
		}
	}

	/**
	 * Package-private. With zero or one profile, the company line is blanked and the profile label
	 * hidden; with two or more, the company name shows and the label is visible.
	 */
	void AtualizarPerfil() {
		TextView txtMenuNome = (TextView) findViewById(R.id.menu_txtMenuNome);
		txtMenuNome.setText(_controle.Configuracao.NomeUsuario);

		TextView txtMenuEmpresa = (TextView) findViewById(R.id.menu_txtMenuEmpresa);
		if (_controle.Perfis.size() <= 1) {
			txtMenuEmpresa.setText("");
		} else {
			txtMenuEmpresa.setText(_controle.Configuracao.NomeEmpresa);
		}

		TextView lblPerfil = (TextView) findViewById(R.id.menu_lblPerfil);
		lblPerfil.setVisibility(_controle.Perfis.size() > 1 ? View.VISIBLE : View.GONE);
	}

	// ************************
	// * OPERAÇÕES
	// ************************
	
	private void naoDisponivel() {
		// Shown through MsgInfo, which needs the parent activity, so it only works after
		// Inicializar.
		MsgInfo("Infelizmente não é possível efetuar esta operação neste perfil. Por favor, altere para o perfil principal ter acesso a esta operação.");
	}

    // ************************
    // * EVENTOS
    // ************************

	private void menuSelecionado(Menu menu) {
		_menuAtual = menu;
		if (_menuAtual == Menu.ComprarCredito) {
			// Any company code converting above zero blocks the item. For example, 0 lets
			// comprarCreditoSelecionado fire, while 12 shows the unavailable dialog instead.
			if (Util.ToInt(_controle.Configuracao.CodigoEmpresa) > 0) {
				naoDisponivel();
			} else {
				// A null listener makes every allowed item a no-op.
				if (Eventos != null) {
					Eventos.comprarCreditoSelecionado();
				}
			}
		} else if (_menuAtual == Menu.Extrato) {
			if (Eventos != null) {
				Eventos.extratoSelecionado();
			}
		} else if (_menuAtual == Menu.Cadastro) {
			// Same company-code block as buying credit.
			if (Util.ToInt(_controle.Configuracao.CodigoEmpresa) > 0) {
				naoDisponivel();
			} else {
				if (Eventos != null) {
					Eventos.cadastroSelecionado();
				}
			}
		} else if (_menuAtual == Menu.Veiculos) {
			// Same block again; extrato, password, regularization, bonus, contact and exit have no
			// such check.
			if (Util.ToInt(_controle.Configuracao.CodigoEmpresa) > 0) {
				naoDisponivel();
			} else {
				if (Eventos != null) {
					Eventos.veiculoSelecionado();
				}
			}
		} else if (_menuAtual == Menu.AlterarSenha) {
			if (Eventos != null) {
				Eventos.alterarSenhaSelecionado();
			}
		} else if (_menuAtual == Menu.Regularizacao) {
			if (Eventos != null) {
				Eventos.regularizacaoSelecionada();
			}
		} else if (_menuAtual == Menu.ResgateBonus) {
			if (Eventos != null) {
				Eventos.resgateBonusSelecionado();
			}
		} else if (_menuAtual == Menu.Contato) {
			if (Eventos != null) {
				Eventos.contatoSelecionado();
			}
		} else if (_menuAtual == Menu.Sair) {
			if (Eventos != null) {
				Eventos.sairSelecionado();
			}
		}		
	}

    // ************************
    // * ANIMAÇÃO
    // ************************

	private void rolarAteFim() {
		// Posting defers the scroll until after the pending layout, so fullScroll(FOCUS_DOWN) sees
		// the final content height and lands at the bottom.
		_sclMenu.post(new Runnable() {
			public void run() {
				_sclMenu.fullScroll(ScrollView.FOCUS_DOWN);
			}
		});
	}

    /**
     * When an animation using this listener ends, the menu scrolls to its bottom; start and repeat
     * do nothing.
     */
    private Animation.AnimationListener eventosDeAnimacaoDoMenu = new Animation.AnimationListener() {
    	@Override
        public void onAnimationEnd(Animation animation) {
    		rolarAteFim();
        }
        @Override
        public void onAnimationRepeat(Animation animation) {
        }
        @Override
        public void onAnimationStart(Animation animation) {
        }
    };

	private void MsgInfo(String mensagem) {
		// The dialog is built on the parent activity as its context, so _activityPai must already
		// be set.
		AlertDialog.Builder builder = new AlertDialog.Builder(_activityPai);
		builder.setTitle("Informação");
		builder.setMessage(mensagem);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		// The button's handler is empty; pressing it just dismisses the dialog, which AlertDialog
		// does by default.
		builder.setPositiveButton("Ciente", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {				
			}
		});
		builder.show();
	}

}
