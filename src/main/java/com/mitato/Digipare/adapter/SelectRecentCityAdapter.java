/*
 * Shows recent cities as rows with a name and a selection marker, using its own row layout, and
 * also acts as a RecyclerView item touch listener that reports single taps. The constructor taking
 * the activity and list serves binding. The one taking a listener sets only that listener and the
 * tap detector. prepareModelToPrepopulatedUi marks the cities whose IDs appear in a given list,
 * and onBindViewHolder turns each model's flag into the marker background.
 */
package com.mitato.Digipare.adapter;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mitato.Digipare.R;
import com.mitato.Digipare.customview.RecyclerViewHolder;
import com.mitato.Digipare.model.GetCityResponseModel;
import com.mitato.Digipare.uiutils.AbstractActivity;

import java.util.ArrayList;

public class SelectRecentCityAdapter extends RecyclerView.Adapter<SelectRecentCityAdapter.RecentCityViewholder> implements RecyclerView.OnItemTouchListener {

    private Activity _activity;
    private LayoutInflater _inflater;
    private ArrayList<GetCityResponseModel> _dsCities;

    private OnItemClickListener _listener;
    /**
     * Set only by the listener constructor; it reports a tap when the finger lifts.
     */
    private GestureDetector _gestureDetector;

    /**
     * @param activity current calling activity
     * @param dsCities CityID and CityNames
     */
    public SelectRecentCityAdapter(Activity activity, ArrayList<GetCityResponseModel> dsCities) {
        _activity = activity;
        _inflater = LayoutInflater.from(activity);
        _dsCities = dsCities;
    }

    /**
     * @param activity current activity
     * @param listener recyclerview OnItemClickListener
     */
    public SelectRecentCityAdapter(AbstractActivity activity, OnItemClickListener listener) {
        this._listener = listener;
        // onSingleTapUp returning true lets onInterceptTouchEvent recognise a finished single tap.
        this._gestureDetector = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }

    /**
     * Marks the cities contained in the given list as selected
     *
     * @param citylist populates selected for prepopulated cities
     */
    public void prepareModelToPrepopulatedUi(ArrayList<GetCityResponseModel> citylist) {
        // Checks each city against every entry of the given list by ID. Matches are marked,
        // nothing is unmarked, and the caller must refresh afterwards. Example: recent cities 4
        // and 9 with a list holding 9 mark only city 9.
        for (int i = 0; i < _dsCities.size(); i++) {
            for (int j = 0; j < citylist.size(); j++) {
                if (_dsCities.get(i).getCityId().equals(citylist.get(j).getCityId())) {
                    _dsCities.get(i).setSelected(true);
                }

            }
        }
    }

    @Override
    public RecentCityViewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        // No parent is given, so the XML layout parameters on the row root are dropped.
        View view = _inflater.inflate(R.layout.item_select_rrecent_city, null, false);
        return new RecentCityViewholder(_activity, view);
    }

    @Override
    public void onBindViewHolder(RecentCityViewholder holder, int position) {
        holder.txtCity.setText(_dsCities.get(position).getCityName());

        // Sets the marker on every bind so a recycled row does not keep another city's state.
        if (_dsCities.get(position).isSelected()) {
            holder.ibtnSelectCity.setBackgroundResource(R.drawable.select_city);
        } else {
            holder.ibtnSelectCity.setBackgroundResource(R.drawable.unselect_city);
        }

    }

    @Override
    public int getItemCount() {
        return (_dsCities == null ? 0 : _dsCities.size());
    }

    /**
     * Bundle the app elements in a view of city item
     */
    public class RecentCityViewholder extends RecyclerViewHolder {

        // App elements
        private TextView txtCity;
        private ImageButton ibtnSelectCity;

        public RecentCityViewholder(Activity activity, View itemView) {
            super(activity, itemView);
            txtCity = itemView.findViewById(R.id.txt_select_recent_city_name);
            txtCity.setTypeface(_fontSFCompactDisplayMedium);
            ibtnSelectCity = itemView.findViewById(R.id.ibtn_recent_city_selected);
            // Unselected marker until onBindViewHolder sets the real state.
            ibtnSelectCity.setBackgroundResource(R.drawable.unselect_city);
        }

    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent ev) {
        View childView = rv.findChildViewUnder(ev.getX(), ev.getY());
        // The detector sees the event only when a row lies under it and a listener exists.
        if (childView != null && _listener != null && _gestureDetector.onTouchEvent(ev)) {
            _listener.onItemClick(childView, rv.getChildAdapterPosition(childView));
        }
        // Returning false leaves scrolling and the children's touches to the RecyclerView.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    public interface OnItemClickListener {
        void onItemClick(View childView, int position);
    }

}
