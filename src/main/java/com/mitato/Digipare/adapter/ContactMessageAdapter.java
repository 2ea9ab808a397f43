/*
 * Renders a contact conversation in a RecyclerView with two row layouts: messages whose
 * isFromSupport is false use the user layout, and the rest use the support layout. getItemViewType
 * picks the type from the model, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder casts the holder back by that type. Each holder then fills its text from
 * contactMessageModels at its adapter position.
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
import com.mitato.Digipare.model.ContactMessageModel;

import java.util.ArrayList;

public class ContactMessageAdapter extends RecyclerView.Adapter {
/**
 * View type codes returned by getItemViewType and switched on when holders are created and bound.
 */
public static final int ITEM_TYPE_USER=0;
public static final int  ITEM_TYPE_SUPPORT=1;

    private Activity activity;
    private ArrayList<ContactMessageModel> contactMessageModels ;
    private LayoutInflater inflater;

    public ContactMessageAdapter(Activity activity, ArrayList<ContactMessageModel> contactMessageModels) {
        this.activity = activity;
        inflater=LayoutInflater.from(activity);
        this.contactMessageModels = contactMessageModels;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any view type other than ITEM_TYPE_USER gets the support layout. Inflating against the
        // parent keeps the layout_* attributes on the layout's root.
        if (viewType == ITEM_TYPE_USER)
        {
            return new ViewHolderOne(inflater.inflate(R.layout.item_user_msg,parent,false));
        }
        else
        {
            return new ViewHolderTwo(inflater.inflate(R.layout.item_support_msg,parent,false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the holder's view type, which matches the class onCreateViewHolder built
        // for it, so the casts hold.
        switch (holder.getItemViewType())
        {
            case ITEM_TYPE_USER:
                ((ViewHolderOne)holder).setData();
                break;
            case ITEM_TYPE_SUPPORT:
                ((ViewHolderTwo)holder).setDataToView();
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Called only for positions below getItemCount, so a null list, which counts as zero
        // items, never reaches this line.
        if (!contactMessageModels.get(position).isFromSupport())
            return ITEM_TYPE_USER;
        else
            return ITEM_TYPE_SUPPORT;
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        if (contactMessageModels==null)return 0;
        return contactMessageModels.size();
    }

    public class ViewHolderOne extends RecyclerView.ViewHolder {
        private TextView txtMsg;
        public ViewHolderOne(@NonNull View itemView) {
            super(itemView);
            txtMsg = itemView.findViewById(R.id.txt_contact_user_msg);
        }
        /**
         * Sets the message text and picks the background from the same isFromSupport flag that
         * chose the view type.
         */
        public void setData()
        {
            txtMsg.setText(contactMessageModels.get(getAdapterPosition()).getMessage());
            if (contactMessageModels.get(getAdapterPosition()).isFromSupport())
                txtMsg.setBackgroundResource(R.drawable.contact_support_msg_bg);
            else
                txtMsg.setBackgroundResource(R.color.signup_login);
        }
    }

    public class ViewHolderTwo extends RecyclerView.ViewHolder {
        private TextView txtSupportMsg;

        public ViewHolderTwo(@NonNull View itemView) {
            super(itemView);
            txtSupportMsg = itemView.findViewById(R.id.txt_contact_support_msg);

        }

        /**
         * Uses the same text and background rule as ViewHolderOne.setData, applied to the support
         * layout's TextView.
         */
        public void setDataToView() {
            txtSupportMsg.setText(contactMessageModels.get(getAdapterPosition()).getMessage());

            if (contactMessageModels.get(getAdapterPosition()).isFromSupport()) {
                txtSupportMsg.setBackgroundResource(R.drawable.contact_support_msg_bg);
            } else {
                txtSupportMsg.setBackgroundResource(R.color.signup_login);
            }
        }
    }
}
