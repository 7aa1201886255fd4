/*
 * Contract for asking for an activity's missing runtime permissions in one request, tagged with a
 * code so the answer can be matched to it.
 */
package renrotix.paizhaocaiqie.permission.request;

import android.app.Activity;

public interface IRequestPermissions {
    /**
     * @return true when every permission is already granted; else the denied ones are asked for
     * and the answer comes to the activity's onRequestPermissionsResult
     */
    boolean requestPermissions(Activity activity, String[] permissions, int requestCode);
}
