/*
 * A shared, stateless instance that asks only for the permissions CheckPermission reports as
 * denied, so a list that is already fully granted needs no request and no callback.
 */
package renrotix.paizhaocaiqie.permission.request;

import android.app.Activity;

import java.util.List;

public class RequestPermissions implements IRequestPermissions {
    private static final RequestPermissions instance = new RequestPermissions();

    public static RequestPermissions getInstance() {
        return instance;
    }

    @Override
    public boolean requestPermissions(Activity activity, String[] permissions, int requestCode) {
        List<String> denied = CheckPermission.checkPermissionDenied(activity, permissions);
        if (denied.isEmpty()) {
            return true;
        }
        // The request is asynchronous: false here means the answer is still pending, not that it
        // was refused.
        activity.requestPermissions(denied.toArray(new String[0]), requestCode);
        return false;
    }
}
