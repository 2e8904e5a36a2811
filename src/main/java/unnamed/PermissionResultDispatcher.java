/*
 * Fills in a permission result from checkPermission and delivers it to the activity as if the
 * system had answered.
 */
package unnamed;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Process;

/**
 * Before runtime permissions, answers a permission request with what the system already granted.
 */
public class PermissionResultDispatcher implements Runnable {
    public final String[] permissions;
    public final Activity activity;
    public final int requestCode;

    public PermissionResultDispatcher(String[] permissions, Activity activity, int requestCode) {
        this.permissions = permissions;
        this.activity = activity;
        this.requestCode = requestCode;
    }

    @Override
    public void run() {
        int[] grantResults = new int[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            // Each permission is checked for this process and mapped to exactly GRANTED or DENIED.
            grantResults[i] = activity.checkPermission(permissions[i], Process.myPid(), Process.myUid())
                    == PackageManager.PERMISSION_GRANTED ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        // The same array and request code are passed back, so grantResults[i] matches
        // permissions[i].
        activity.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
