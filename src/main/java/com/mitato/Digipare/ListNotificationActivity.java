/*
 * Shows the notifications for a city chosen in a spinner, lets the user tick rows while a running
 * total of the ticked rows is shown, and passes the ticked rows to a pay screen. initUI fills the
 * spinner from the application's cached city list, picks a starting city, wires the views and
 * calls getList. getList asks the data manager for the current city's notifications and either
 * hands them to the inner adapter or shows the no-data label. Selection state lives on each
 * ListNotificationModel, so ticking a row, recomputing the total and collecting rows for payment
 * all read the same objects. A RESULT_OK from the pay screen (request code 1) makes this screen
 * return RESULT_OK and close too.
 */
package com.mitato.Digipare;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mitato.Digipare.application.ApplicationController;
import com.mitato.Digipare.customview.RecyclerViewHolder;
import com.mitato.Digipare.model.GetCityResponseModel;
import com.mitato.Digipare.model.ListNotificationModel;
import com.mitato.Digipare.model.ListNotificationResponseModel;
import com.mitato.Digipare.uiutils.AbstractActivity;
import com.calnotro.MainApplication;
import com.calnotro.managers.ResultListenerNG;
import com.calnotro.models.ErrorModel;

import java.util.ArrayList;
import java.util.Date;

/**
 * Screen state is held in the fields below and filled in initUI; _cmbCity, _dsCity and _adapter
 * must be set before getList or the Regularize button can run.
 */
public class ListNotificationActivity extends AbstractActivity {

    /**
     * Starts this screen for a result under the caller's requestCode, so the caller's
     * onActivityResult learns whether payment finished here; the slide-in animation replaces the
     * default transition.
     */
    public static void Show(Activity activity, int requestCode) {
        Intent it = new Intent(activity, ListNotificationActivity.class);
        activity.startActivityForResult(it, requestCode);
        activity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }

    /*******************************************************************************/
    private ApplicationController _controller;

    /**
     * Spinner labels, kept in the same order as _dsCity so a spinner position indexes both lists.
     */
    private ArrayList<String> _citynames = new ArrayList<>();
    private Spinner _cmbCity;
    /**
     * Cities offered in the spinner; a spinner position is turned back into a city id through this
     * list.
     */
    private ArrayList<GetCityResponseModel> _dsCity;

    private TextView _lblSelect;
    private TextView _txtTotal;
    /**
     * Holds the loaded notifications and their tick state; the Regularize button reads its
     * selection.
     */
    private ListNotificationAdapter _adapter;

    /*******************************************************************************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initUI, because every findViewById there looks up views in
        // it.
        setContentView(R.layout.activity_list_notification);
        initUI();
    }

    @Override
    public void initUI() {
        //Called parent
        super.initUI();

        // The application object supplies the cached ListOfCities used to fill the spinner.
        _controller = (ApplicationController) getApplication();

        TextView _txtTitle;
        RelativeLayout header = (RelativeLayout) findViewById(R.id.listNofification_header);

        _txtTitle = (TextView) header.findViewById(R.id.txt_landing_header);
        _txtTitle.setTypeface(_fontSFCompactDisplayBold);
        _txtTitle.setVisibility(View.VISIBLE);
        _txtTitle.setText(getString(R.string.list_notification_title));

        final ImageView _btBack=(ImageView) header.findViewById(R.id.header_btBack);
        _btBack.setVisibility(View.VISIBLE);
        _btBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // This back button is hidden; the header's own back image above handles going back.
        ImageButton ibtn_slidemenu = (ImageButton) findViewById(R.id.ibtn_back);
        ibtn_slidemenu.setVisibility(View.GONE);

        _cmbCity = (Spinner)findViewById(R.id.selectarea_cmbSelect);
        // Each new spinner choice reloads the list for that city, which also replaces any ticks
        // made for the previous city.
        _cmbCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                //----- Update list for selected area -----//
                getList();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        //----- City Selection -----//
        _dsCity = new ArrayList<>();
        // Only cities whose notification flag equals "S" (case ignored) are offered; a null flag
        // or null city list leaves the spinner empty.
        if (_controller.ListOfCities != null && _controller.ListOfCities.size() > 0) {
            for (GetCityResponseModel cityObject : _controller.ListOfCities) {
                String notification = cityObject.getListNotification();
                if (notification != null && notification.equalsIgnoreCase("S")) {
                    _dsCity.add(cityObject);
                }
            }
        }

        // Labels are added in _dsCity order, so position i in the spinner is _dsCity.get(i).
        for (int index = 0; index < _dsCity.size(); index++) {
            _citynames.add(_dsCity.get(index).getCityName());
        }

        // Starting city is chosen in three steps: the saved selected city id, then the preferred
        // city's id, then the first entry; a saved id that was filtered out above falls through to
        // the next step.
        int _iCurrentCity = -1;
        String selected = ApplicationController.getSelectedCity();
        if (selected != null) {
            for (int i = 0; i < _dsCity.size(); i++) {
                if (_dsCity.get(i).getCityId().equalsIgnoreCase(selected)) {
                    _iCurrentCity = i;
                    break;
                }
            }
        }
        if (_iCurrentCity < 0) {
            GetCityResponseModel defaultCity = ApplicationController.getPreferredCity();
            if (defaultCity != null) {
                for (int i = 0; i < _dsCity.size(); i++) {
                    if (_dsCity.get(i).getCityId().equalsIgnoreCase(defaultCity.getCityId())) {
                        _iCurrentCity = i;
                        break;
                    }
                }
            }
        }
        // Falls back to position 0; with an empty _dsCity no selection is set, so the spinner
        // reports no position and getList sends an empty city id.
        if(_iCurrentCity<0)
            _iCurrentCity = 0;

        // Application of the Array to the Spinner
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, _citynames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        _cmbCity.setAdapter(adapter);
        if(_dsCity.size() > 0) _cmbCity.setSelection(_iCurrentCity);

        //----- List Details -----//
        _lblSelect = (TextView)findViewById(R.id.listNofification_lblSelect);
        _lblSelect.setTypeface(_fontSFCompactDisplayBold);
        _txtTotal = (TextView)findViewById(R.id.listNofification_txtValue);
        // Total starts at zero and only changes when rows are ticked.
        _txtTotal.setText("R$ 0,00");

        RecyclerView rv_details = (RecyclerView)findViewById(R.id.listNotification_details);
        // Rows are stacked vertically in one column.
        rv_details.setLayoutManager(new LinearLayoutManager(MainApplication.getContext()));

        _adapter = new ListNotificationAdapter(this);
        rv_details.setAdapter(_adapter);

        Button btRegularize = (Button)findViewById(R.id.listNofification_btRegularize);
        btRegularize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //----- Get selected objects -----//
                ArrayList<ListNotificationModel> selected = _adapter.getSelected();
                // With no ticked rows the user is told so and the pay screen is not opened.
                if (selected.size() == 0) {
                    MsgInfo(getString(R.string.list_notification_pay_no_selected));
                } else {
                    String city = "";

                    // Same position-to-id lookup as getList; an empty id is sent when nothing is
                    // selected in the spinner.
                    int pos = _cmbCity.getSelectedItemPosition();
                    if (pos >= 0) {
                        GetCityResponseModel cityObject = _dsCity.get(pos);
                        if (cityObject != null) city = cityObject.getCityId();
                    }

                    // Request code 1 is the value onActivityResult checks to close this screen
                    // after a finished payment.
                    ListNotificationPayActivity.Show(ListNotificationActivity.this, city, selected, 1);
                }
            }
        });

        //----- Start list -----//
        getList();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed pay screens leave this screen open with its list and ticks
        // unchanged.
        if (resultCode != RESULT_OK) return;

        // Propagates the pay screen's success to whoever opened this screen, then closes it.
        if (requestCode == 1) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Loads notifications for the spinner's current city and updates visibility of the list, the
     * total block and the pay button from the result; the total text is reset because a new list
     * starts with nothing ticked in view.
     */
    private void getList() {
        String city = "";

        // getSelectedItemPosition is -1 when nothing is selected, so the city id stays empty
        // rather than indexing _dsCity.
        int pos = _cmbCity.getSelectedItemPosition();
        if (pos >= 0) {
            GetCityResponseModel cityObject = _dsCity.get(pos);
            if (cityObject != null) city = cityObject.getCityId();
        }

        getDataManager().getNotificationList(city, new ResultListenerNG<ListNotificationResponseModel>() {
            @Override
            public void onSuccess(ListNotificationResponseModel response) {
                // The response list becomes the adapter's dataset directly, so ticks are stored on
                // these same objects.
                ArrayList<ListNotificationModel> ds = response.getList();

                RecyclerView rv_details = (RecyclerView) findViewById(R.id.listNotification_details);
                TextView lbl_notdata = (TextView) findViewById(R.id.listNofification_lblNoData);
                LinearLayout lay_value = (LinearLayout) findViewById(R.id.listNotification_layValue);
                Button btnPay = (Button) findViewById(R.id.listNofification_btRegularize);

                // A non-empty list shows the rows, the total and the pay button and hides the
                // no-data label; an empty list does the reverse.
                if (ds.size() > 0) {
                    lbl_notdata.setVisibility(View.GONE);
                    _lblSelect.setVisibility(View.VISIBLE);
                    rv_details.setVisibility(View.VISIBLE);

                    _adapter.setData(ds);
                    _txtTotal.setText("R$ 0,00");

                    lay_value.setVisibility(View.VISIBLE);
                    btnPay.setVisibility(View.VISIBLE);
                } else {
                    _lblSelect.setVisibility(View.GONE);
                    rv_details.setVisibility(View.GONE);

                    lay_value.setVisibility(View.GONE);
                    btnPay.setVisibility(View.GONE);

                    lbl_notdata.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(ErrorModel error) {
                // Errors are shown the same way as an empty list: only the no-data label stays
                // visible.
                RecyclerView rv_details = (RecyclerView)findViewById(R.id.listNotification_details);
                TextView lbl_notdata = (TextView)findViewById(R.id.listNofification_lblNoData);
                LinearLayout lay_value = (LinearLayout)findViewById(R.id.listNotification_layValue);
                Button btnPay = (Button)findViewById(R.id.listNofification_btRegularize);

                //----- No data controls -----//
                _lblSelect.setVisibility(View.GONE);
                rv_details.setVisibility(View.GONE);

                lay_value.setVisibility(View.GONE);
                lbl_notdata.setVisibility(View.VISIBLE);
                btnPay.setVisibility(View.GONE);
            }
        });
    }

    /*******************************************************************************/
    private class ListNotificationAdapter extends RecyclerView.Adapter<ListNotificationAdapter.ViewHolder>
    {
        public class ViewHolder extends RecyclerViewHolder {
            private TextView txtVehicle;
            private TextView txtDate;
            private TextView txtNumber;
            private TextView txtTitle;
            private TextView lblValue;
            private TextView txtValue;
            private TextView lblExcedingValue;
            private TextView txtExcedingValue;
            private TextView lblTotalValue;
            private TextView txtTotalValue;
            private TextView txtExcedingTime;
            private ImageView imgCheck;

            public ViewHolder(Activity activity, View view) {
                super(activity, view);

                txtVehicle = (TextView) view.findViewById(R.id.list_notification_vehicle_txt);
                txtVehicle.setTypeface(_fontSFCompactDisplayBold);
                txtDate = (TextView) view.findViewById(R.id.list_notification_date_txt);
                txtDate.setTypeface(_fontSFCompactDisplayBold);
                txtNumber = (TextView) view.findViewById(R.id.list_notification_number_txt);
                txtNumber.setTypeface(_fontSFCompactDisplayMedium);
                txtTitle = (TextView) view.findViewById(R.id.list_notification_title_txt);
                txtTitle.setTypeface(_fontSFCompactDisplayMedium);
                lblValue = (TextView) view.findViewById(R.id.list_notification_value_lbl);
                lblValue.setTypeface(_fontSFCompactDisplayMedium);
                txtValue = (TextView) view.findViewById(R.id.list_notification_value_txt);
                txtValue.setTypeface(_fontSFCompactDisplayMedium);
                lblExcedingValue = (TextView) view.findViewById(R.id.list_notification_excvalue_lbl);
                lblExcedingValue.setTypeface(_fontSFCompactDisplayMedium);
                txtExcedingValue = (TextView) view.findViewById(R.id.list_notification_excvalue_txt);
                txtExcedingValue.setTypeface(_fontSFCompactDisplayMedium);
                lblTotalValue = (TextView) view.findViewById(R.id.list_notification_totalvalue_lbl);
                lblTotalValue.setTypeface(_fontSFCompactDisplayBold);
                txtTotalValue = (TextView) view.findViewById(R.id.list_notification_totalvalue_txt);
                txtTotalValue.setTypeface(_fontSFCompactDisplayBold);
                txtExcedingTime = (TextView) view.findViewById(R.id.list_notification_exctime_txt);
                txtExcedingTime.setTypeface(_fontSFCompactDisplayMedium);
                this.imgCheck = (ImageView) view.findViewById(R.id.list_notification_check);
            }

            public void setDataToView() {
                // Reads the model by the holder's current adapter position rather than a stored
                // index, so it follows the row bound in onBindViewHolder.
                final ListNotificationModel obj = dataset.get(getAdapterPosition());
                if (obj == null) return;

                txtVehicle.setText(obj.getLicensePlate());

                String temp;

                String tds = obj.getDate();
                if (tds != null) {
                    // Every "T" is replaced by a space before the text is passed to
                    // Util.ToDateTime; a null date leaves the field blank.
                    tds = tds.replaceAll("T", " ");
                    Date dt = Util.ToDateTime(tds);
                    temp = Util.FormatarDataHoraHHMM(dt);
                } else temp = "";
                txtDate.setText(temp);

                txtNumber.setText(obj.getNumber());
                txtTitle.setText(obj.getTitle());

                // Each amount is shown as "R$ " followed by Util.FormatarValorParaApresentacao's
                // text.
                txtValue.setText(String.format("R$ %s", Util.FormatarValorParaApresentacao(obj.getValue())));
                txtExcedingValue.setText(String.format("R$ %s", Util.FormatarValorParaApresentacao(obj.getExcedingValue())));
                txtTotalValue.setText(String.format("R$ %s", Util.FormatarValorParaApresentacao(obj.getTotalValue())));

                // Exceeding time is in minutes; shown as hours:minutes
                int hrs, min;
                // Integer division splits minutes into hours and the rest, e.g. 135 gives hrs 2
                // and min 15, shown as 02:15:00; seconds are always shown as 00.
                hrs = obj.getExcedingTime() / 60;
                min = obj.getExcedingTime() - (hrs * 60);
                txtExcedingTime.setText(String.format("Tempo utilizado na vaga: %02d:%02d:00", hrs, min));

                // The tick icon reflects the model's selected flag, so a redraw after a toggle
                // shows the new state.
                imgCheck.setImageResource((obj.getSelected() ? R.drawable.pay_tick_mark : R.drawable.pay_tick_mark_gray));

                // The listener is set again on every bind, so it always acts on whatever row this
                // holder currently shows.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The position is re-read at tap time and checked against the dataset,
                        // skipping taps while the holder has no valid position such as -1.
                        if(dataset != null && getAdapterPosition() >= 0 && getAdapterPosition() < dataset.size()) {
                            try {
                                dataset.get(getAdapterPosition()).setSelected(!dataset.get(getAdapterPosition()).getSelected());
                                // All rows are rebound so the tapped row's icon is redrawn from
                                // its changed flag.
                                notifyDataSetChanged();

                                computeTotal();
                            } catch (Throwable e) {}
                        }
                    }
                });
            }

            /**
             * Sums getTotalValue of every ticked model in the whole dataset, not just visible
             * rows, e.g. ticked totals 10.5 and 4.5 show the formatted 15.0.
             */
            private void computeTotal() {
                double total = 0;
                if(dataset != null) {
                    for(ListNotificationModel obj : dataset) {
                        if(obj.getSelected()) total += obj.getTotalValue();
                    }
                }
                _txtTotal.setText(String.format("R$ %s", Util.FormatarValorParaApresentacao(total)));
            }
        }

        /*************************************************************************************************/
        private Activity activity;
        private LayoutInflater inflater;

        private ArrayList<ListNotificationModel> dataset;

        public ListNotificationAdapter(Activity activity) {
            this.activity=activity;
            inflater=LayoutInflater.from(activity);
            // Starts empty so getItemCount returns 0 until setData is called.
            dataset=null;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each card is inflated with attachToRoot false, as RecyclerView attaches the view
            // itself.
            return new ViewHolder(activity, inflater.inflate(R.layout.list_notification_card, parent, false));
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            // All binding is done by the holder, which reads its own position from the adapter.
            holder.setDataToView();
        }

        @Override
        public int getItemCount() {
            return (dataset == null ? 0 : dataset.size());
        }

        /**
         * Collects ticked models in list order; these same objects are passed to the pay screen.
         */
        public ArrayList<ListNotificationModel> getSelected()
        {
            ArrayList<ListNotificationModel> _selected = new ArrayList<>();
            for(ListNotificationModel obj : dataset)
            {
                if(obj.getSelected()) _selected.add(obj);
            }
            return _selected;
        }

        /**
         * Replaces the whole dataset by reference and redraws every row; the displayed total is
         * reset separately in getList.
         */
        public void setData(ArrayList<ListNotificationModel> ds){
            dataset = ds;
            notifyDataSetChanged();
        }
    }
}
