/*
 * Wraps Android runtime permission checks and requests behind one shared instance from
 * getInstance. getPermissionName maps numeric IDs to manifest permission names. Each request
 * method first drops permissions already granted and then calls ActivityCompat.requestPermissions,
 * so the system prompt lists only missing ones and the result reaches the activity's permission
 * callback under the chosen request code. After a refusal, showPermissionDialog explains why and
 * retries through the name-based request, while showRationalDialog opens the app's system settings
 * page. The get*Granted helpers answer yes or no for fixed permission groups without prompting.
 */
package com.mitato.Digipare.permissions;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.mitato.Digipare.R;
import com.mitato.Digipare.application.ApplicationController;
import com.mitato.Digipare.uiutils.AbstractActivity;

import java.util.ArrayList;

public class AppPermission implements AppPermissionsInterface {
    /**
     * Created on the first getInstance call and returned on every later call; the class keeps no
     * other state, so all callers share this one helper.
     */
    private static AppPermission _appPermissionObject;
    /**
     * Request codes come back to the activity's onRequestPermissionsResult so it can tell requests
     * apart. The per-permission codes below are also lookup keys in getPermissionName, and in
     * requestPermission(Activity, int) they serve as the request code itself.
     */
    public static final int GENERAL_PERMISSION_REQUEST = 130;
    public static final int COURSE_LOCATION_PERMISSION_REQUEST = 150;
    public static final int FINE_LOCATION_PERMISSION_REQUEST = 140;
    public static final int READ_CONTACTS_PERMISSION_REQUEST = 160;
    public static final int PERMISSION_REQUEST_CAMERA = 101;
    public static final int PERMISSION_REQUEST_CALL_PHONE = 105;
    public static final int PERMISSION_REQUEST_READ_SMS = 106;
    public static final int PERMISSION_REQUEST_RECEIVE_SMS = 107;
    public static final int PERMISSION_REQUEST_SEND_SMS = 108;
    public static final int PERMISSION_REQUEST_STORAGE = 103;
    public static final int PERMISSION_REQUEST_READ_STORAGE = 128;
    public static final int READ_PHONE_STATE_PERMISSIN_REQUEST = 190;
    /**
     * Groups checked together by getPermissionGranted; a group counts as granted only when every
     * entry in it is granted.
     */
    public static String[] PERMISSION_NOTIFICATION = { "android.permission.POST_NOTIFICATIONS" };
    public static String[] PERMISSION_LOCATION = { "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION" };
    public static String[] PERMISSION_IMEI = { "android.permission.READ_PHONE_STATE" };
    public static String[] PERMISSION_CAMERA_SDCARD = { "android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE" };
    public static String[] PERMISSION_CAMERA = { "android.permission.CAMERA" };
    public static String[] PERMISSION_VIBRATE = { "android.permission.VIBRATE" };
    public static String[] PERMISSION_SDCARD = { "android.permission.WRITE_EXTERNAL_STORAGE" };
    public static String[] PERMISSION_ALARM = { "ALARM" };

    public static AppPermission getInstance() {
        if (_appPermissionObject == null)
            _appPermissionObject = new AppPermission();
        return _appPermissionObject;
    }

    /**
     * Turns one of the ID constants into its manifest permission string, for example 128 into
     * READ_EXTERNAL_STORAGE. Any other value, GENERAL_PERMISSION_REQUEST included, reaches the
     * default branch and yields an empty string.
     */
    private String getPermissionName(int permissionID) {
        String permissionType = "";
        switch (permissionID) {
            case PERMISSION_REQUEST_CAMERA:
                permissionType = Manifest.permission.CAMERA;
                break;

            case PERMISSION_REQUEST_STORAGE:
                permissionType = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                break;
            case PERMISSION_REQUEST_CALL_PHONE:
                permissionType = Manifest.permission.CALL_PHONE;
                break;

            case PERMISSION_REQUEST_READ_SMS:
                permissionType = Manifest.permission.READ_SMS;
                break;
            case PERMISSION_REQUEST_RECEIVE_SMS:
                permissionType = Manifest.permission.RECEIVE_SMS;
                break;
            case PERMISSION_REQUEST_SEND_SMS:
                permissionType = Manifest.permission.SEND_SMS;
                break;
            case PERMISSION_REQUEST_READ_STORAGE:
                permissionType = Manifest.permission.READ_EXTERNAL_STORAGE;
                break;
            case READ_CONTACTS_PERMISSION_REQUEST:
                permissionType = Manifest.permission.READ_CONTACTS;
                break;
            case FINE_LOCATION_PERMISSION_REQUEST:
                permissionType = Manifest.permission.ACCESS_FINE_LOCATION;
                break;
            case COURSE_LOCATION_PERMISSION_REQUEST:
                permissionType = Manifest.permission.ACCESS_COARSE_LOCATION;
                break;
            case READ_PHONE_STATE_PERMISSIN_REQUEST:
                permissionType = Manifest.permission.READ_PHONE_STATE;
                break;
            default:
                permissionType = "";
                break;
        }
        return permissionType;
    }

    @Override
    public boolean requestPermissionList(AbstractActivity activity, int[] permissionIds) {
        ArrayList<String> permissionList = new ArrayList<String>();
        boolean result = false;
        String permissionName = null;
        for (int i = 0; i < permissionIds.length; i++) {
            permissionName = getPermissionName(permissionIds[i]);
            if (ContextCompat.checkSelfPermission(ApplicationController.getContext(),
                    permissionName) != PackageManager.PERMISSION_GRANTED) {
                result = true;
                permissionList.add(permissionName);
            }
        }
        // The prompt is launched only when at least one permission was missing, which matches the
        // returned flag.
        if (!permissionList.isEmpty()) {
            String[] permissionArray = new String[permissionList.size()];
            permissionList.toArray(permissionArray);
            permissionList.clear();
            ActivityCompat.requestPermissions(activity, permissionArray, GENERAL_PERMISSION_REQUEST);
        }
        return result;
    }

    @Override
    public boolean requestPermissionList(final Activity activity, int[] permissionIds, int requestCode) {
        ArrayList<String> permissionList = new ArrayList<String>();
        boolean result = false;
        String permissionName = null;
        for (int i = 0; i < permissionIds.length; i++) {
            permissionName = getPermissionName(permissionIds[i]);
            if (ContextCompat.checkSelfPermission(activity.getApplicationContext(),
                    permissionName) != PackageManager.PERMISSION_GRANTED) {
                result = true;
                permissionList.add(permissionName);


            }
        }
        if (!permissionList.isEmpty()) {
            String[] permissionArray = new String[permissionList.size()];
            permissionList.toArray(permissionArray);
            permissionList.clear();
            ActivityCompat.requestPermissions(activity, permissionArray, requestCode);
        }
        return result;
    }

    @Override
    public boolean requestPermissionList(final Activity activity, ArrayList<String> permissionNames, int requestCode) {
        ArrayList<String> permissionList = new ArrayList<String>();
        boolean result = false;
        String permissionName = null;
        for (int i = 0; i < permissionNames.size(); i++) {
            permissionName = permissionNames.get(i);
            if (ContextCompat.checkSelfPermission(activity.getApplicationContext(),
                    permissionName) != PackageManager.PERMISSION_GRANTED) {
                result = true;
                permissionList.add(permissionName);
            }
        }
        if (!permissionList.isEmpty()) {
            String[] permissionArray = new String[permissionList.size()];
            permissionList.toArray(permissionArray);
            permissionList.clear();
            ActivityCompat.requestPermissions(activity, permissionArray, requestCode);
        }
        return result;
    }

    @Override
    public boolean requestPermission(final Activity activity, int permissionId) {
        boolean result = false;
        String permissionName = getPermissionName(permissionId);
        if (ContextCompat.checkSelfPermission(activity.getApplicationContext(),
                permissionName) != PackageManager.PERMISSION_GRANTED) {
            result = true;
        }
        if (result) {
            ActivityCompat.requestPermissions(activity, new String[]{permissionName}, permissionId);
        }
        return result;
    }

    @Override
    public boolean requestPermission(Activity activity, String permissionName) {
        boolean result = false;
        if (ContextCompat.checkSelfPermission(activity.getApplicationContext(),
                permissionName) != PackageManager.PERMISSION_GRANTED) {
            result = true;
        }
        if (result) {
            ActivityCompat.requestPermissions(activity, new String[]{permissionName}, GENERAL_PERMISSION_REQUEST);
        }
        return result;
    }

    @Override
    public void showPermissionDialog(Activity activity, ArrayList<String> permissions) {
        String msg = "";
        for (int i = 0; i < permissions.size(); i++) {

            if (permissions.get(i).contains(activity.getString(R.string.camera))) {
                msg = msg + activity.getString(R.string.camera_permission) + "\n";
            } else if (permissions.get(i).contains(activity.getString(R.string.storage))) {
                msg = msg + activity.getString(R.string.storage_permission) + "\n";
            } else if (permissions.get(i).contains(activity.getString(R.string.location_text))) {
                msg = msg + activity.getString(R.string.location_permission_alert) + "\n";
            } else if (permissions.get(i).contains(activity.getString(R.string.cell_phone))) {
                msg = msg + activity.getString(R.string.call_phone_permission) + "\n";
            } else if (!msg.contains(activity.getString(R.string.read_sms_permission))
                    && (permissions.get(i).contains("READ_SMS") || permissions.get(i).contains("RECEIVE_SMS") || permissions.get(i).contains("SEND_SMS"))) {
                msg = msg + activity.getString(R.string.read_sms_permission) + "\n";
            } else if (permissions.get(i).contains(activity.getString(R.string.contact))) {
                msg = msg + activity.getString(R.string.contacts_permission) + "\n";
            } else if (permissions.get(i).contains(activity.getString(R.string.phone_state))) {
                msg = msg + activity.getString(R.string.imei_permission_allow) + "\n";
            }

        }


        showDialog(activity, permissions, msg);
    }

    /**
     * Shows a one-button dialog with the given message. Pressing retry dismisses it and calls the
     * name-based requestPermissionList with GENERAL_PERMISSION_REQUEST, so the outcome comes back
     * through the activity's permission callback again.
     */
    private void showDialog(Activity activity, ArrayList<String> permissions, String msg) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View dialogView = inflater.inflate(R.layout.custom_single_button_dialog, null);
        ((TextView) dialogView.findViewById(R.id.txt_permission_title)).setText(activity.getString(R.string.required_permission));
        TextView txtMsg = ((TextView) dialogView.findViewById(R.id.txt_msg));
        txtMsg.setText(msg);
        Button btnDialog = ((Button) dialogView.findViewById(R.id.btn_permission_ok));
        btnDialog.setText(activity.getString(R.string.retry));
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();
        btnDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                requestPermissionList(activity, permissions, GENERAL_PERMISSION_REQUEST);
            }
        });

        // Only touches outside the dialog are ignored; setCancelable keeps its default, so the
        // back key can still close the dialog without a retry.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }


    /**
     * Shows a single button that opens this app's details page in system settings and then
     * finishes the current activity. The page is addressed by a package: URI built from the
     * activity's package name.
     */
    public void showRationalDialog(Activity activity, ArrayList<String> permissions) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View dialogView = inflater.inflate(R.layout.custom_single_button_dialog, null);
        ((TextView) dialogView.findViewById(R.id.txt_permission_title)).setText(activity.getString(R.string.required_permission));
        TextView txtMsg = ((TextView) dialogView.findViewById(R.id.txt_msg));
        txtMsg.setText(activity.getString(R.string.alert_msg)

        );
        Button btnDialog = ((Button) dialogView.findViewById(R.id.btn_permission_ok));
        btnDialog.setText(activity.getString(R.string.logout_ok));
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();
        btnDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Intent intent = new Intent();
                intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                intent.setData(uri);
                activity.startActivity(intent);
                // Finishing right after startActivity leaves the settings screen on top and takes
                // this activity out of the task.
                activity.finish();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }


    /*********************************************
     * Method used to get permission granted or  *
     * not granted.                              *
     *********************************************/
    public boolean getPermissionGranted(Context act, String... permissions) {
        // Starts as true, so it stays true below Android 6.0 (API 23, where runtime permissions do
        // not exist), when act is null, or when no permissions are given. Otherwise it becomes
        // false at the first permission not granted and stops there. Example: PERMISSION_LOCATION
        // with fine granted and coarse denied returns false.
        boolean result = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (act != null && permissions != null && permissions.length > 0) {
                for (String p : permissions) {
                    boolean _ok = ActivityCompat.checkSelfPermission(act, p) == PackageManager.PERMISSION_GRANTED;
                    if (!_ok) {
                        result = false;
                        break;
                    }
                }
            }
        }
        return result;
    }

    //region Permissions Section.

    /******************************************************
     **************** Public Interface ********************
     *****************************************************/

    public boolean getNotificationGranted(Context act) {
        return this.getPermissionGranted(act, PERMISSION_NOTIFICATION);
    }

    public boolean getLocationGranted(Context act) {
        return this.getPermissionGranted(act, PERMISSION_LOCATION);
    }

    public boolean getIMEIGranted(Context act) {

        // API 29 and above return true without checking READ_PHONE_STATE; only API 28 and below
        // consult PERMISSION_IMEI.
        if (Build.VERSION.SDK_INT > 28) {
            return true;
        } else {
            return this.getPermissionGranted(act, PERMISSION_IMEI);

        }
    }

    public boolean getCameraSDCardGranted(Context act) {
        // True only when both CAMERA and WRITE_EXTERNAL_STORAGE are granted.
        return this.getPermissionGranted(act, PERMISSION_CAMERA_SDCARD);
    }

    public boolean getCameraGranted(Context act) {
        return this.getPermissionGranted(act, PERMISSION_CAMERA);
    }

    public boolean getVibrateGranted(Context act) {
        return this.getPermissionGranted(act, PERMISSION_VIBRATE);
    }

    public boolean getSDCardGranted(Context act) {
        return this.getPermissionGranted(act, PERMISSION_SDCARD);
    }


    //endregion

}
