/*
 * Shows the user's saved cards as swipeable pages under the purchase amount, and returns the
 * chosen card to the caller. Show passes the amount under "A" and a flag under "B" that reveals an
 * account-balance label. Tapping a page, or the use-this button, which clicks the current page,
 * finishes with result code 1 and a PurchaseCashCardDataModel holding the saved card's id. Adding
 * a new card opens another screen with request code 1, and its card is forwarded the same way. The
 * pager reads the controller's shared card list directly, and a deleted card leaves that list only
 * after the server confirms the deletion.
 */
package com.mitato.Digipare;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.mitato.Digipare.application.ApplicationController;
import com.mitato.Digipare.customview.CirclePageIndicator;
import com.mitato.Digipare.model.PurchaseCashCardDataModel;
import com.mitato.Digipare.model.SavedCardDataModel;
import com.mitato.Digipare.model.SuccessModel;
import com.mitato.Digipare.uiutils.AbstractActivity;
import com.mitato.Digipare.utils.NetworkUtils;
import com.calnotro.managers.ResultListenerNG;
import com.calnotro.models.ErrorModel;

public class SelectCreditCardActivity extends AbstractActivity {
    private ApplicationController _controller;
    private ViewPager _pager;

    /**
     * The amount and the balance flag travel under the extra keys "A" and "B", which initUI reads
     * back.
     */
    public static void Show(Activity activity, int requestCode, double purchaseAmount, boolean updateBalance) {
        Intent intent = new Intent(activity, SelectCreditCardActivity.class);
        intent.putExtra("A", purchaseAmount);
        intent.putExtra("B", updateBalance);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_credit_card);
        _controller = (ApplicationController) getApplication();
        initUI();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the code used to open the new-card screen. Any non-cancelled result
        // with data is forwarded under "Card" with result code 1, the same code used for a pager
        // selection. This code differs from RESULT_OK (-1), so the caller must compare against 1.
        if (requestCode == 1 && resultCode != RESULT_CANCELED && data != null) {
            PurchaseCashCardDataModel card = (PurchaseCashCardDataModel) data.getSerializableExtra("Card");
            Intent intent = new Intent();
            intent.putExtra("Card", card);
            setResult(1, intent);
            finish();
        }
    }

    @Override
    public void initUI() {
        super.initUI();

        Intent intent = getIntent();

        ImageButton imgBack = findViewById(R.id.ibtn_back);
        imgBack.setOnClickListener(v -> onBackPressed());
        TextView txtHeaderTitle = findViewById(R.id.txt_header_title);
        txtHeaderTitle.setTypeface(_fontSFCompactDisplayBold);
        txtHeaderTitle.setText(getString(R.string.selectcreditcard_header));

        TextView lblAmount = findViewById(R.id.select_creditcard_lblAmount);
        lblAmount.setTypeface(_fontSFCompactDisplayMedium);
        TextView txtAmount = findViewById(R.id.select_creditcard_txtAmount);
        // The amount is the currency symbol followed by the formatted amount. A missing "A" extra
        // formats as 0.
        txtAmount.setText(String.format("%s%s", Util.getCurrencySymbol(this), ApplicationController.formatCurrency(intent.getDoubleExtra("A", 0))));
        // The balance label is shown only when "B" is true; otherwise its visibility is left as
        // the layout sets it.
        if (intent.getBooleanExtra("B", false)) {
            TextView lblUseOfAccountBalance = findViewById(R.id.select_creditcard_lblUseOfAccountBalance);
            lblUseOfAccountBalance.setTypeface(_fontSFCompactDisplayMedium);
            lblUseOfAccountBalance.setVisibility(View.VISIBLE);
        }

        RelativeLayout lstCreditCard = findViewById(R.id.select_creditcard_lstCreditCard);
        TextView lblNoCards = findViewById(R.id.select_creditcard_lblNoCards);
        lblNoCards.setTypeface(_fontSFCompactDisplayMedium);
        // With no saved cards, the pager area is replaced by the no-cards label.
        if (_controller.ListOfCreditCards == null || _controller.ListOfCreditCards.size() == 0) {
            lstCreditCard.setVisibility(View.GONE);
            lblNoCards.setVisibility(View.VISIBLE);
        } else {
            lstCreditCard.setVisibility(View.VISIBLE);
            lblNoCards.setVisibility(View.GONE);
        }
        TextView lblUseThis = findViewById(R.id.select_creditcard_lblUseThis);
        lblUseThis.setTypeface(_fontSFCompactDisplayMedium);
        TextView lblNewCard = findViewById(R.id.select_creditcard_lblNewCard);
        lblNewCard.setTypeface(_fontSFCompactDisplayMedium);
        RelativeLayout layUseThis = findViewById(R.id.select_creditcard_layUseThis);
        if (_controller.ListOfCreditCards == null || _controller.ListOfCreditCards.size() == 0) {
            layUseThis.setVisibility(View.GONE);
        } else {
            layUseThis.setVisibility(View.VISIBLE);
            // _pager is assigned further down, but this lambda reads it only when clicked, after
            // initUI has finished. Each page is tagged with its position, so findViewWithTag finds
            // the page on screen and performClick runs its selection listener. If no view is
            // found, the click does nothing.
            layUseThis.setOnClickListener(v -> {
                if (_pager.getCurrentItem() >= 0 && _pager.getCurrentItem() < _controller.ListOfCreditCards.size()) {
                    View item = _pager.findViewWithTag(_pager.getCurrentItem());
                    if (item != null) {
                        item.performClick();
                    }
                }
            });
        }
        RelativeLayout layNew = findViewById(R.id.select_creditcard_layNew);
        // Request code 1 here is the one onActivityResult matches.
        layNew.setOnClickListener(v -> NewCreditCardActivity.Show(SelectCreditCardActivity.this, 1));

        _pager = findViewById(R.id.pager);
        // A selected card ends the screen at once, with result code 1 and the card under "Card".
        _pager.setAdapter(new SelectCreditCardAdapter(this, new OnCreditCardSelected() {
            @Override
            public void onCreditCardSelected(PurchaseCashCardDataModel card) {
                Intent intent = new Intent();
                intent.putExtra("Card", card);
                setResult(1, intent);
                finish();
            }
        }));
        CirclePageIndicator indicator = findViewById(R.id.indicator);
        // The indicator is attached after the adapter is set on the pager.
        indicator.setViewPager(_pager);
    }

    @Override
    public void onBackPressed() {
        // Returns RESULT_CANCELED with no data.
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Builds one page per entry of the controller's card list when the pager asks for it. Each
     * page is tagged with its position, which the use-this button and the delete flow rely on.
     */
    private class SelectCreditCardAdapter extends PagerAdapter {
        private LayoutInflater _inflater;
        private OnCreditCardSelected _listener;


        public SelectCreditCardAdapter(AbstractActivity activity, OnCreditCardSelected listener) {
            _inflater = LayoutInflater.from(activity);
            _listener = listener;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The page object is the view itself, so it can be removed directly.
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup view, final int position) {
            // The page is inflated without attaching and then added at index 0, so that
            // instantiateItem adds it exactly once.
            View myImageLayout = _inflater.inflate(R.layout.sliding_credit_cards, view, false);
            if (myImageLayout == null)
                return null;
            view.addView(myImageLayout, 0);
            myImageLayout.setTag(position);
            // Every step after the page is attached runs inside a catch-all. A failure while
            // filling in the page still returns it attached.
            try {

                TextView txtNumber = myImageLayout.findViewById(R.id.card_txtNumber);
                txtNumber.setText(_controller.ListOfCreditCards.get(position).getCardNumber());

                ImageView txtimgType = myImageLayout.findViewById(R.id.card_imgType);
                // The card's flag id selects a brand drawable. Ids not listed leave the image from
                // the layout.
                int cardId = _controller.ListOfCreditCards.get(position).getFlagId();
                switch (cardId) {
                    case 2:
                        txtimgType.setImageResource(R.drawable.card_type_master);
                        break;
                    case 3:
                        txtimgType.setImageResource(R.drawable.card_type_visa);
                        break;
                    case 8:
                        txtimgType.setImageResource(R.drawable.card_type_amex);
                        break;
                    case 22:
                        txtimgType.setImageResource(R.drawable.card_type_elo);
                        break;
                    case 23:
                        txtimgType.setImageResource(R.drawable.card_type_diners);
                        break;
                    case 24:
                        txtimgType.setImageResource(R.drawable.card_type_aura);
                        break;
                    case 25:
                        txtimgType.setImageResource(R.drawable.card_type_jcb);
                        break;
                    case 26:
                        txtimgType.setImageResource(R.drawable.card_type_discover);
                        break;
                }
                // position is captured when the page is built. The result model carries only the
                // saved card's user card id, and its other text fields are empty strings.
                myImageLayout.setOnClickListener(v -> {
                    if (_listener != null) {
                        SavedCardDataModel card = _controller.ListOfCreditCards.get(position);
                        PurchaseCashCardDataModel cardInfo = new PurchaseCashCardDataModel();
                        cardInfo.setID(card.getUserCardId());
                        cardInfo.setCardType("");
                        cardInfo.setCardNumber("");
                        cardInfo.setExpirationMonth("");
                        cardInfo.setExpirationYear("");
                        cardInfo.setCVV("");
                        cardInfo.setCVV("");
                        _listener.onCreditCardSelected(cardInfo);
                    }
                });

                ImageButton btDelete = myImageLayout.findViewById(R.id.card_btDelete);
                // Deletion asks for confirmation first. The phone vibrates as the dialog is shown.
                btDelete.setOnClickListener(v -> {
                    new AlertDialog.Builder(SelectCreditCardActivity.this).setTitle(getString(R.string.confirmation_title))
                            .setMessage(getString(R.string.card_confirm_delete)).setCancelable(false)
                            .setPositiveButton(getString(R.string.confirmation_yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                    // The card is looked up again by the captured position when
                                    // the user confirms.
                                    deleteCard(_controller.ListOfCreditCards.get(position), position);
                                }
                            }).setNegativeButton(getString(R.string.confirmation_no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }

                    }).show();
                    Util.VibrateShort(SelectCreditCardActivity.this);
                });
            } catch (Throwable t) {
            }
            return myImageLayout;
        }

        /**
         * With no network, a message is shown and the server is never called. Otherwise a progress
         * dialog stays up until either callback arrives.
         */
        private void deleteCard(SavedCardDataModel card, int position) {
            if (!NetworkUtils.isNetworkAvailable(SelectCreditCardActivity.this)) {
                MsgInfo(getString(R.string.no_internet));
                return;
            } else {
                showProgressDialog();
                getDataManager().deleteCard(card, new ResultListenerNG<SuccessModel>() {
                    @Override
                    public void onSuccess(SuccessModel success) {
                        // The server's message is shown, and the card leaves the local list only
                        // when the user taps OK.
                        dismissProgressDialog();
                        new AlertDialog.Builder(SelectCreditCardActivity.this)
                                .setTitle(getString(R.string.info_title))
                                .setMessage(success.getMessage())
                                .setCancelable(false)
                                .setPositiveButton(getString(R.string.info_ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                        // Removing by index shifts later cards down.
                                        // notifyDataSetChanged with POSITION_NONE rebuilds every
                                        // page, so tags and captured positions match the new
                                        // indices.
                                        _controller.ListOfCreditCards.remove(position);
                                        notifyDataSetChanged();
                                        // Deleting the last card hides the same views that initUI
                                        // hides when there are no cards.
                                        if (_controller.ListOfCreditCards.size() == 0) {
                                            findViewById(R.id.select_creditcard_lstCreditCard).setVisibility(View.GONE);
                                            findViewById(R.id.select_creditcard_lblNoCards).setVisibility(View.VISIBLE);
                                            findViewById(R.id.select_creditcard_layUseThis).setVisibility(View.GONE);
                                        }
                                    }
                                })
                                .show();
                        Util.VibrateShort(SelectCreditCardActivity.this);
                    }

                    @Override
                    public void onError(ErrorModel error) {
                        // On failure the list is left unchanged and the server's error text is
                        // shown.
                        dismissProgressDialog();
                        MsgError(error.getErrorMsg());
                    }
                });
            }
        }

        // Forces all pages to be rebuilt on notifyDataSetChanged
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            // A null card list gives zero pages rather than an exception.
            return _controller.ListOfCreditCards == null ? 0 : _controller.ListOfCreditCards.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page view is its own key object, as returned by instantiateItem.
            return view.equals(object);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }
    }

    /**
     * Callback through which the pager adapter hands the chosen card back to the activity.
     */
    public interface OnCreditCardSelected {
        void onCreditCardSelected(PurchaseCashCardDataModel card);
    }
}
