/*
 * Requests whichever of the given runtime permissions are not yet granted, and keeps a static flag
 * saying whether all of them were already held. checkPermissions filters the array and then either
 * sends one request with request code 1 or sets the flag that isSuc reports. The flag is set only
 * on the path where nothing was missing, so a grant that comes back from the request does not
 * change it here. showHintDialog lets the user either send the same request again or finish the
 * activity.
 */
package com.dramevia.checkpermission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class CheckPermission {
    /**
     * Starts false and is set only to true, by checkPermissions, when no permission in the array
     * is missing.
     */
    private static boolean isPermissioned = false;

    private static void applyPermissions(Activity activity, List<String> permissions) {
        ActivityCompat.requestPermissions(activity, permissions.toArray(new String[permissions.size()]), 1);
    }

    public static void checkPermissions(Activity activity, String[] permissions) {
        final List<String> permissionsList = new ArrayList<String>();

        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(p);
            }
        }

        if (!permissionsList.isEmpty()) {
            applyPermissions(activity, permissionsList);
        } else {
            isPermissioned = true;
        }
    }

    public static boolean isSuc() {
        return isPermissioned;
    }

    public static void showHintDialog(final Activity mAc, final List<String> permissions) {
        AlertDialog dialog = new AlertDialog.Builder(mAc).create();
        dialog.setMessage("app需要权限才能正常运行，请重新授权");
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "授权", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                applyPermissions(mAc, permissions);
                dialog.dismiss();
            }
        });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mAc.finish();
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
