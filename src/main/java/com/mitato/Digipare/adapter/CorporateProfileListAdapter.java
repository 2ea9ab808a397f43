/*
 * Shows the user's profiles as a single-choice list and reports the tapped profile to a
 * ProfileClickDelegate. Selection is a flag on each UserProfileModel. A tap clears every flag,
 * sets the tapped one, tells the delegate, then rebinds all rows so setData redraws the borders
 * and check icons from those flags.
 */
package com.mitato.Digipare.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mitato.Digipare.R;
import com.mitato.Digipare.customview.RecyclerViewHolder;
import com.mitato.Digipare.model.UserProfileModel;

import java.util.ArrayList;

public class CorporateProfileListAdapter extends RecyclerView.Adapter<CorporateProfileListAdapter.ViewHolder> {

    private Activity activity;
    private LayoutInflater inflater;
    /**
     * Held by reference from the caller; selection flags are written into these models.
     */
    private ArrayList<UserProfileModel> list;
    private ProfileClickDelegate profileClickDelegate;

    public interface  ProfileClickDelegate{
        void selectProfileClick(UserProfileModel userProfileModel);
    }

    public CorporateProfileListAdapter(Activity activity, ArrayList<UserProfileModel> list, ProfileClickDelegate profileClickDelegate) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.list = list;
        this.profileClickDelegate = profileClickDelegate;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new ViewHolder(this.activity, inflater.inflate(R.layout.item_profile, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        viewHolder.setData();
    }

    @Override
    public int getItemCount() {
        if (list == null)
            return 0;
        return list.size();
    }

    public class ViewHolder extends RecyclerViewHolder {

        private TextView _txtName;
        private TextView _txtCompany;
        private ImageView _imgCheck;
        private RelativeLayout lnItem;

        public ViewHolder(Activity activity, View itemView) {
            super(activity,itemView);
            _txtName = (TextView) itemView.findViewById(R.id.profile_txtName);
            _txtCompany = (TextView) itemView.findViewById(R.id.profile_txtCompany);
            _imgCheck = (ImageView) itemView.findViewById(R.id.profile_img);
            lnItem = (RelativeLayout) itemView.findViewById(R.id.profile_layData);
            // The listener is attached once per holder and reads the position at click time.
            lnItem.setOnClickListener(new SelectProfileListener());

        }

        /**
         * The first line shows getUserProfileName and the second shows getUserName; the selected
         * flag picks the border and check drawables.
         */
        public void setData() {
            _txtName.setText(list.get(getAdapterPosition()).getUserProfileName());
            _txtName.setTypeface(_fontSFCompactDisplayMedium);
            _txtCompany.setText(list.get(getAdapterPosition()).getUserName());
            _txtCompany.setTypeface(_fontSFCompactDisplayMedium);

            if (list.get(getAdapterPosition()).isSelected()) {
                lnItem.setBackgroundResource(R.drawable.select_duration_border);
                _imgCheck.setImageResource(R.drawable.select_profile_main_registration);
            } else {
                _imgCheck.setImageResource(R.drawable.unselect_profile_main_registration);
                lnItem.setBackgroundResource(R.drawable.unselect_duration_border);
            }
        }

        private class SelectProfileListener implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                // A holder without a valid position, such as NO_POSITION (-1), only triggers a
                // full redraw and leaves the selection and the delegate untouched.
                if (getAdapterPosition() < 0 || getAdapterPosition() >= list.size()) {
                    notifyDataSetChanged();
                    return;
                }
                // Every flag is cleared first, so at most one profile stays selected.
                for (int i = 0; i < list.size(); i++)
                  list.get(i).setSelected(false);

                list.get(getAdapterPosition()).setSelected(true);
                // The tapped row is restyled at once; the later notifyDataSetChanged redraws the
                // other rows.
                lnItem.setBackgroundResource(R.drawable.select_duration_border);
                _imgCheck.setImageResource(R.drawable.select_profile_main_registration);
                // The delegate sees the model after its flag is set and before the list redraws.
                profileClickDelegate.selectProfileClick(list.get(getAdapterPosition()));
                notifyDataSetChanged();
            }

        }

    }


}
