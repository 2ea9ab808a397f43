/*
 * RecyclerView adapter showing one card per PrevBonusDetailModel, using the same item_prev_bonus
 * layout as PreviousBonusAdapter. The holder finds one value TextView per model field once, when
 * the row is created. onBindViewHolder then writes every field of the model at that position as
 * text. The list passed to the constructor is kept as given, and a null list gives zero rows.
 */
package com.mitato.Digipare.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.mitato.Digipare.R;
import com.mitato.Digipare.model.PrevBonusDetailModel;

import java.util.ArrayList;

public class PreviousRegularizationAdapter extends RecyclerView.Adapter<PreviousRegularizationAdapter.PreviousRegularizationViewHolder> {
    private Context context;
    private ArrayList<PrevBonusDetailModel> prevRegularizationDetailModels;

    public PreviousRegularizationAdapter(Context context, ArrayList<PrevBonusDetailModel> prevRegularizationDetailModels) {
        this.context = context;
        this.prevRegularizationDetailModels = prevRegularizationDetailModels;
        // Ids are the positions themselves, as getItemId shows.
        setHasStableIds(true);
    }

    @NonNull
    @Override
    public PreviousRegularizationViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_prev_bonus, viewGroup, false);
        return new PreviousRegularizationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PreviousRegularizationViewHolder holder, int i) {
        // The bind index selects the model directly. Each field is turned into text with
        // String.valueOf, and the results replace whatever a recycled holder showed before.
        PrevBonusDetailModel prevBonusDetailModel = prevRegularizationDetailModels.get(i);

        holder.txtActionType.setText(String.valueOf(prevBonusDetailModel.getActionType()));
        holder.txtIdMulta.setText(String.valueOf(prevBonusDetailModel.getIdMulta()));
        holder.txtAct.setText(String.valueOf(prevBonusDetailModel.getAct()));
        holder.txtLicensePlate.setText(String.valueOf(prevBonusDetailModel.getLicencePlate()));
        holder.txtVehicleType.setText(String.valueOf(prevBonusDetailModel.getVehicleType()));
        holder.txtInfringementDate.setText(String.valueOf(prevBonusDetailModel.getInfringementDate()));
        // For values from 10^-3 up to 10^7, Double.toString gives plain decimal form with at least
        // one fractional digit, so 10 shows as 10.0 and 12.5 as 12.5. The outer String.valueOf
        // returns that string unchanged.
        holder.txtValue.setText(String.valueOf(Double.toString(prevBonusDetailModel.getValue())));
        holder.txtFinalDate.setText(String.valueOf(prevBonusDetailModel.getFinalDate()));
        holder.txtcod_aproveitamento.setText(String.valueOf(prevBonusDetailModel.getCodAproveitamento()));
        holder.txtcont_pesquisa.setText(String.valueOf(prevBonusDetailModel.getContPesquisa()));
        holder.txttype_bonus.setText(String.valueOf(prevBonusDetailModel.getTypeBonus()));
        // The bonus value goes through the same conversion, so 5 shows as 5.0.
        holder.txtvalue_bonus.setText(String.valueOf(Double.toString(prevBonusDetailModel.getValueBonus())));
        holder.txtticketing_time.setText(String.valueOf(prevBonusDetailModel.getTicketingTime()));

    }

    @Override
    public int getItemCount() {
        return prevRegularizationDetailModels == null ? 0 : prevRegularizationDetailModels.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position makes every row its own view type, so a holder is reused only for
        // a row at that same position.
        return position;
    }

    public class PreviousRegularizationViewHolder extends RecyclerView.ViewHolder {

        private CardView cvPrevBonus;


        private TextView txtActionType;
        private TextView txtIdMulta;
        private TextView txtAct;


        private TextView txtLicensePlate;
        private TextView txtVehicleType;
        private TextView txtInfringementDate;
        private TextView txtValue;
        private TextView txtFinalDate;
        private TextView txtcod_aproveitamento;
        private TextView txtcont_pesquisa;
        private TextView txttype_bonus;
        private TextView txtvalue_bonus;
        private TextView txtticketing_time;


        /**
         * All lookups happen once per holder, so binding needs no findViewById calls. Any id
         * missing from item_prev_bonus leaves its field null.
         */
        public PreviousRegularizationViewHolder(@NonNull View itemView) {
            super(itemView);

            cvPrevBonus = itemView.findViewById(R.id.cv_prev_bonus_details);

            txtActionType = itemView.findViewById(R.id.txt_action_type_value);
            txtIdMulta = itemView.findViewById(R.id.txt_id_multa_value);
            txtAct = itemView.findViewById(R.id.txt_act_value);


            txtLicensePlate = itemView.findViewById(R.id.txt_licence_plate_value);
            txtVehicleType = itemView.findViewById(R.id.txt_vehicle_type_value);
            txtInfringementDate = itemView.findViewById(R.id.txt_InfringementDate_value);
            txtValue = itemView.findViewById(R.id.txt_Value_value);
            txtFinalDate = itemView.findViewById(R.id.txt_FinalDate_value);
            txtcod_aproveitamento = itemView.findViewById(R.id.txt_cod_aproveitamento_value);
            txtcont_pesquisa = itemView.findViewById(R.id.txt_cont_pesquisa_value);
            txttype_bonus = itemView.findViewById(R.id.txt_type_bonus_value);
            txtvalue_bonus = itemView.findViewById(R.id.txt_value_bonus_value);
            txtticketing_time = itemView.findViewById(R.id.txt_ticketing_time_value);
        }
    }
}
