/*
 * Receives the granted state of every permission one request named.
 */
package wellemex.util.permission;

/**
 * Answer of one PermissionHelper.request.
 */
public interface PermissionRequestCallBack {
    void onPermissionsRequestDone(PermissionResult permissionsResult);
}
