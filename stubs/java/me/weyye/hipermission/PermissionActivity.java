/* Stand-in for me.weyye:hipermission: the window that asks Android for the permission (see HiPermission). */
package me.weyye.hipermission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

/**
 * Requests the intent's single permission, passes the answer to HiPermission.report, then
 * finishes.
 */
public class PermissionActivity extends Activity {
    static final String EXTRA_PERMISSION = "permission";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCompat.requestPermissions(this, new String[] {getIntent().getStringExtra(EXTRA_PERMISSION)}, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        HiPermission.report(permissions.length > 0 ? permissions[0] : getIntent().getStringExtra(EXTRA_PERMISSION), granted);
        finish();
    }
}
