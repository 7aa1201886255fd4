/*
 * Static helpers that test each given permission name with ContextCompat.checkSelfPermission.
 */
package renrotix.paizhaocaiqie.permission.request;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 检查权限的类
 *
 */

public class CheckPermission {

    /**
     * 检查权限是否都已允许
     * @return 是否都已允许
     */
    public static boolean checkPermissionAllGranted(Context context, String[] actPermissions) {
        // Stops at the first permission not granted; an empty array gives true.
        for (int i = 0; i < actPermissions.length; i++) {
            if (ContextCompat.checkSelfPermission(context, actPermissions[i]) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 检查权限是否有未允许的
     * @return 所有未允许的权限列表
     */
    public static List<String> checkPermissionDenied(Context context, String[] actPermissions){
        // Collects every permission not granted, in input order, logging each under the tag ZXS;
        // an empty array or all granted gives an empty list.
        List<String> lstPermissions = new ArrayList<String>();
        for (int i = 0; i < actPermissions.length; i++) {
            Log.i("ZXS","checkPermissionDenied permission="+actPermissions[i]);
            if (ContextCompat.checkSelfPermission(context, actPermissions[i]) != PackageManager.PERMISSION_GRANTED) {
                lstPermissions.add(actPermissions[i]);
                Log.i("ZXS","checkPermissionDenied add");
            }
        }
        Log.i("ZXS","checkPermissionDenied lstPermissions="+lstPermissions);
        return lstPermissions;
    }
}
