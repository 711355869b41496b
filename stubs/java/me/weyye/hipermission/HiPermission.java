/*
 * Stand-in for me.weyye:hipermission (not served here), written from DownloadChapterActivity's call:
 * checkSinglePermission asks Android for one permission (through PermissionActivity when it is not
 * granted yet) and reports onGuarantee or onDeny, then onFinish.
 */
package me.weyye.hipermission;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * Reports at once when Android already grants the permission. Otherwise it keeps the callback in
 * one static slot and opens PermissionActivity, whose answer report delivers once.
 */
public class HiPermission {
    static PermissionCallback pending;
    private final Context context;

    private HiPermission(Context context) {
        this.context = context;
    }

    public static HiPermission create(Context context) {
        return new HiPermission(context);
    }

    public void checkSinglePermission(String permission, PermissionCallback callback) {
        if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
            callback.onGuarantee(permission, 0);
            callback.onFinish();
            return;
        }
        pending = callback;
        Intent intent = new Intent(context, PermissionActivity.class);
        intent.putExtra(PermissionActivity.EXTRA_PERMISSION, permission);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    static void report(String permission, boolean granted) {
        PermissionCallback callback = pending;
        pending = null;
        if (callback == null) {
            return;
        }
        if (granted) {
            callback.onGuarantee(permission, 0);
        } else {
            callback.onDeny(permission, 0);
        }
        callback.onFinish();
    }
}
