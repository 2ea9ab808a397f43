/*
 * Shows a list of user messages handed in by the caller. A tap on a row toggles its selected flag,
 * and a swipe in either direction marks that message read and removes the row. Show packs the city
 * id and message list into the launching intent, and onCreate reads them back into fields. initUI
 * then builds the header, the one-column RecyclerView and the swipe handler. MessageAdapter and
 * SwipeHelperCallback both work on the one list object held in _dsMessages, so a swipe removal
 * changes what the adapter shows.
 */
package com.mitato.Digipare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.mitato.Digipare.customview.RecyclerViewHolder;
import com.mitato.Digipare.model.UserMessageModel;
import com.mitato.Digipare.uiutils.AbstractActivity;
import com.calnotro.MainApplication;
import com.calnotro.managers.ResultListenerNG;
import com.calnotro.models.ErrorModel;

import java.util.ArrayList;
import java.util.Date;

public class UserMessageActivity extends AbstractActivity {
	/**
	 * The same reference is handed to the adapter by setData, so removals made here in onSwiped
	 * change the adapter's dataset directly.
	 */
	private ArrayList<UserMessageModel> _dsMessages;
    private String _cityId;
    private MessageAdapter _adapter;

    /**
     * The keys "C" and "M" must match the ones read in onCreate; the list travels as a
     * Serializable extra.
     */
    public static void Show(Activity activity, String cityId, ArrayList<UserMessageModel> dsMessages, int requestCode) {
        Intent intent = new Intent(activity, UserMessageActivity.class);

        intent.putExtra("C", cityId);
        intent.putExtra("M", dsMessages);
        activity.startActivityForResult(intent, requestCode);
        // Slides in from the left; onBackPressed plays the mirrored right_in/right_out pair on the
        // way out.
        activity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_message);

        Intent intent = getIntent();

        // If reading the extras throws, the back path closes the screen, but initUI below still
        // runs; a null list then shows as zero rows because getItemCount checks for null.
        try {
        	_cityId = intent.getStringExtra("C");
        	// The reference is kept without copying, so the adapter and the swipe callback later
        	// share this exact list.
        	_dsMessages = (ArrayList<UserMessageModel>)intent.getSerializableExtra("M");
        } catch (Throwable ex) {
            onBackPressed();
        }

        initUI();
    }

    @Override
    public void initUI() {
        super.initUI();

        RelativeLayout rl;

        //Inicia o Header
        rl = findViewById(R.id.usermessage_header);
        TextView tvTitle = rl.findViewById(R.id.txt_landing_header);
        tvTitle.setTypeface(_fontSFCompactDisplayBold);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(getString(R.string.user_message_title));

        ImageView imgBack = rl.findViewById(R.id.header_btBack);
        imgBack.setVisibility(View.VISIBLE);
        imgBack.setOnClickListener((l) -> onBackPressed());

        // The header's own back button is used instead, so the layout-level ibtn_back is hidden
        // and only one back control shows.
        imgBack = findViewById(R.id.ibtn_back);
        imgBack.setVisibility(View.GONE);

        RecyclerView recyclerView =  findViewById(R.id.usermessage_list);
        // A span count of 1 makes the grid behave as a plain vertical list.
        GridLayoutManager _layoutManager = new GridLayoutManager(MainApplication.getContext(),1);
        recyclerView.setLayoutManager(_layoutManager);
        // The adapter is kept in a field because onSwiped notifies it after removing a row.
        recyclerView.setAdapter(_adapter = new MessageAdapter(this));
        _adapter.setData(_dsMessages);

        // The adapter is passed in, but onSwiped reads the outer _adapter and _dsMessages fields
        // directly.
        SwipeHelperCallback swipeHelperCallback = new SwipeHelperCallback(_adapter, this);

        // Attaching routes swipes on any row to onSwiped and the swipe painting to onChildDraw.
        new ItemTouchHelper(swipeHelperCallback).attachToRecyclerView(recyclerView);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // The result is always RESULT_CANCELED with an empty intent, so the caller receives no
        // data from this screen.
        setResult(Activity.RESULT_CANCELED, new Intent());
        finish();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    /**
     * Both callbacks are empty, so the row is removed locally whatever the server replies, and
     * nothing is retried.
     */
    private void setUserMessageRead(int messageId) {
        getDataManager().setMessageUser(_cityId, messageId, new ResultListenerNG<UserMessageModel>() {

            @Override
            public void onSuccess(UserMessageModel modelResponse) {

            }

            @Override
            public void onError(ErrorModel errors) {

            }
        });
    }

    /**
     * Binds each UserMessageModel to an item_user_message row; the dataset starts null until
     * setData supplies the list.
     */
    private class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.ViewHolder> {
        private final Activity _activity;
        private final LayoutInflater _inflater;
        private ArrayList<UserMessageModel> _dataset;

        public MessageAdapter(Activity activity) {
            _activity = activity;
            _inflater = LayoutInflater.from(_activity);
            _dataset = null;
        }

        @Override
        public MessageAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView adds the row view itself.
            ViewHolder holder = new ViewHolder(_activity, _inflater.inflate(R.layout.item_user_message, parent, false));
            return holder;
        }

        @Override
        public void onBindViewHolder(MessageAdapter.ViewHolder holder, int position) {
            // The holder finds its model through getAdapterPosition instead of this position
            // argument.
            holder.setDataToView();
        }

        @Override
        public int getItemCount() {
            // A null dataset counts as zero rows, so the list can be laid out before setData runs.
            return _dataset == null ? 0 : _dataset.size();
        }

        /**
         * Holds the date and message text views and sets their typeface once, when the holder is
         * created.
         */
        public class ViewHolder extends RecyclerViewHolder {
            private final TextView txtDate;
            private final TextView txtMessage;

            public ViewHolder(Activity activity, View v) {
                super(activity, v);

                txtDate = v.findViewById(R.id.user_message_txtDateTime);
                txtDate.setTypeface(_fontSFCompactDisplayMedium);

                txtMessage = v.findViewById(R.id.user_message_txtMessage);
                txtMessage.setTypeface(_fontSFCompactDisplayMedium);
            }

            public void setDataToView() {
                // A null entry returns early, which leaves the row showing the texts from its
                // previous binding.
                UserMessageModel model = _dataset.get(getAdapterPosition());
                if (model == null) return;

                // 'T' is replaced with a space before parsing, so a value with a T between the
                // date and time parts becomes "date time"; a null string or a failed parse leaves
                // the date text empty.
                String sDate = model.getDateTime();
                String sDateTime = "";
                if (sDate != null) {
                    Date dt = Util.ToDateTime(sDate.replaceAll("T", " "));
                    if (dt != null) {
                        sDateTime = Util.FormatarData(dt);
                    }
                }

                txtDate.setText(sDateTime);
                txtMessage.setText(model.getMessage());

                // The listener is set again on every bind and reads the adapter position at click
                // time, not at bind time.
                itemView.setOnClickListener(v -> {
                    if (_dataset == null) return;

                    int pos = getAdapterPosition();

                    // This check skips clicks that arrive while the row has no position
                    // (NO_POSITION) or after the list has shrunk.
                    if((pos != RecyclerView.NO_POSITION) && (pos >= 0) && (pos < _dataset.size())) {
                        try {
                            _dataset.get(getAdapterPosition()).setSelected(!_dataset.get(getAdapterPosition()).getSelected());
                            // Selection lives in the model, so the whole list is rebound to redraw
                            // it.
                            notifyDataSetChanged();
                        } catch (Throwable ex) {
                        }
                    }
                });
            }
        }

        /**
         * Collects the models whose selected flag is set, in list order; it iterates _dataset, so
         * call it only after setData has supplied a non-null list.
         */
        public ArrayList<UserMessageModel> getSelected() {
            ArrayList<UserMessageModel> returnData = new ArrayList<UserMessageModel>();

            for (UserMessageModel item : _dataset) {
                if (item.getSelected()) returnData.add(item);
            }

            return returnData;
        }

        /**
         * The caller's list is stored by reference, not copied.
         */
        public void setData(ArrayList<UserMessageModel> items) {
            _dataset = items;
            this.notifyDataSetChanged();
        }


    }

    /**
     * Only swipes are enabled, because the drag directions are 0; onMove therefore always refuses
     * a move.
     */
    private class SwipeHelperCallback extends ItemTouchHelper.SimpleCallback {
        private final ColorDrawable backgroundRead;
        private Drawable readIcon;
        private final Paint textPaint;

        public SwipeHelperCallback(MessageAdapter messageAdapter, Context context) {
            super(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
            // The checkmark is scaled once to 36x36 px here rather than on every draw; the cast
            // requires the resource to be a bitmap drawable.
            Drawable checkmark = ContextCompat.getDrawable(context, R.drawable.checkmark_white);
            Bitmap checkmarkBitmap = ((BitmapDrawable)checkmark).getBitmap();
            checkmarkBitmap = Bitmap.createScaledBitmap(checkmarkBitmap, 36, 36, false);
            readIcon = new BitmapDrawable(context.getResources(), checkmarkBitmap);

            // The same green background is used for both swipe directions, since both mean "read".
            backgroundRead = new ColorDrawable(Color.parseColor("#388E3C"));

            textPaint = new Paint();
            textPaint.setColor(Color.WHITE);
            // The text size is 40 px, and centre alignment makes the x passed to drawText the
            // middle of the text.
            textPaint.setTextSize(40);
            textPaint.setTextAlign(Paint.Align.CENTER);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            return false;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
            try {
                // The swiped row's message is marked read and then removed from the shared list;
                // any exception, such as a stale position, is swallowed and the row stays.
                int position = viewHolder.getAdapterPosition();

                UserMessageModel item = _dsMessages.get(position);
                setUserMessageRead(item.getMessageId());

                _dsMessages.remove(position);
                // A full notify is used instead of notifyItemRemoved, so every row is rebound and
                // no removal animation plays.
                _adapter.notifyDataSetChanged();

            } catch (Throwable ex) {
            }
        }

        @Override
        public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {

            // Only swipe drawing is customised; every other state goes straight to the default
            // drawing.
            if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                try {
                    View itemView = viewHolder.itemView;
                    int itemHeight = itemView.getBottom() - itemView.getTop();
                    String sText = getString(R.string.user_message_read);

                    // On a right swipe the background runs from the left edge to dX, and the icon
                    // sits centred in a square the height of the row. Example: with a row 120 px
                    // high and a 36 px icon, the inset is (120-36)/2 = 42, so the icon spans
                    // left+42 to left+78 and the text centre sits at 78+50.
                    if (dX > 0) {
                        backgroundRead.setBounds(itemView.getLeft(), itemView.getTop(), itemView.getLeft() + ((int) dX), itemView.getBottom());
                        backgroundRead.draw(c);

                        int intrinsicWidth = readIcon.getIntrinsicHeight();
                        int intrinsicHeight = readIcon.getIntrinsicHeight();
                        int xMarkLeft = itemView.getLeft() + (itemHeight - intrinsicWidth)/2;
                        int xMarkTop = itemView.getTop() + (itemHeight - intrinsicHeight)/ 2;
                        int xMarkRight = xMarkLeft + intrinsicWidth;
                        int xMarkBottom = xMarkTop + intrinsicHeight;
                        readIcon.setBounds(xMarkLeft, xMarkTop, xMarkRight, xMarkBottom);

                        readIcon.draw(c);

                        float xText = xMarkRight + 50;
                        float x = xText + 0.0f;
                        // The baseline is approximated as the row's vertical centre plus half the
                        // text size.
                        float y = itemView.getTop() + (itemHeight / 2) + textPaint.getTextSize()/2;
                        c.drawText(sText, x, y, textPaint);
                    } else if (dX < 0) {
                        // A left swipe mirrors this: the background runs from right+dX to the
                        // right edge, and the icon is inset the same amount from the right edge.
                        backgroundRead.setBounds(itemView.getRight() + ((int) dX), itemView.getTop(), itemView.getRight(), itemView.getBottom());
                        backgroundRead.draw(c);

                        int intrinsicWidth = readIcon.getIntrinsicHeight();
                        int intrinsicHeight = readIcon.getIntrinsicHeight();
                        int xMarkRight = itemView.getRight() - (itemHeight - intrinsicWidth) / 2;
                        int xMarkTop = itemView.getTop() + (itemHeight - intrinsicHeight) / 2;
                        int xMarkLeft = xMarkRight - intrinsicWidth;
                        int xMarkBottom = xMarkTop + intrinsicHeight;
                        readIcon.setBounds(xMarkLeft, xMarkTop, xMarkRight, xMarkBottom);

                        readIcon.draw(c);

                        // Because the text is centre-aligned, this x is the text's midpoint: the
                        // measured text width to the left of the icon's left edge, then shifted 50
                        // px right.
                        float xText = xMarkLeft - textPaint.measureText(sText) + 50;
                        float x = xText + 0.0f;
                        float y = itemView.getTop() + (itemHeight / 2) + textPaint.getTextSize()/2;
                        c.drawText(sText, x, y, textPaint);
                    }
                } catch (Throwable ex) {
                }
            }

            // The parent call still translates the item view over the background painted above.
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }

    }
}
