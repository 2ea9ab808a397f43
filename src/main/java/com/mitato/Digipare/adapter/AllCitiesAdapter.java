/*
 * Lists city names in a RecyclerView and reports a tapped city to the SelectedCityDelegate given
 * at construction. Each Viewholder reads its row from the shared _dataset by adapter position when
 * it is bound. The click listener captures that row's GetCityResponseModel, so the delegate
 * receives the object that was shown, not whatever sits at that position later. setCityList swaps
 * the backing list without notifying RecyclerView, so the caller must trigger the refresh.
 */
package com.mitato.Digipare.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mitato.Digipare.R;
import com.mitato.Digipare.customview.RecyclerViewHolder;
import com.mitato.Digipare.model.GetCityResponseModel;
import com.mitato.Digipare.uiutils.AbstractActivity;

import java.util.ArrayList;

public class AllCitiesAdapter extends RecyclerView.Adapter<AllCitiesAdapter.Viewholder> {
private Activity _activity;
private LayoutInflater _inflater;
private ArrayList<GetCityResponseModel> _dataset;

    private SelectedCityDelegate _citySelectedDelegate=null;


    public AllCitiesAdapter(AbstractActivity activity, ArrayList<GetCityResponseModel> dataSet, SelectedCityDelegate citySelectedDelegate){
        this._activity =activity;
        this._inflater = LayoutInflater.from(activity);
        this._dataset = dataSet;
        this._citySelectedDelegate=citySelectedDelegate;

    }

    /**
     * Only replaces the reference; rows redraw after the caller calls notifyDataSetChanged or
     * another notify method.
     */
    public void setCityList(ArrayList<GetCityResponseModel> cityList){
        this._dataset = cityList;

    }

    @NonNull
    @Override
    public Viewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {


        return new Viewholder(_activity,(_inflater.inflate(R.layout.item_city_name,null,false)));
    }

    @Override
    public void onBindViewHolder(@NonNull Viewholder holder, int position) {
       holder.setData();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows instead of failing.
        return _dataset == null ? 0 : _dataset.size();
    }

    public class Viewholder extends RecyclerViewHolder {


        private TextView txtCity;

        public Viewholder( Activity activity, View itemView) {
            super(activity, itemView);

            txtCity = itemView.findViewById(R.id.txt_city_name);
            txtCity.setTypeface(_fontSFCompactDisplayMedium);

        }

        public void setData(){
            // The bounds check skips binding when the holder has no valid position, such as
            // NO_POSITION (-1) during a pending layout, or when the list has shrunk.
            if (_dataset!= null && getAdapterPosition() >= 0 && getAdapterPosition() < _dataset.size()) {
                try {
                    final GetCityResponseModel city =_dataset.get(getAdapterPosition());
                    txtCity.setText(city.getCityName());
                    // A new listener is set on every bind, so a recycled row reports the city it
                    // was last bound to.
                    txtCity.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v){
                            try {
                                _citySelectedDelegate.setCityName(city);
                            }
                            catch(Throwable t){

                            }
                        }
                    });
                }
                catch(Throwable t){

                }
            }


        }
    }
        /**
         * Callback through which the chosen city leaves the adapter.
         */
        public interface SelectedCityDelegate{
            void setCityName(GetCityResponseModel getCityResponseModel);

        }


}
