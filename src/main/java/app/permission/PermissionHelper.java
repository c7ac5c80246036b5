/*
 * Thin static wrapper over ActivityCompat.requestPermissions.
 */
package app.permission;

import android.app.Activity;

import androidx.core.app.ActivityCompat;

/** Runtime permission requests. */
public final class PermissionHelper {
    /** Asks for the permissions; the answer comes to activity.onRequestPermissionsResult with code. */
    public static void requestPermissions(int code, Activity activity, String[] permissions) {
        // ActivityCompat takes the code last, so its argument order differs from this method's.
        ActivityCompat.requestPermissions(activity, permissions, code);
    }
}
