/*
 * Asks the activity's user only for the runtime permissions not yet held, checks the results, and
 * shows a dialog that can open the app's settings page. The request is sent with the public
 * requestCode field, so a caller's onRequestPermissionsResult should compare against that value
 * and pass its grantResults to allGranted. When that returns false, showPermissionDialog uses the
 * message given to the constructor.
 */
package com.velmeria.sunnyrun.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class PermissionHelper {

    private Activity activity;
    private String message;

    // 为 false 时不再弹出权限提示
    public boolean checkEnabled = true;
    public int requestCode = 1;

    public PermissionHelper(Activity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    // 只申请尚未授予的权限
    public void requestPermissions(String[] permissions) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        // If every permission is already granted, no request is sent, so no result callback
        // follows.
        if (!denied.isEmpty()) {
            ActivityCompat.requestPermissions(activity, denied.toArray(new String[denied.size()]), requestCode);
        }
    }

    public boolean allGranted(int[] grantResults) {
        // A result other than granted returns false at once; an empty array returns true.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    // 提示缺少权限，可进入应用设置页面
    public void showPermissionDialog() {
        new AlertDialog.Builder(activity)
                .setTitle("缺少权限")
                .setMessage(TextUtils.isEmpty(message) ? "应用缺少必要的权限，请在设置中打开。" : message)
                .setNegativeButton("取消", null)
                .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the system details page for this package, where the user can grant
                        // permissions by hand.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.parse("package:" + activity.getPackageName()));
                        activity.startActivity(intent);
                    }
                })
                .show();
    }
}
