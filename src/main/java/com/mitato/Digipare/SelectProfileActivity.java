/*
 * Lets the user pick which profile to act as, either the personal profile or one of the corporate
 * profiles passed in by the caller, and hands the choice back. Show starts this screen for a
 * result and passes the profile list as an extra. onCreate builds the views, then reads that list
 * and marks the profile whose id matches the stored profile id. The click listeners share
 * _userProfileId, which stays null until a profile is chosen and holds "0" for the personal
 * profile. Confirming writes that id to ApplicationController and finishes with result 1, while
 * going back finishes with result 0 and leaves the stored id as it was.
 */
package com.mitato.Digipare;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mitato.Digipare.adapter.CorporateProfileListAdapter;
import com.mitato.Digipare.application.ApplicationController;
import com.mitato.Digipare.model.UserProfileModel;
import com.mitato.Digipare.uiutils.AbstractActivity;

import java.util.ArrayList;

public class SelectProfileActivity extends AbstractActivity
{
    // region PROPERTY
    private ImageView _imgPersonal;
    private RelativeLayout _layPersonal;

    private RecyclerView _lstCorporate;

    /**
     * Profiles received from the caller; when the extra is missing this stays null and the
     * corporate list gets no adapter.
     */
    private ArrayList<UserProfileModel> _userProfileModels;
    private CorporateProfileListAdapter _corporateProfileListAdapter;

    /**
     * Profile chosen on this screen: null means nothing is chosen yet, "0" means the personal
     * profile, and any other value is a corporate user id.
     */
    private String _userProfileId = null;
    // endregion


    // region STATIC METHOD
    public static void Show(Activity activity, int requestCode, ArrayList<UserProfileModel> userProfileModels)
    {
        Intent v_Intent = new Intent(activity, SelectProfileActivity.class);
        // The list travels in the intent as a Serializable extra, so every UserProfileModel in it
        // must be serializable.
        v_Intent.putExtra("PROFILES", userProfileModels);
        activity.startActivityForResult(v_Intent, requestCode);
    }
    // endregion


    // region EVENTS
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_select_profile);

        initUI();
        // Must run after initUI, because getExtras uses the list, image and layout views that
        // initUI looks up.
        getExtras();
    }
    // endregion


    // region METHODS
    @Override
    public void initUI()
    {
        super.initUI();

        Button v_Button = findViewById(R.id.selectprofile_bt);
        v_Button.setTypeface(_fontSFCompactDisplayBold);
        v_Button.setOnClickListener(new SelectProfileListener());

        _layPersonal = findViewById(R.id.selectprofile_layPersonal);
        _layPersonal.setOnClickListener(new PersonalProfileListener());

        _imgPersonal = findViewById(R.id.selectprofile_imgPersonal);

        findViewById(R.id.ibtn_back).setOnClickListener(new BackClickListener());
        ((TextView)findViewById(R.id.txt_header_title)).setText(getString(R.string.select_profile_header));

        TextView v_TextView = findViewById(R.id.selectprofile_lblPersonal);
        v_TextView.setTypeface(_fontSFCompactDisplayMedium);
        v_TextView.setText(getString(R.string.select_profile_personal_profile));

        _lstCorporate = findViewById(R.id.selectprofile_lstCorporate);
        LinearLayoutManager v_LayManager = new LinearLayoutManager(SelectProfileActivity.this, LinearLayoutManager.VERTICAL, false);
        _lstCorporate.setLayoutManager(v_LayManager);
    }

    private void getExtras()
    {
        try
        {
            _userProfileModels = (ArrayList<UserProfileModel>) getIntent().getSerializableExtra("PROFILES");

            if (_userProfileModels != null)
            {
                for (UserProfileModel userProfileModel : _userProfileModels)
                {
                    // Only the first profile that matches the stored profile id is marked, because
                    // the loop breaks there, so a later entry with the same id stays unselected.
                    if (ApplicationController.getProfileID().equals(userProfileModel.getUserId()))
                    {
                        _userProfileId = String.valueOf(userProfileModel.getUserId());
                        userProfileModel.setSelected(true);

                        break;
                    }
                }

                _corporateProfileListAdapter = new CorporateProfileListAdapter(SelectProfileActivity.this, _userProfileModels, new CorporateProfileClickListener());
                _lstCorporate.setAdapter(_corporateProfileListAdapter);
                _corporateProfileListAdapter.notifyDataSetChanged();
            }

            // "0" is the personal profile
            if (ApplicationController.getProfileID().equals("0"))
            {
                _imgPersonal.setImageResource(R.drawable.select_profile_main_registration);
                _layPersonal.setBackgroundResource(R.drawable.select_duration_border);

                _userProfileId = "0";
            }
        }
        catch (Throwable e)
        {

        }
    }
    // endregion


    // region INNER CLASS
    private class SelectProfileListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            // Confirming before any profile is chosen shows an error and keeps the screen open.
            if (_userProfileId == null)
            {
                MsgError(getString(R.string.select_profile_not_selected));

                return;
            }

            ApplicationController.setProfileID(_userProfileId);

            Intent v_Intent = new Intent();
            // Result code 1 tells the caller a profile id was stored, while BackClickListener
            // reports 0 for a cancel.
            SelectProfileActivity.this.setResult(1, v_Intent);
            SelectProfileActivity.this.finish();
        }
    }

    private class PersonalProfileListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            // Clears every corporate selection and redraws the list, so only the personal profile
            // appears chosen.
            if (_userProfileModels != null && _userProfileModels.size() != 0)
            {
                for (UserProfileModel userProfileModel : _userProfileModels)
                {
                    userProfileModel.setSelected(false);
                }

                if (_corporateProfileListAdapter != null)
                {
                    _corporateProfileListAdapter.notifyDataSetChanged();
                }
            }

            _imgPersonal.setImageResource(R.drawable.select_profile_main_registration);
            _layPersonal.setBackgroundResource(R.drawable.select_duration_border);

            _userProfileId = "0";
        }
    }

    private class BackClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            Intent v_Intent = new Intent();
            SelectProfileActivity.this.setResult(0, v_Intent);
            SelectProfileActivity.this.finish();
        }
    }

    private class CorporateProfileClickListener implements CorporateProfileListAdapter.ProfileClickDelegate
    {
        @Override
        public void selectProfileClick(UserProfileModel userProfileModel)
        {
            // When the tapped corporate profile is selected, the personal profile is drawn as
            // unselected; in either case the tapped id becomes the pending choice.
            if (userProfileModel.isSelected())
            {
                _imgPersonal.setImageResource(R.drawable.unselect_profile_main_registration);
                _layPersonal.setBackgroundResource(R.drawable.unselect_duration_border);
            }
            
            _userProfileId = String.valueOf(userProfileModel.getUserId());
        }
    }
    // endregion
}
