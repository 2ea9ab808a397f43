/*
 * Declares the permission request and explanation operations that AppPermission implements, so
 * callers can request by numeric ID or by manifest name.
 */
package com.mitato.Digipare.permissions;

import android.app.Activity;

import com.mitato.Digipare.uiutils.AbstractActivity;

import java.util.ArrayList;

public interface  AppPermissionsInterface {

    /**
     * @param permissionIds filed among
     *                      {AppPermission.PERMISSION_REQUEST_CAMERA,
     *                      AppPermission.PERMISSION_REQUEST_CALL_PHONE,
     *                      AppPermission.PERMISSION_REQUEST_READ_SMS,
     *                      AppPermission.PERMISSION_REQUEST_READ_STORAGE}
     */
    boolean requestPermissionList(AbstractActivity context, int[] permissionIds);

    /**
     * requestCode is the request code passed back to the activity's result callback.
     */
    boolean requestPermissionList(Activity context, int[] permissionIds, int requestCode);

    /**
     * Takes manifest permission strings instead of IDs.
     */
    boolean requestPermissionList(Activity context, ArrayList<String> permissionNames, int requestCode);

    /**
     * Requests a single permission by ID.
     */
    boolean requestPermission(Activity context, int permissionId);

    boolean requestPermission(Activity context, String permissionName);

    /**
     * Explains refused permissions to the user and offers to ask again.
     */
    public void showPermissionDialog(final Activity activity, ArrayList<String> permissions);

}
