/*
 * Shows a chat-style contact screen. initUI seeds a list with two fixed messages, one with the
 * support flag false and one with it true, and binds that list to a vertical RecyclerView through
 * ContactMessageAdapter. Each send tap appends the typed text to the same list as a non-support
 * entry and refreshes the adapter, so the list grows while the activity lives. The header's back
 * button finishes with a slide animation, as the system back key does, and its info button opens a
 * full-screen popup. initUI must run before setListener, because the listeners use the views it
 * looks up.
 */
package com.mitato.Digipare;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mitato.Digipare.adapter.ContactMessageAdapter;
import com.mitato.Digipare.model.ContactMessageModel;
import com.mitato.Digipare.uiutils.AbstractActivity;

import java.util.ArrayList;

public class ContactActivity extends AbstractActivity{

    private TextView txtSendMsg,txtLandingHeader;
    private EditText etEnteredMsg;
    private ImageView imgBack;
    private RelativeLayout rtHeader;
    private RecyclerView rvContactMsg;
    private ContactMessageAdapter contactMessageAdapter;
    /**
     * Scratch reference that is reassigned to a new model before every add, so it points at the
     * most recently added message rather than one fixed item.
     */
    private ContactMessageModel contactMessageModel;
    /**
     * Backing list that this activity hands to the adapter. Entries are only appended, and each
     * append must be followed by notifyDataSetChanged for the list to redraw.
     */
    private ArrayList<ContactMessageModel> contactMessageModels;
    private ImageButton ibtnContactInfo;

    /**
     * Holds this same activity once initUI sets it. It is the Context for the layout manager,
     * adapter, inflater and toasts.
     */
    private AbstractActivity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);

        initUI();
        setListener();
    }

    @Override
    public void initUI() {
        super.initUI();

        activity=this;
        txtSendMsg = findViewById(R.id.txt_msg_send);

        rtHeader = findViewById(R.id.contact_header);
        // These three views are looked up inside the header layout rather than the whole window,
        // so their ids must exist under contact_header.
        txtLandingHeader=rtHeader.findViewById(R.id.txt_landing_header);
        imgBack=rtHeader.findViewById(R.id.ibtn_back);
        ibtnContactInfo = rtHeader.findViewById(R.id.ibtn_contact_info);

        rvContactMsg=findViewById(R.id.rv_msges);
        etEnteredMsg=findViewById(R.id.et_type_msg);
        // Lets the input field scroll its own text when a message is taller than the field.
        etEnteredMsg.setMovementMethod(new ScrollingMovementMethod());

        // Vertical and not reversed, so the first message is drawn at the top and new ones appear
        // below it.
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(activity,LinearLayoutManager.VERTICAL,false);
        rvContactMsg.setLayoutManager(linearLayoutManager);

        ibtnContactInfo.setVisibility(View.VISIBLE);

        txtLandingHeader.setVisibility(View.VISIBLE);
        txtLandingHeader.setText(getString(R.string.contact_text));

        contactMessageModel=new ContactMessageModel();
        contactMessageModels=new ArrayList<>();

        // The first seeded entry has fromSupport false and the second true, so the adapter gets
        // one message of each kind before the user types anything.
        contactMessageModel.setMessage(getString(R.string.contacts_message));
        contactMessageModel.setFromSupport(false);
        contactMessageModels.add(contactMessageModel);

        // A fresh instance is needed here. Reusing the previous one would put the same object into
        // the list twice and overwrite the first message's text.
        contactMessageModel=new ContactMessageModel();

        contactMessageModel.setMessage(getString(R.string.message));
        contactMessageModel.setFromSupport(true);
        contactMessageModels.add(contactMessageModel);

        contactMessageAdapter=new ContactMessageAdapter(activity,contactMessageModels);
        rvContactMsg.setAdapter(contactMessageAdapter);
        contactMessageAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void setListener(){
        txtSendMsg.setOnClickListener(new SendMessageClickListener());

        imgBack.setOnClickListener(new BackClickListener());

        ibtnContactInfo.setOnClickListener(new ContactInfo());
    }

    private class ContactInfo implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            // The popup layout is inflated with no parent, so its root layout params are not
            // applied; the PopupWindow sets match-parent width and height instead.
            LayoutInflater layoutInflater = (LayoutInflater) activity .getSystemService(activity.LAYOUT_INFLATER_SERVICE);
            View popupView = layoutInflater.inflate(R.layout.view_contact_info, null);
            // Declared final so the OK button's anonymous listener can capture it and dismiss this
            // same popup.
            final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            Button btnOkay = (Button)popupView.findViewById(R.id.btn_contact_info_alert);
            btnOkay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });
            // NO_GRAVITY with offsets 0,0 places the full-screen popup at the window origin; the
            // clicked view only supplies the window to attach to.
            popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
        }
    }

    private class BackClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {

            // Calling overridePendingTransition right after finish replaces the default exit
            // animation with the right_in/right_out slide. onBackPressed repeats both steps so
            // that both ways out look the same.
            finish();
            overridePendingTransition(R.anim.right_in, R.anim.right_out);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);

    }

    private class SendMessageClickListener implements View.OnClickListener{

        @Override
        public void onClick(View view) {

            // An empty field only shows a toast and leaves the list untouched. Text made only of
            // spaces passes this check, because the length is taken without trimming.
            if (etEnteredMsg.getText().toString().length()==0){
                Toast.makeText(activity,getString(R.string.please_enter_some_text),Toast.LENGTH_LONG).show();
            }else{
                hideKeyboard(view);
                contactMessageModel = new ContactMessageModel();
                contactMessageModel.setMessage(etEnteredMsg.getText().toString());
                contactMessageModel.setFromSupport(false);
                // Appended as a non-support message at the end of the shared list, then the
                // adapter is told the whole data set changed. The field is cleared last, after its
                // text has been read.
                contactMessageModels.add(contactMessageModel);
                contactMessageAdapter.notifyDataSetChanged();
                etEnteredMsg.setText("");
            }
        }
    }
}
