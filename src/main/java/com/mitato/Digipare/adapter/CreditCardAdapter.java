/*
 * Shows a user's saved payment cards as swipeable pages and turns a tap on a page into either a
 * callback or a confirmed purchase request. instantiateItem builds each page from the shared card
 * list, and SelectCardClickListener builds a request carrying only the saved card id. It then
 * either hands the card to an OnCardSelectedListener or, by the stored payment origin, asks for
 * confirmation and calls one of three purchase methods. Each purchase method copies the returned
 * balances into the shared ApplicationController.AccountBalance and, on status "6", opens
 * ConfirmAddAmountActivity and finishes the host activity. deleteCard removes a card from the same
 * list after the server answers and the user dismisses the result dialog.
 */
package com.mitato.Digipare.adapter;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Parcelable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.PagerAdapter;

import com.mitato.Digipare.ConfirmAddAmountActivity;
import com.mitato.Digipare.R;
import com.mitato.Digipare.Util;
import com.mitato.Digipare.application.ApplicationController;
import com.mitato.Digipare.model.BalanceModel;
import com.mitato.Digipare.model.BannerModel;
import com.mitato.Digipare.model.PaymentResponseModel;
import com.mitato.Digipare.model.PurchaseCashCardDataModel;
import com.mitato.Digipare.model.PurchaseCashRequestModel;
import com.mitato.Digipare.model.SavedCardDataModel;
import com.mitato.Digipare.model.SuccessModel;
import com.mitato.Digipare.uiutils.AbstractActivity;
import com.mitato.Digipare.utils.AppConstants;
import com.mitato.Digipare.utils.AppPreference;
import com.mitato.Digipare.utils.NetworkUtils;
import com.calnotro.managers.ResultListenerNG;
import com.calnotro.models.ErrorModel;

import java.util.ArrayList;

/**
 * The card list is held by reference, so deleteCard's removals change the very list object the
 * caller passed to the constructor.
 */
public class CreditCardAdapter extends PagerAdapter {
    private AbstractActivity activity;
    private ArrayList<SavedCardDataModel> creditCardList;
    private LayoutInflater inflater;
    private ApplicationController _controller;
    /**
     * Quantity sent in the CAD and RD requests and passed on as the "cads_qty" extra; those two
     * branches do nothing at all when it is zero or negative.
     */
    private int cads;
    /**
     * Sent in every request through Util.FormatarValor, shown in the confirmation text through
     * formatCurrency, and passed on as the "addedValue" extra.
     */
    private double amount;
    /**
     * When non-null, a tap on a page skips every dialog and network call and only reports the
     * chosen card.
     */
    private OnCardSelectedListener _listener = null;

    /**
     * The cast of getApplication throws ClassCastException if the application object is not an
     * ApplicationController; the balance and location fields used later come from it.
     */
    public CreditCardAdapter(AbstractActivity context, ArrayList<SavedCardDataModel> creditCards, int cads, double amount) {
        activity = context;
        creditCardList = creditCards;
        inflater = LayoutInflater.from(context);
        _controller = (ApplicationController) context.getApplication();
        this.cads = cads;
        this.amount = amount;
        _listener = null;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        //Inflate the layout using the inflator object
        View view = inflater.inflate(R.layout.sliding_credit_cards, container, false);

        if (view == null) {
            return null;
        }

        // Add the inflated layout in pager at view position 0
        container.addView(view, 0);
        // Children are not in page order: the page's position tags it for the "use this card" button
        view.setTag(position);

        // Any exception while filling the page is caught and ignored, and the view, already added
        // to the container, is still returned in whatever state it reached.
        try {
            //Fill in the card number and the card type image
            TextView txtNumber = (TextView) view.findViewById(R.id.card_txtNumber);
            // The page position is used directly as the list index, so pages and list entries must
            // stay in the same order.
            txtNumber.setText(creditCardList.get(position).getCardNumber());

            ImageView imgType = (ImageView) view.findViewById(R.id.card_imgType);
            // Card flag ids: 3 Visa, 8 Amex, 2 Master, 23 Diners, 24 Aura, 22 Elo, 26 Discover, 25 JCB
            switch (creditCardList.get(position).getFlagId()
            ) {
                case 3: {
                    imgType.setImageResource(R.drawable.card_type_visa);
                    break;
                }
                case 8: {
                    imgType.setImageResource(R.drawable.card_type_amex);
                    break;
                }
                case 2: {
                    imgType.setImageResource(R.drawable.card_type_master);
                    break;
                }
                case 23: {
                    imgType.setImageResource(R.drawable.card_type_diners);
                    break;
                }
                case 24: {
                    imgType.setImageResource(R.drawable.card_type_aura);
                    break;
                }
                case 22: {
                    imgType.setImageResource(R.drawable.card_type_elo);
                    break;
                }
                case 26: {
                    imgType.setImageResource(R.drawable.card_type_discover);
                    break;
                }
                case 25: {
                    imgType.setImageResource(R.drawable.card_type_jcb);
                    break;
                }
            }


            //Set the click listener for the view
            if(!AppPreference.getAppPreferences(activity).getBoolean("isFromAccount", false))
            view.setOnClickListener(new SelectCardClickListener(creditCardList.get(position)));

            // The delete button is wired on every page. The selection click is only attached when
            // the "isFromAccount" preference is false.
            ImageButton btDel = (ImageButton) view.findViewById(R.id.card_btDelete);
            // The confirmation dialog cannot be dismissed by tapping outside it, so the user must
            // pick yes or no; the short vibration fires right after it is shown.
            btDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(activity)
                            .setTitle(activity.getString(R.string.confirmation_title))
                            .setMessage(activity.getString(R.string.card_confirm_delete))
                            .setCancelable(false)
                            .setPositiveButton(
                                    activity.getString(R.string.confirmation_yes),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                            // The position was captured when this page was built,
                                            // and the list may have shrunk since then through an
                                            // earlier delete; the bound check keeps get from
                                            // throwing.
                                            if (creditCardList != null && position < creditCardList.size())
                                                deleteCard(creditCardList.get(position), position);
                                        }
                                    })
                            .setNegativeButton(
                                    activity.getString(R.string.confirmation_no),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    }).show();
                    Util.VibrateShort(activity);
                }
            });
        } catch (Throwable e) {
        }

        return view;
    }

    @Override
    public int getCount() {
        // A null list gives zero pages instead of a NullPointerException.
        return (creditCardList == null) ? 0 : creditCardList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are matched by identity with the view returned from instantiateItem.
        return view.equals(object);
    }

    /**
     * Nothing is restored, so the pager rebuilds its pages from the current list.
     */
    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {

    }

    @Override
    public Parcelable saveState() {
        // Returning null means the pager keeps no adapter state across saves.
        return null;
    }

    /**
     * The field is read on every tap, so setting or clearing it takes effect on the next
     * selection, even for pages already built.
     */
    public void setListener(OnCardSelectedListener value)
    {
        _listener = value;
    }

    /**
     * The callback receives a card model whose only meaningful field is the saved card id; number,
     * CVV, type and expiry are empty strings.
     */
    public interface OnCardSelectedListener
    {
        void onClick(PurchaseCashCardDataModel value);
    }

    /**
     * One instance per page, bound to the card model that was at that position when the page was
     * built.
     */
    private class SelectCardClickListener implements View.OnClickListener {
        SavedCardDataModel savedCardDataModel;

        public SelectCardClickListener(SavedCardDataModel savedCardDataModel) {
            this.savedCardDataModel = savedCardDataModel;
        }

        @Override
        public void onClick(View v) {
            // The request takes the user, language, country and profile from
            // ApplicationController's static getters and the coordinates from the controller's
            // current Latitude and Longitude fields.
            PurchaseCashRequestModel req = new PurchaseCashRequestModel();
            req.setUserId(ApplicationController.getUserID());
            req.setLanguage(ApplicationController.getLanguage());
            req.setCountry(ApplicationController.getCountry());
            req.setProfileId(Util.ToInt(ApplicationController.getProfileID()));
            // The token flag is always false and the type is always "8" for requests built here.
            req.setGernerateCardToken(false);
            req.setType("8");
            req.setLatitude(_controller.Latitude);
            req.setLongitude(_controller.Longitude);

            // Only the saved card's id is copied; the other card fields are filled with empty
            // strings.
            PurchaseCashCardDataModel card = new PurchaseCashCardDataModel();
            card.setID(savedCardDataModel.getUserCardId());
            card.setCardNumber("");
            card.setCVV("");
            card.setCardType("");
            card.setExpirationMonth("");
            card.setExpirationYear("");

            // On the listener path the request built above is dropped and nothing is sent.
            if (_listener != null) {
                _listener.onClick(card);
            } else {
                req.setPurchaseCashCardDataModel(card);
                final PurchaseCashRequestModel request = req;

                // Payment origin: 0 and 3 buy money credit, 1 buys CADs, 2 buys Rotativo BH
                int origin = AppPreference.getAppPreferences(activity).getInt(AppConstants.PAYMENT_ORIGIN, AppConstants.PAYMENT_ORIGIN_SALDO);
                // The origin defaults to PAYMENT_ORIGIN_SALDO when no preference is stored; a
                // value matching no case makes the tap do nothing.
                switch (origin) {
                    // For these two origins the credit type is the origin value itself and the
                    // quantity is zero, so only the amount counts.
                    case AppConstants.PAYMENT_ORIGIN_SALDO:
                    case AppConstants.PAYMENT_ORIGIN_MONTES_CLAROS:
                        request.setCreditType(origin);
                        request.setCreditQuantity(0);
                        request.setCreditAmount(Util.FormatarValor(amount));
                        // The message is an HTML-formatted string filled with the currency symbol
                        // and the formatted amount; the request is sent only when the user taps
                        // yes.
                        new AlertDialog.Builder(activity)
                                .setTitle(activity.getString(R.string.confirmation_title))
                                .setMessage(Html.fromHtml(String.format(
                                        activity.getString(R.string.purchase_credit_confirm),
                                        Util.getCurrencySymbol(activity),
                                        ApplicationController.formatCurrency(amount))))
                                .setCancelable(false)
                                .setPositiveButton(
                                        activity.getString(R.string.confirmation_yes),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                                makePayment(request);
                                            }
                                        })
                                .setNegativeButton(
                                        activity.getString(R.string.confirmation_no),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                            }
                                        }).show();
                        Util.VibrateShort(activity);
                        break;

                    case AppConstants.PAYMENT_ORIGIN_CAD:
                        // Without a positive CAD count no dialog is shown and no request is made.
                        if (cads > 0) {
                            // Credit type 1 with the CAD count as quantity; the confirmation text
                            // gets the count first, then the currency symbol and amount.
                            request.setCreditType(1);
                            request.setCreditQuantity(cads);
                            request.setCreditAmount(Util.FormatarValor(amount));
                            new AlertDialog.Builder(activity)
                                    .setTitle(activity.getString(R.string.confirmation_title))
                                    .setMessage(Html.fromHtml(String.format(
                                            activity.getString(R.string.purchase_cad_confirm),
                                            cads,
                                            Util.getCurrencySymbol(activity),
                                            ApplicationController.formatCurrency(amount))))
                                    .setCancelable(false)
                                    .setPositiveButton(
                                            activity.getString(R.string.confirmation_yes),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.cancel();
                                                    makeCadPayment(request);
                                                }
                                            })
                                    .setNegativeButton(
                                            activity.getString(R.string.confirmation_no),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.cancel();
                                                }
                                            }).show();
                            Util.VibrateShort(activity);
                        }
                        break;

                    case AppConstants.PAYMENT_ORIGIN_RD:
                        if (cads > 0) {
                            // Credit type 2 with the same count and amount; confirming calls
                            // makeRotativoBHPayment.
                            request.setCreditType(2);
                            request.setCreditQuantity(cads);
                            request.setCreditAmount(Util.FormatarValor(amount));
                            new AlertDialog.Builder(activity)
                                    .setTitle(activity.getString(R.string.confirmation_title))
                                    .setMessage(Html.fromHtml(String.format(
                                            activity.getString(R.string.purchase_rotativobh_confirm),
                                            cads,
                                            Util.getCurrencySymbol(activity),
                                            ApplicationController.formatCurrency(amount))))
                                    .setCancelable(false)
                                    .setPositiveButton(
                                            activity.getString(R.string.confirmation_yes),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.cancel();
                                                    makeRotativoBHPayment(request);
                                                }
                                            })
                                    .setNegativeButton(
                                            activity.getString(R.string.confirmation_no),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.cancel();
                                                }
                                            }).show();
                            Util.VibrateShort(activity);
                        }
                        break;

                    default:
                        break;
                }
            }
        }
    }

    /**
     * Flow: check connectivity, show progress, send makePurchaseCash, and on success update
     * balances and banners before moving to the confirmation screen.
     */
    private void makePayment(PurchaseCashRequestModel req) {
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            activity.MsgInfo(activity.getString(R.string.no_internet));
            return;
        }
        activity.showProgressDialog();

        activity.getDataManager().makePurchaseCash(req, new ResultListenerNG<PaymentResponseModel>() {
            @Override
            public void onSuccess(final PaymentResponseModel result) {
                try {

                    // A status other than "6" dismisses progress and shows the server's message;
                    // balances and banners stay as they were.
                    if (!result.getStatus().equalsIgnoreCase("6")) {
                        activity.dismissProgressDialog();
                        activity.MsgError(result.getMessage());
                        return;
                    }

                    // A balance object is created on first use so the field writes below cannot
                    // hit null.
                    if (_controller.AccountBalance == null)
                        _controller.AccountBalance = new BalanceModel();
                    _controller.AccountBalance.cash = result.getCashBalance();
                    _controller.AccountBalance.cashMC = result.getCashBalanceMontesClaros();
                    _controller.AccountBalance.cad = result.getCadBalance();

                    // The banner list from the response replaces the controller's list before its
                    // images are filled in.
                    _controller.Banners = result.getBanner();
                    // Banner images are loaded on a new background thread, and the UI work is
                    // posted back with runOnUiThread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (_controller.Banners != null && _controller.Banners.size() > 0) {
                                    for (BannerModel bm : _controller.Banners) {
                                        bm.image = Util.getBitmapFromURL(bm.urlImage);
                                    }
                                }
                                // Dismissing progress and navigating happen only after every
                                // banner image has been assigned; an exception in the loop skips
                                // this block and is only printed.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        activity.dismissProgressDialog();

                                        Intent i = new Intent(activity, ConfirmAddAmountActivity.class);
                                        // These extras are read back from the shared balance that
                                        // was just updated, not from the response directly.
                                        i.putExtra("CashBalance", _controller.AccountBalance.cash);
                                        i.putExtra("CadBalance", _controller.AccountBalance.cad);
                                        i.putExtra("cads_qty", cads);
                                        i.putExtra("addedValue", amount);
                                        activity.startActivity(i);
                                        activity.finish();
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();

                } catch (Throwable e) {
                    // A null result or status ends up here, because getStatus or equalsIgnoreCase
                    // then throws; the error is logged and a generic purchase error is shown.
                    ApplicationController.logAPIError(getClass().getSimpleName(), "makePurchaseCash", e.getMessage());
                    activity.MsgError(activity.getString(R.string.purchase_credit_error_response));
                }
            }

            @Override
            public void onError(final ErrorModel errorModel) {
                // The server error text is logged under this class's simple name and shown to the
                // user after progress is dismissed.
                ApplicationController.logAPIError(getClass().getSimpleName(), "makePurchaseCash", errorModel.getErrorMsg());
                activity.dismissProgressDialog();
                activity.MsgError(errorModel.getErrorMsg());
            }
        });
    }

    /**
     * Same pattern as makePayment through makePurchaseCad, but progress is dismissed before the
     * status check, only cash and CAD balances are updated, and banners are left as they were.
     */
    private void makeCadPayment(PurchaseCashRequestModel req) {
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            activity.MsgInfo(activity.getString(R.string.no_internet));
            return;
        }
        activity.showProgressDialog();

        activity.getDataManager().makePurchaseCad(req, new ResultListenerNG<PaymentResponseModel>() {
            @Override
            public void onSuccess(final PaymentResponseModel result) {
                activity.dismissProgressDialog();

                try {

                    if (!result.getStatus().equalsIgnoreCase("6")) {
                        activity.MsgError(result.getMessage());
                        return;
                    }

                    if (_controller.AccountBalance == null)
                        _controller.AccountBalance = new BalanceModel();
                    _controller.AccountBalance.cash = result.getCashBalance();
                    _controller.AccountBalance.cad = result.getCadBalance();

                    Intent i = new Intent(activity, ConfirmAddAmountActivity.class);
                    // These extras are read from the response rather than from the shared balance.
                    i.putExtra("CashBalance", result.getCashBalance());
                    i.putExtra("CadBalance", result.getCadBalance());
                    i.putExtra("cads_qty", cads);
                    i.putExtra("addedValue", amount);
                    activity.startActivity(i);
                    activity.finish();

                } catch (Throwable e) {
                    ApplicationController.logAPIError(getClass().getSimpleName(), "makePurchaseCad", e.getMessage());
                    activity.MsgError(activity.getString(R.string.purchase_credit_error_response));
                }
            }

            @Override
            public void onError(final ErrorModel errorModel) {
                ApplicationController.logAPIError(getClass().getSimpleName(), "makePurchaseCad", errorModel.getErrorMsg());
                activity.dismissProgressDialog();
                activity.MsgError(errorModel.getErrorMsg());
            }
        });
    }

    /**
     * Sends through makePurchaseCash like makePayment, but also stores rd and rdBonus, does not
     * refresh banners, and navigates right away on the UI callback.
     */
    private void makeRotativoBHPayment(PurchaseCashRequestModel req) {
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            activity.MsgInfo(activity.getString(R.string.no_internet));
            return;
        }
        activity.showProgressDialog();

        activity.getDataManager().makePurchaseCash(req, new ResultListenerNG<PaymentResponseModel>() {
            @Override
            public void onSuccess(final PaymentResponseModel result) {
                activity.dismissProgressDialog();

                try {

                    if (!result.getStatus().equalsIgnoreCase("6")) {
                        activity.MsgError(result.getMessage());
                        return;
                    }

                    if (_controller.AccountBalance == null)
                        _controller.AccountBalance = new BalanceModel();
                    _controller.AccountBalance.cash = result.getCashBalance();
                    _controller.AccountBalance.cashMC = result.getCashBalanceMontesClaros();
                    _controller.AccountBalance.cad = result.getCadBalance();
                    _controller.AccountBalance.rd = result.getRDBalance();
                    _controller.AccountBalance.rdBonus = result.getRDBonus();

                    Intent i = new Intent(activity, ConfirmAddAmountActivity.class);
                    i.putExtra("CashBalance", result.getCashBalance());
                    i.putExtra("CadBalance", result.getCadBalance());
                    i.putExtra("cads_qty", cads);
                    i.putExtra("addedValue", amount);
                    activity.startActivity(i);
                    activity.finish();

                } catch (Throwable e) {
                    ApplicationController.logAPIError(getClass().getSimpleName(), "makePurchaseCash", e.getMessage());
                    activity.MsgError(activity.getString(R.string.purchase_credit_error_response));
                }
            }

            @Override
            public void onError(final ErrorModel errorModel) {
                ApplicationController.logAPIError(getClass().getSimpleName(), "makePurchaseCash", errorModel.getErrorMsg());
                activity.dismissProgressDialog();
                activity.MsgError(errorModel.getErrorMsg());
            }
        });
    }

    /**
     * The card and position are final because the callbacks below use them after this method
     * returns.
     */
    private void deleteCard(final SavedCardDataModel card, final int position) {
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            activity.MsgInfo(activity.getString(R.string.no_internet));
            return;
        }
        activity.showProgressDialog();
        // The list is not touched while the request runs; a failure leaves every page in place.
        activity.getDataManager().deleteCard(card, new ResultListenerNG<SuccessModel>() {
            @Override
            public void onSuccess(final SuccessModel results) {
                activity.dismissProgressDialog();
                // The server's message is shown in a dialog that cannot be dismissed by tapping
                // outside it, and the local removal happens only when the user taps OK.
                new AlertDialog.Builder(activity)
                        .setTitle(activity.getString(R.string.info_title))
                        .setMessage(results.getMessage())
                        .setCancelable(false)
                        .setPositiveButton(
                                activity.getString(R.string.info_ok),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                        // Removes by index, so the position must still point at
                                        // this card when OK is tapped.
                                        creditCardList.remove(position);
                                        // Together with getItemPosition returning POSITION_NONE,
                                        // this makes the pager destroy and rebuild every page, so
                                        // each page gets its new index and listeners.
                                        notifyDataSetChanged();
                                        // With no card left, the screen shows its no-cards label
                                        // instead of the pager and the "use this" row.
                                        if (creditCardList.size() == 0) {
                                            // Which of two screen layouts hosts the pager is
                                            // decided by whether payment_select_pager exists in
                                            // the activity, and the matching ids are then used.
                                            boolean pay = activity.findViewById(R.id.payment_select_pager) != null;
                                            activity.findViewById(pay ? R.id.payment_select_pager : R.id.list_notification_pay_pager).setVisibility(View.GONE);
                                            activity.findViewById(pay ? R.id.payment_select_lblNoCards : R.id.list_notification_pay_lblNoCards).setVisibility(View.VISIBLE);
                                            activity.findViewById(pay ? R.id.payment_select_layUseThis : R.id.list_notification_pay_layUseThis).setVisibility(View.GONE);
                                        }
                                    }
                                }).show();
                Util.VibrateShort(activity);
            }

            @Override
            public void onError(final ErrorModel errorModel) {
                // On error only progress is dismissed and the message shown; no card is removed.
                activity.dismissProgressDialog();
                activity.MsgError(errorModel.getErrorMsg());
            }
        });
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as gone forces a full rebuild on each notifyDataSetChanged, since
        // the positions captured by the listeners go stale after a removal.
        return POSITION_NONE;
    }
}
