package com.jalverex.common.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class Permissions {

    /**
     * Both callbacks receive the request code passed to the flow, so callers can tell requests
     * apart.
     */
    public interface OnPermissionObtainedListener {
        public void permissionReady(final int requestCode);
        public void permissionDenied(final int requestCode);
    }

    /**
     * True only when every permission is granted; stops at the first one that is not. An empty
     * array gives true.
     */
    public static boolean hasAllPermission(final Activity activity, final String[] permissions) {
        boolean hasPermission = true;
        for (String permission : permissions) {
            hasPermission = ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
            if (!hasPermission) {
                break;
            }
        }
        return hasPermission;
    }

    /**
     * Gets whether you should show UI with rationale for requesting a permission.
     *
     * @see android.app.Activity#shouldShowRequestPermissionRationale(String)
     */
    public static boolean shouldShowRequestPermissionRationale(final Activity activity, final String[] permissions) {
        // True as soon as any permission needs a rationale; an empty array gives false.
        boolean shouldShowRationale = false;
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                shouldShowRationale = true;
                break;
            }
        }
        return shouldShowRationale;
    }

    /**
     * Activate the flow to request a permission
     * @param activity Activity
     * @param permissions String array containing permissions
     * @param requestCode RequestCode associated with this request
     * @param permissionTitle Title to be shown in case user denies the requested permission
     * @param permissionRationale Message to be shown to clarify why this permission is needed
     * @param listener OnPermissionObtainedListener which is called once permission is definitively obtained
     */
    public static void activatePermissionRequestFlow(final Activity activity, final String[] permissions, final int requestCode, final String permissionTitle, final String permissionRationale, final OnPermissionObtainedListener listener) {
        // Already granted: the listener is told at once. Otherwise either the rationale dialog or
        // the system prompt is shown first.
        if (!hasAllPermission(activity, permissions)) {
            if (shouldShowRequestPermissionRationale(activity, permissions)) {
                showRationaleDialog(activity, permissions, requestCode, permissionTitle, permissionRationale, listener);
            }
            else {
                // The result of this request goes to the activity's onRequestPermissionsResult,
                // not to the listener.
                ActivityCompat.requestPermissions(activity, permissions, requestCode);
            }
        }
        else {
            // permissionReady is called synchronously here; permissionDenied is only called from
            // the rationale dialog's cancel button.
            listener.permissionReady(requestCode);
        }
    }

    /**
     * Create dialog with a short explanation about the permission requested.
     *
     * @param activity Current activity.
     * @param permissions String array containing permissions
     * @param requestCode RequestCode associated with this request
     * @param permissionTitle Title to be shown in case user denies the requested permission
     * @param permissionRationale Message to be shown to clarify why this permission is needed
     * @param listener OnPermissionObtainedListener which is called once permission is definitively obtained
     */
    public static void showRationaleDialog(final Activity activity, final String[] permissions, final int requestCode, final String permissionTitle, final String permissionRationale, final OnPermissionObtainedListener listener) {
        // The dialog cannot be dismissed by back press or outside tap, so one of its two buttons
        // always decides the next step.
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(permissionRationale);
        builder.setTitle(permissionTitle);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Requests again with the same code; as with a direct request, the outcome reaches
                // the activity, not the listener.
                ActivityCompat.requestPermissions(activity, permissions, requestCode);
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.permissionDenied(requestCode);
            }
        });
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();
        dialog.show();
    }
}
