/*
 * Shows an image drawable resource full screen, with a title header, a spinner holding one fixed
 * entry and an optional share button. Show passes the title, the resource id and the share flag as
 * the extras "T", "B" and "S". onCreate decodes the resource into _bitmap and places it in a
 * ZoomImageView. shareImage turns that bitmap into a Uri through SaveBitmapUtils on first use,
 * caches it in _imageUri and opens a system chooser.
 */
package com.mitato.Digipare;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.app.ShareCompat;

import com.mitato.Digipare.customview.ZoomImageView;
import com.mitato.Digipare.uiutils.AbstractActivity;
import com.mitato.Digipare.utils.SaveBitmapUtils;

import java.util.ArrayList;

public class ViewImageActivity extends  AbstractActivity {
    private ArrayList<String> citynames = new ArrayList<>();
    private Spinner _cmbCity;
    private Bitmap _bitmap;
    /**
     * The Uri is cached after the first successful preparation, so repeated shares reuse it
     * instead of preparing the bitmap again.
     */
    private Uri _imageUri = null;

    public static void Show(Activity activity, int requestCode, String titulo, int bitmap, boolean share) {
        Intent intent = new Intent(activity, ViewImageActivity.class);
        intent.putExtra("T", titulo);
        intent.putExtra("B", bitmap);
        intent.putExtra("S", share);

        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viewimage);

        Intent intent = getIntent();
        String titulo = intent.getStringExtra("T");
        // The default 0 means no resource was passed, and no image is decoded.
        int bitmap = intent.getIntExtra("B", 0);
        boolean shareVisible = intent.getBooleanExtra("S", false);

        TextView txtHeaderTitle = findViewById(R.id.txt_header_title);
        txtHeaderTitle.setTypeface(_fontSFCompactDisplayBold);
        txtHeaderTitle.setText(titulo);

        ImageButton imageButton = findViewById(R.id.ibtn_regulations_close);
        imageButton.setVisibility(View.VISIBLE);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        imageButton = findViewById(R.id.ibtn_back);
        imageButton.setVisibility(View.GONE);


        // The spinner list gets a single hard-coded entry, which the check below selects at index
        // 0.
        citynames.add("Mauá");
        _cmbCity = findViewById(R.id.selectarea_cmbSelect);

        ArrayAdapter<String> areasAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, citynames);
        areasAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        _cmbCity.setAdapter(areasAdapter);

        if (citynames.size()>0) {
            _cmbCity.setSelection(0);
        }
        // Real resource ids are positive, so 0 skips decoding and _bitmap stays null.
        if (bitmap > 0) {
            _bitmap = BitmapFactory.decodeResource(getResources(), bitmap);
            ((ZoomImageView)findViewById(R.id.viewimage_image)).setImageBitmap(_bitmap);
        }

        // The share button stays hidden unless the caller passed true.
        if (shareVisible) {
            imageButton = findViewById(R.id.viewimage_btShare);
            imageButton.setVisibility(View.VISIBLE);
            imageButton.setOnClickListener((l) -> {
                shareImage();
            });
        }

    }

    private void shareImage() {
        try {
            if (_imageUri == null) {
                // A null _bitmap reaches this call unchanged; if no Uri comes back, an error
                // message is shown and nothing opens.
                _imageUri = SaveBitmapUtils.prepareBitmapToShare(this, _bitmap);
            }
            if (_imageUri == null) {
                MsgError(getString(R.string.error_processing_request));
                return;
            }

            Intent shareIntent = ShareCompat.IntentBuilder.from(this).setType("image/*").setChooserTitle(getString(R.string.view_image_share)).addStream(_imageUri).createChooserIntent();
            // The read grant lets the chosen app open the content Uri; setFlags replaces any flags
            // the chooser intent already carried.
            shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(shareIntent);

        } catch (Throwable ex) {
            // Any failure while building or starting the chooser shows the same generic error.
            MsgError(getString(R.string.error_processing_request));
        }
    }


}
