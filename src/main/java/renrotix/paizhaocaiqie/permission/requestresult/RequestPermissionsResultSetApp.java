/*
 * Single shared instance that checks a permission request's answer: it succeeds only when every
 * result is granted, and otherwise sends the user to the app's settings page.
 */
package renrotix.paizhaocaiqie.permission.requestresult;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

/**
 * When a permission was denied, sends the user to this app's page in the system settings to
 * grant it there.
 */
public class RequestPermissionsResultSetApp implements IRequestPermissionsResult {
    private static final RequestPermissionsResultSetApp instance = new RequestPermissionsResultSetApp();

    public static RequestPermissionsResultSetApp getInstance() {
        return instance;
    }

    @Override
    public boolean doRequestPermissionsResult(Activity activity, String[] permissions, int[] grantResults) {
        // The first denial ends the loop, so settings open at most once; an empty grantResults
        // array returns true.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", activity.getPackageName(), null));
                activity.startActivity(intent);
                return false;
            }
        }
        return true;
    }
}
