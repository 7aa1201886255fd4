/*
 * Holds the request code the app passes when asking for permissions.
 */
package renrotix.paizhaocaiqie.permission;

/**
 * Request codes of the app's permission requests.
 */
public class PermissionUtils {
    public static final int ResultCode1 = 100;
}
