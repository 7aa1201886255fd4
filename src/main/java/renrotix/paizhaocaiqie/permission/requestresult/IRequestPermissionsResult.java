/*
 * Contract for handling the answer to a permission request, given the activity and the arrays it
 * received.
 */
package renrotix.paizhaocaiqie.permission.requestresult;

import android.app.Activity;

public interface IRequestPermissionsResult {
    /**
     * @return whether every permission asked for was granted
     */
    boolean doRequestPermissionsResult(Activity activity, String[] permissions, int[] grantResults);
}
