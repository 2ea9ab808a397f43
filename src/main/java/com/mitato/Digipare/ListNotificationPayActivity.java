/*
 * Lets the user pay a batch of notifications passed in by the calling screen, using a saved card,
 * a newly entered card, the account balance or Pix. onCreate reads the extras, sums the
 * notification amounts into _value and builds one plate entry per notification in _list, then
 * initUI wires each payment option. Every option first asks for confirmation; on yes it records
 * _method (and card data when needed) and calls makePayment. makePayment sends one request built
 * from _ura, _method, _cardData, _list and _value, then either confirms success and finishes with
 * RESULT_OK or opens the Pix waiting screen. The card entry screen (request 1) and the Pix screen
 * (request 2) report back through onActivityResult.
 */
package com.mitato.Digipare;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.mitato.Digipare.adapter.CreditCardAdapter;
import com.mitato.Digipare.application.ApplicationController;
import com.mitato.Digipare.customview.CirclePageIndicator;
import com.mitato.Digipare.model.ActivateRegularizationListRequestModel;
import com.mitato.Digipare.model.ActivateRegularizationListResponseModel;
import com.mitato.Digipare.model.ListNotificationModel;
import com.mitato.Digipare.model.ListRegularizationPlateModel;
import com.mitato.Digipare.model.PurchaseCashCardDataModel;
import com.mitato.Digipare.model.SavedCardDataModel;
import com.mitato.Digipare.uiutils.AbstractActivity;
import com.mitato.Digipare.utils.AppPreference;
import com.mitato.Digipare.utils.NetworkUtils;
import com.calnotro.managers.ResultListenerNG;
import com.calnotro.models.ErrorModel;

import java.util.ArrayList;
import java.util.Date;

public class ListNotificationPayActivity extends AbstractActivity {

    /**
     * Payment choice recorded just before makePayment; it picks the operation type sent and how a
     * successful response is handled.
     */
    private enum Method {ThisCard, NewCard, Balance, Pix}

    private ArrayList<ListNotificationModel> _dataset;
    /**
     * Read from the "U" extra and sent as the city id of the payment request.
     */
    private String _ura;

    /**
     * Built once in onCreate and sent unchanged with every payment attempt, so retries after an
     * error pay the same notifications.
     */
    private ArrayList<ListRegularizationPlateModel> _list = new ArrayList<>();
    private double _value = 0;

    /**
     * Card sent with the request; replaced by the adapter's selection or the card returned from
     * the entry screen, or filled with only the saved card id. Balance and Pix payments still send
     * whatever it holds.
     */
    private PurchaseCashCardDataModel _cardData = new PurchaseCashCardDataModel();
    private ApplicationController _controller;

    // Cartões
    private ViewPager _pager;

    // Formas de pagamento
    private Method _method;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inicializar activity
        setContentView(R.layout.activity_list_notification_pay);

        // Inicializar controller
        _controller = (ApplicationController) getApplication();

        // Recuperar as notificações enviadas pela tela anterior
        Intent intent = getIntent();
        // The "D" and "U" keys must match the ones written in Show.
        _dataset = intent.getParcelableArrayListExtra("D");
        // A missing list leaves _value at 0 and _list empty, so the screen shows a zero total and
        // any payment sends an empty list.
        if (_dataset != null) {
            for (ListNotificationModel n : _dataset) {
                // Running total. For example, notifications of 10.50 and 20.00 give _value 30.50
                // and two entries in _list.
                _value += n.getTotalValue();

                ListRegularizationPlateModel p = new ListRegularizationPlateModel();
                p.setLicensePlate(n.getLicensePlate());
                p.setAit(n.getNumber());
                p.setAmount(n.getTotalValue());
                _list.add(p);
            }
        }
        _ura = intent.getStringExtra("U");

        initUI();
    }

    @Override
    public void initUI() {
        super.initUI();

        // Botão de voltar
        ImageButton ibtnBack = findViewById(R.id.ibtn_back);
        ibtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Título da tela
        TextView lblTitle = findViewById(R.id.txt_header_title);
        lblTitle.setTypeface(_fontSFCompactDisplayBold);
        lblTitle.setText(R.string.list_notification_pay_title);

        // Valor
        TextView lblAmount = findViewById(R.id.list_notification_pay_lblAmount);
        lblAmount.setTypeface(_fontSFCompactDisplayMedium);

        TextView txtAmount = findViewById(R.id.list_notification_pay_txtAmount);
        txtAmount.setTypeface(_fontSFCompactDisplayMedium);
        txtAmount.setText(String.format("%s%s", Util.getCurrencySymbol(ListNotificationPayActivity.this), ApplicationController.formatCurrency(_value)));

        // Cartões cadastrados
        RelativeLayout layPager = findViewById(R.id.list_notification_pay_pager);
        TextView lblNoCards = findViewById(R.id.list_notification_pay_lblNoCards);
        lblNoCards.setTypeface(_fontSFCompactDisplayMedium);
        // With no saved cards the card pager is replaced by the "no cards" label; the same check
        // below also hides the "use this card" option.
        if (_controller.ListOfCreditCards == null || _controller.ListOfCreditCards.size() == 0) {
            layPager.setVisibility(View.GONE);
            lblNoCards.setVisibility(View.VISIBLE);
        } else {
            layPager.setVisibility(View.VISIBLE);
            lblNoCards.setVisibility(View.GONE);
        }

        // Forma 1: Usar este cartão
        TextView lblUseThis = findViewById(R.id.list_notification_pay_lblThisCard);
        lblUseThis.setTypeface(_fontSFCompactDisplayMedium);
        RelativeLayout layUseThis = findViewById(R.id.list_notification_pay_layUseThis);
        if (_controller.ListOfCreditCards == null || _controller.ListOfCreditCards.size() == 0) {
            layUseThis.setVisibility(View.GONE);
        } else {
            layUseThis.setVisibility(View.VISIBLE);

            layUseThis.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // _pager is assigned at the end of initUI, so it exists by the time a click
                    // can arrive. The bounds check ignores clicks when the current page does not
                    // map to a saved card.
                    if (_pager.getCurrentItem() < 0 || _pager.getCurrentItem() >= _controller.ListOfCreditCards.size())
                        return;
                    new AlertDialog.Builder(ListNotificationPayActivity.this)
                            .setTitle(getString(R.string.confirmation_title))
                            .setMessage(Html.fromHtml(String.format(ListNotificationPayActivity.this.getString(R.string.list_notification_pay_confirm_credit_card), Util.getCurrencySymbol(ListNotificationPayActivity.this), ApplicationController.formatCurrency(_value))))
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.confirmation_yes), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();

                                    // A saved card is identified by its id alone; the other card
                                    // fields are blanked so no stale number or CVV from an earlier
                                    // selection goes with the request.
                                    SavedCardDataModel cc = _controller.ListOfCreditCards.get(_pager.getCurrentItem());
                                    _cardData.setID(cc.getUserCardId());
                                    _cardData.setCardNumber("");
                                    _cardData.setCVV("");
                                    _cardData.setCardType("");
                                    _cardData.setExpirationMonth("");
                                    _cardData.setExpirationYear("");
                                    _method = Method.ThisCard;
                                    makePayment();
                                }
                            })
                            .setNegativeButton(getString(R.string.confirmation_no), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            }).show();

                    // Vibração curta
                    Util.VibrateShort(ListNotificationPayActivity.this);
                }

            });
        }

        // Forma 2: Usar outro cartão
        TextView lblUseOther = findViewById(R.id.list_notification_pay_lblOther);
        lblUseOther.setTypeface(_fontSFCompactDisplayMedium);
        RelativeLayout layCreditCard = findViewById(R.id.list_notification_pay_layCreditCard);
        layCreditCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1 is what onActivityResult uses to pick up the entered card and
                // confirm a NewCard payment.
                EditCreditCardActivity.Show(ListNotificationPayActivity.this, 1, true);
            }
        });

        // Forma 2: Usar novo cartão
        TextView lblNewCreditCard = findViewById(R.id.list_notification_pay_lblNewCard);
        lblNewCreditCard.setTypeface(_fontSFCompactDisplayMedium);

        // Forma 2: Usar saldo
        TextView lblUseBalance = findViewById(R.id.list_notification_pay_lblBalance);
        lblUseBalance.setTypeface(_fontSFCompactDisplayMedium);
        RelativeLayout layBalance = findViewById(R.id.list_notification_pay_layBalance);
        layBalance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(ListNotificationPayActivity.this)
                        .setTitle(getString(R.string.confirmation_title))
                        .setMessage(Html.fromHtml(String.format(ListNotificationPayActivity.this.getString(R.string.list_notification_pay_confirm_balance), Util.getCurrencySymbol(ListNotificationPayActivity.this), ApplicationController.formatCurrency(_value))))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.confirmation_yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                _method = Method.Balance;
                                makePayment();
                            }
                        })
                        .setNegativeButton(getString(R.string.confirmation_no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        }).show();

                // Vibração curta
                Util.VibrateShort(ListNotificationPayActivity.this);
            }
        });
        // Balance is offered only when it covers the whole total. For example, a cash balance of
        // 25 against a total of 30.50 hides the option.
        layBalance.setVisibility(_controller.AccountBalance.cash >= _value ? View.VISIBLE : View.GONE);

        // Forma 3: PIX
        TextView lblPix = findViewById(R.id.list_notification_pay_lblPix);
        lblPix.setTypeface(_fontSFCompactDisplayMedium);
        RelativeLayout layPix = findViewById(R.id.list_notification_pay_layPix);
        layPix.setVisibility("https://api.parking.example/ApiProducao".toLowerCase().contains("homologa") ? View.VISIBLE : View.GONE);
        layPix.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(ListNotificationPayActivity.this)
                        .setTitle(getString(R.string.confirmation_title))
                        .setMessage(Html.fromHtml(String.format(ListNotificationPayActivity.this.getString(R.string.list_notification_pay_confirm_pix), Util.getCurrencySymbol(ListNotificationPayActivity.this), ApplicationController.formatCurrency(_value))))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.confirmation_yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                _method = Method.Pix;
                                makePayment();
                            }
                        })
                        .setNegativeButton(getString(R.string.confirmation_no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        }).show();

                // Vibração curta
                Util.VibrateShort(ListNotificationPayActivity.this);
            }
        });

        // Adaptador dos cartões cadastrados
        AppPreference.getAppPreferences(this).putBoolean("isFromAccount", true);
        // The adapter's card-selected callback below confirms and pays with that card, in the same
        // way as the "use this card" button.
        CreditCardAdapter adapter = new CreditCardAdapter(ListNotificationPayActivity.this, _controller.ListOfCreditCards, 0, 0.0);
        adapter.setListener(new CreditCardAdapter.OnCardSelectedListener() {
            @Override
            public void onClick(PurchaseCashCardDataModel cc) {
                // The selected card becomes the payment card before the null check.
                _cardData = cc;
                if (_cardData == null) return;
                new AlertDialog.Builder(ListNotificationPayActivity.this)
                        .setTitle(getString(R.string.confirmation_title))
                        .setMessage(Html.fromHtml(String.format(ListNotificationPayActivity.this.getString(R.string.list_notification_pay_confirm_credit_card), Util.getCurrencySymbol(ListNotificationPayActivity.this), ApplicationController.formatCurrency(_value))))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.confirmation_yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                _method = Method.ThisCard;
                                makePayment();
                            }
                        })
                        .setNegativeButton(getString(R.string.confirmation_no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        }).show();

                // Vibração curta
                Util.VibrateShort(ListNotificationPayActivity.this);
            }
        });

        // Assigned last in initUI; the "use this card" click handler reads the current page from
        // it.
        _pager = (ViewPager) findViewById(R.id.pager);
        _pager.setAdapter(adapter);

        CirclePageIndicator titleIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        titleIndicator.setViewPager(_pager);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results from either child screen are ignored, leaving this screen
        // open with its state unchanged.
        if (resultCode != RESULT_OK) return;

        if (requestCode == 1) {
            if (data != null && data.getExtras() != null) {
                // The card entry screen returns the new card under the "C" extra.
                _cardData = (PurchaseCashCardDataModel) data.getExtras().get("C");
                if (_cardData != null) {
                    new AlertDialog.Builder(ListNotificationPayActivity.this)
                            .setTitle(getString(R.string.confirmation_title))
                            .setMessage(Html.fromHtml(String.format(ListNotificationPayActivity.this.getString(R.string.list_notification_pay_confirm_credit_card), Util.getCurrencySymbol(ListNotificationPayActivity.this), ApplicationController.formatCurrency(_value))))
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.confirmation_yes), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    _method = Method.NewCard;
                                    makePayment();
                                }
                            })
                            .setNegativeButton(getString(R.string.confirmation_no), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            }).show();

                    // Vibração curta
                    Util.VibrateShort(ListNotificationPayActivity.this);
                }
            }
        } else if (requestCode == 2) {
            // Request 2 is the Pix screen started after a Pix payment; its OK is passed on to this
            // screen's caller, closing both screens.
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Every payment path runs through here after confirmation. Without a network connection it
     * only shows a message and sends nothing.
     */
    private void makePayment() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            MsgInfo(getString(R.string.no_internet));
            return;
        }

        ActivateRegularizationListRequestModel rm = new ActivateRegularizationListRequestModel();
        rm.setCityid(_ura);
        // Balance maps to operation type 0, Pix to 2, and both card methods to 1; a null _method
        // would also fall through to 1.
        if (_method == Method.Balance)
            rm.setOperationType(0);
        else if (_method == Method.Pix)
            rm.setOperationType(2);
        else
            rm.setOperationType(1);
        rm.setCardData(_cardData);
        rm.setList(_list);
        rm.setCreditAmount(_value);

        // The progress dialog is dismissed on both the success and the error callback.
        showProgressDialog();

        getDataManager().activateRegularizationList(rm, new ResultListenerNG<ActivateRegularizationListResponseModel>() {
            @Override
            public void onSuccess(ActivateRegularizationListResponseModel o) {
                dismissProgressDialog();
                try {
                    // A status of 0 is the service rejecting the payment, and its message is shown
                    // as the error. Any other status counts as accepted.
                    if (o.getStatus() == 0) {
                        // Uma mensagem de erro com a descrição retornada pelo web serviço
                        MsgError(o.getMessage());
                    } else {
                        // Card and balance payments are complete at this point. Confirming the
                        // dialog returns RESULT_OK to the caller, which the caller can use to
                        // refresh its list.
                        if (_method == Method.Balance || _method == Method.ThisCard || _method == Method.NewCard) {
                            // Uma mensagem de sucesso
                            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(ListNotificationPayActivity.this);
                            builder.setMessage(getString(R.string.list_notification_pay_success));
                            builder.setCancelable(false);
                            builder.setTitle(R.string.info_title);
                            builder.setPositiveButton(getString(R.string.info_ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int i) {
                                    dialog.dismiss();
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            });
                            final android.app.AlertDialog alert = builder.create();
                            alert.show();
                        } else {
                            // Data de criação do QR Code
                            String creationDate = Util.FormatarDataHoraHHMM(new Date());
                            // The Pix data itself is not null-checked; a missing value throws and
                            // ends in the generic error of the catch below.
                            if (o.getPixData().getCalendar() != null) {
                                String temp = o.getPixData().getCalendar().getCreation();
                                // The substrings read a "yyyy-MM-dd?HH:mm" prefix and reorder it
                                // to "dd/MM/yyyy HH:mm". They need at least 16 characters, and the
                                // guard only compares against the fallback's length; a shorter or
                                // unexpected string throws into the catch.
                                if (temp != null && temp.length() > creationDate.length())
                                    creationDate = String.format("%s/%s/%s %s:%s", temp.substring(8, 10), temp.substring(5, 7), temp.substring(0, 4), temp.substring(11, 13), temp.substring(14, 16));
                            }

                            // Código do QR Code
                            String qrCode = o.getPixData().getQrcode();
                            // An empty string stands in for a missing code so the next screen
                            // never receives null.
                            if (qrCode == null) qrCode = "";

                            // Mostrar aguardando pagamento
                            ConfirmPixActivity.Show(ListNotificationPayActivity.this, 2, _value, creationDate, qrCode, o.getPixData().getId(), false, true);
                        }
                    }
                } catch (Throwable t) {
                    // Resposta inesperada: mostrar erro genérico
                    MsgError(getString(R.string.list_notification_pay_error));
                }
            }

            @Override
            public void onError(ErrorModel errorModel) {
                // anexando um log no caso de erro
                ApplicationController.logAPIError(getClass().getSimpleName(), "ActivateRegularizationList", errorModel.getErrorMsg());

                dismissProgressDialog();
                MsgError(errorModel.getErrorMsg());
            }
        });
    }

    /**
     * Entry point for callers. The request code they pass is the one this screen's RESULT_OK
     * answers once a payment is complete.
     */
    public static void Show(Activity activity, String ura, ArrayList<ListNotificationModel> dataset, int requestCode) {
        Intent intent = new Intent(activity, ListNotificationPayActivity.class);
        intent.putExtra("U", ura);
        // Stored under "D", the key onCreate reads to build the total and the list of plates.
        intent.putExtra("D", dataset);
        activity.startActivityForResult(intent, requestCode);
        // Runs right after the start so the new screen slides in with the left-in/left-out
        // animations.
        activity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }
}
