/*
 * Shows cities as rows with a name and a selected or unselected marker, and also acts as a
 * RecyclerView item touch listener that reports single taps. One constructor supplies the activity
 * and city list used for binding. The other supplies only a click listener and a tap detector,
 * leaving the activity, inflater and list null. Selection lives in each city model's flag, which
 * prepareModelToPrepopulatedUi sets and onBindViewHolder reads. No method here calls notify after
 * changing the list or the flags.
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

public class SelectCityAdapter extends RecyclerView.Adapter<SelectCityAdapter.Viewholder> implements RecyclerView.OnItemTouchListener {

    private Activity _activity;
    private LayoutInflater _inflater;
    private ArrayList<GetCityResponseModel> _dsCities;
    private OnItemClickListener _listener;
    /**
     * Set only by the listener constructor; it reports a tap when the finger lifts.
     */
    private GestureDetector _gestureDetector;

    /**
     * Constructor
     *
     * @param activity current calling activity
     * @param dsCities CityID and CityNames
     */
    public SelectCityAdapter(Activity activity, ArrayList<GetCityResponseModel> dsCities) {
        _activity = activity;
        _inflater = LayoutInflater.from(activity);
        _dsCities = dsCities;
    }

    /**
     * Constructor
     *
     * @param activity current activity
     * @param listener recyclerview OnItemClickListener
     */
    public SelectCityAdapter(AbstractActivity activity, OnItemClickListener listener) {
        this._listener = listener;
        // Returning true from onSingleTapUp makes the detector's onTouchEvent return true for the
        // up event that ends a single tap, which is what onInterceptTouchEvent checks for.
        this._gestureDetector = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }

    /**
     * Gets the filtered list of cities
     *
     * @return an array of CityID and CityNames
     */
    public ArrayList<GetCityResponseModel> getFilteredCitiesData() {
        // Returns the adapter's own list, including any selected flags set on it.
        return _dsCities;
    }

    /**
     * Marks the cities contained in the given list as selected
     *
     * @param citylist populates selected for prepopulated cities
     */
    public void prepareModelToPrepopulatedUi(ArrayList<GetCityResponseModel> citylist){
        // A nested scan over both lists compares city IDs with equals; it only sets flags and
        // never clears one. Example: cities 1, 2 and 3 with a list holding 2 mark city 2 and leave
        // 1 and 3 as they were.
        for (int i =0;i < _dsCities.size();i++) {
            for (int j = 0; j < citylist.size(); j++) {
                if(_dsCities.get(i).getCityId().equals(citylist.get(j).getCityId())){
                    _dsCities.get(i).setSelected(true);
                }

            }
        }
    }

    /**
     * Sets the data of cities with CityID and CityNames
     *
     * @param citylist list of cities
     */
    public void setCityList(ArrayList<GetCityResponseModel> citylist) {
        // Replaces the list reference without a refresh.
        _dsCities = citylist;
    }

    @Override
    public Viewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so the layout parameters on the row root in XML are not
        // applied.
        View view = _inflater.inflate(R.layout.item_select_city, null, false);
        return new Viewholder(_activity, view);
    }

    @Override
    public void onBindViewHolder(Viewholder holder, int position) {
        holder.txtCity.setText(_dsCities.get(position).getCityName());

        // Both branches set the marker so that a recycled row shows the current model's state.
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
    class Viewholder extends RecyclerViewHolder {

        // App elements
        private TextView txtCity;
        private ImageButton ibtnSelectCity;

        Viewholder(Activity activity, View itemView) {
            super(activity, itemView);
            txtCity = itemView.findViewById(R.id.txt_select_city_name);
            txtCity.setTypeface(_fontSFCompactDisplayMedium);
            ibtnSelectCity = itemView.findViewById(R.id.ibtn_city_selected);
            // Default marker until the first bind.
            ibtnSelectCity.setBackgroundResource(R.drawable.unselect_city);
        }

    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent ev) {
        View childView = rv.findChildViewUnder(ev.getX(), ev.getY());
        // Needs a row under the touch, a listener and a completed single tap; the detector only
        // sees the event once the first two checks have passed.
        if (childView != null && _listener != null && _gestureDetector.onTouchEvent(ev)) {
            // The position may be RecyclerView.NO_POSITION while a row is being removed, and it is
            // passed on as it is.
            _listener.onItemClick(childView, rv.getChildAdapterPosition(childView));
        }
        // Never intercepts, so scrolling and the rows' own touch handling carry on.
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
