/*
 * Explains a permission request using a title, image and text taken from resource ids in the
 * launching intent. It then asks for the permission and finishes with result 1 when it is granted,
 * or RESULT_CANCELED otherwise. Continue either opens the system screen for exact-alarm access or
 * shows the runtime permission dialog. The matching callback, onActivityResult or
 * onRequestPermissionsResult, sets the result and closes the screen. The hardware back key is
 * ignored, so declining before continuing goes through the back button, which is shown only when
 * the caller asks for it.
 */
package com.mitato.Digipare;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.mitato.Digipare.permissions.AppPermission;

public class RequestPermissionActivity extends AppBaseActivity {

    /**
     * Permissions to request; only the first entry decides whether the exact-alarm path is taken.
     */
    private String[] _permissions;

    /**
     * title, image and text are resource ids. REORDER_TO_FRONT brings an existing instance of this
     * activity forward instead of stacking another.
     */
    public static void Show(Activity activity, int requestCode, String[] permission, int title, int image, int text, boolean showBack) {
        Intent i = new Intent(activity, RequestPermissionActivity.class);
        i.putExtra("PERM", permission);
        i.putExtra("TITLE", title);
        i.putExtra("IMG", image);
        i.putExtra("TEXT", text);
        i.putExtra("BACK", showBack);
        i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        activity.startActivityForResult(i, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_permission);

        Intent i = getIntent();
        _permissions = i.getStringArrayExtra("PERM");
        int title = i.getIntExtra("TITLE", 0);
        int image = i.getIntExtra("IMG", 0);
        int text = i.getIntExtra("TEXT", 0);
        boolean showBack = i.getBooleanExtra("BACK", false);

        TextView lblTitle = findViewById(R.id.requestpermission_lbltitle);
        lblTitle.setTypeface(_fontSFCompactDisplayBold);

        // The same title string goes into two labels, a background copy and the foreground text.
        TextView lblKindBg = findViewById(R.id.requestpermission_lblKindBg);
        lblKindBg.setText(Html.fromHtml(getString(title)));
        lblKindBg.setTypeface(_fontSFCompactDisplayRegular);
        TextView lblKind = findViewById(R.id.requestpermission_lblKind);
        lblKind.setText(Html.fromHtml(getString(title)));
        lblKind.setTypeface(_fontSFCompactDisplayRegular);

        TextView lblText = findViewById(R.id.requestpermission_lblText);
        lblText.setText(Html.fromHtml(getString(text)));
        lblText.setTypeface(_fontSFCompactDisplayRegular);

        ImageView imgImagen = findViewById(R.id.requestpermission_img);
        imgImagen.setImageResource(image);

        ImageButton btBack = findViewById(R.id.requestpermission_btBack);
        btBack.setVisibility(!showBack ? View.INVISIBLE : View.VISIBLE);

        Button btContinue = findViewById(R.id.requestpermission_btContinue);
        btContinue.setTypeface(_fontSFCompactDisplayBold);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The result code from the settings screen is ignored and the outcome is read straight
        // from AlarmManager, so the request counts as granted only if exact alarms can now be
        // scheduled.
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent returnIntent = new Intent();
        setResult(alarmManager.canScheduleExactAlarms() ? 1 : RESULT_CANCELED, returnIntent);
        finish();
    }

    /**
     * requestCode and the returned permission names are not checked; only the grant results decide
     * the outcome.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Every entry must be granted. An empty array leaves the result as not granted.
        boolean results = grantResults.length > 0;
        for (int grant : grantResults) {
            if (grant != PackageManager.PERMISSION_GRANTED) {
                results = false;
                break;
            }
        }

        Intent returnIntent = new Intent();
        setResult(results ? 1 : RESULT_CANCELED, returnIntent);
        finish();
    }

    /**
     * Leaving out the super call keeps the back key from closing the screen.
     */
    @Override
    public void onBackPressed() {
        // NO HACEMOS NADA
    }

    public void btBack_onClick(View v) {
        Intent returnIntent = new Intent();
        setResult(RESULT_CANCELED, returnIntent);
        finish();
    }

    public void btContinue_onClick(View v) {
        // Exact-alarm access is granted from a settings screen rather than the runtime permission
        // dialog, so that case opens the settings screen and the answer arrives in
        // onActivityResult. The comparison ignores case, and both paths use request code 1.
        if (_permissions[0].equalsIgnoreCase(AppPermission.PERMISSION_ALARM[0])) {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM);
            startActivityForResult(intent, 1);
        } else {
            ActivityCompat.requestPermissions(this, _permissions, 1);
        }
    }
}
